/*
 * Checks that MR_CellInfo's text form parses back into an equal object.
 */
package quavalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MR_CellInfoTest {
  
  @Test
  public void textFormReadsBackWhatItWrote() {
    MR_CellInfo written = new MR_CellInfo(42, 1.5, -2.25, 3e10, 4);
    MR_CellInfo read = new MR_CellInfo();
    assertTrue(read.fromString(written.toString()));
    assertEquals(written, read);
    
    // A cut-off text makes fromString fail, and the next assertion shows that it leaves the object
    // unchanged.
    assertFalse(read.fromString(written.toString().substring(0, 78)));
    assertEquals(written, read);
  }
}
