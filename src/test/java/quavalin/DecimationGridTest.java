/*
 * Checks cluster IDs on a 10x10x10 grid over a box of side 10, so each cell has side 1.
 */
package quavalin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DecimationGridTest {
  
  @Test
  public void clusterIDOfAPoint() {
    DecimationGrid grid = new DecimationGrid(new Box(new Point3D(0, 0, 0), new Point3D(10, 10, 10)), 10, 10, 10);
    // (i,j,k) = (3,2,1) gives (1*10+2)*10+3
    assertEquals(123, grid.get_cluster_id(new Point3D(3.5, 2.5, 1.5)));
    assertEquals(999, grid.get_cluster_id(new Point3D(9.9, 9.9, 9.9)));
    // A point outside the box, at x = 20, gets ID 0.
    assertEquals(0, grid.get_cluster_id(new Point3D(20, 5, 5)));
  }
}
