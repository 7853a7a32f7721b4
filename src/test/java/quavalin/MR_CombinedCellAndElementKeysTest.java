/*
 * Checks that cell and tetrahedron keys stay distinct through equality and serialization, and that
 * tetrahedra over the same cells in any order are one key.
 */
package quavalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.apache.hadoop.io.DataInputBuffer;
import org.apache.hadoop.io.DataOutputBuffer;
import org.junit.Test;

public class MR_CombinedCellAndElementKeysTest {
  
  static MR_CombinedCellAndElementKeys tetrahedron(long n0, long n1, long n2, long n3){
    return new MR_CombinedCellAndElementKeys(new MR_SimplifiedTetrahedron(new long[]{n0, n1, n2, n3}));
  }
  
  @Test
  public void cellAndTetrahedronKeysAreToldApart() throws Exception {
    MR_CombinedCellAndElementKeys cell = new MR_CombinedCellAndElementKeys(7);
    MR_CombinedCellAndElementKeys tetrahedron = tetrahedron(7, 8, 9, 10);
    assertTrue(cell.isCellID() && !cell.isTetrahedron());
    assertTrue(tetrahedron.isTetrahedron() && !tetrahedron.isCellID());
    assertNotEquals(cell, tetrahedron);
    
    // what Hadoop does between map and reduce, into a reused key
    DataOutputBuffer out = new DataOutputBuffer();
    tetrahedron.write(out);
    cell.write(out);
    DataInputBuffer in = new DataInputBuffer();
    in.reset(out.getData(), out.getLength());
    MR_CombinedCellAndElementKeys read = new MR_CombinedCellAndElementKeys();
    read.readFields(in);
    assertEquals("tetrahedron 7 8 9 10", read.toString());
    // readFields clears the tetrahedron before reading, so the second read yields a cell key
    // rather than a stale tetrahedron.
    read.readFields(in);
    assertEquals("cell 7", read.toString());
  }
  
  @Test
  public void tetrahedraOverTheSameCellsAreOneKey() {
    MR_CombinedCellAndElementKeys first = tetrahedron(1, 2, 3, 4);
    MR_CombinedCellAndElementKeys other = tetrahedron(4, 2, 1, 3);
    // Equality, hash and comparison all go by the sorted nodes, so 4 2 1 3 matches 1 2 3 4.
    assertEquals(first, other);
    assertEquals(first.hashCode(), other.hashCode());
    assertEquals(0, first.compareTo(other));
    assertNotEquals(first, tetrahedron(1, 2, 3, 5));
  }
}
