/*
 * Checks that SimplificationParameters reads its own text form back, and how it treats bad input.
 */
package quavalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SimplificationParametersTest {
  
  @Test
  public void readsBackItsOwnText() {
    SimplificationParameters written = new SimplificationParameters();
    assertTrue(written.fromString("GridSize=8;MaximumNumberOfElements=1000;BoundaryWeight=2.5"));
    SimplificationParameters read = new SimplificationParameters();
    // Reading the text that toString writes restores all three values.
    assertTrue(read.fromString(written.toString()));
    assertEquals(8, read._gridSize);
    assertEquals(1000, read._maxNumberOfElements);
    assertEquals(2.5, read._boundaryWeight, 0);
  }
  
  @Test
  public void reportsUnknownKeysAndBadNumbersAndReadsTheRest() {
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // Output is captured so the messages can be checked, and is restored in finally even when an
    // assertion fails.
    System.setOut(new PrintStream(printed, true));
    SimplificationParameters parameters = new SimplificationParameters();
    try {
      // A bad number and an unknown key are reported, yet fromString still returns true.
      assertTrue(parameters.fromString("GridSize=x;Colour=red;boundaryweight=3"));
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("Error getting GridSize: x"));
    assertTrue(printed.toString().contains("unkown keyword 'Colour=red'"));
    // GridSize stays 0 after its number fails to parse.
    assertEquals(0, parameters._gridSize);
    // The lowercase key "boundaryweight" still sets BoundaryWeight.
    assertEquals(3, parameters._boundaryWeight, 0);
  }
}
