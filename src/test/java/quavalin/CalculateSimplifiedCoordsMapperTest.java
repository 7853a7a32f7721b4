/*
 * Feeds tetrahedra to CalculateSimplifiedCoordsMapper and checks how it counts faces and which
 * vertices it reports as boundary.
 */
package quavalin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.junit.Test;

public class CalculateSimplifiedCoordsMapperTest {
  
  @Test
  public void aFaceSharedByTwoTetrahedraIsNotBoundary() {
    CalculateSimplifiedCoordsMapper mapper = new CalculateSimplifiedCoordsMapper();
    HashMap<MR_BoundaryTriangle, Integer> triangles = new HashMap<MR_BoundaryTriangle, Integer>();
    mapper.addTetrahedronFacesToHash(triangles, new long[]{1, 2, 3, 4});
    mapper.addTetrahedronFacesToHash(triangles, new long[]{2, 3, 4, 5});
    // Each tetrahedron has four faces and the two share face 2 3 4, so 8 faces give 7 keys.
    assertEquals(7, triangles.size());
    assertEquals(2, (int) triangles.get(new MR_BoundaryTriangle(4, 2, 3)));
    
    // vertex 5 inside tetrahedron 1 2 3 4, split into four around it: only 5 is off the boundary
    mapper._tetrahedra = new ArrayList<long[]>();
    mapper._tetrahedra.add(new long[]{5, 2, 3, 4});
    mapper._tetrahedra.add(new long[]{1, 5, 3, 4});
    mapper._tetrahedra.add(new long[]{1, 2, 5, 4});
    mapper._tetrahedra.add(new long[]{1, 2, 3, 5});
    // Faces 1 2 3, 1 2 4, 1 3 4 and 2 3 4 occur once each, while every face through 5 occurs
    // twice.
    assertEquals(Set.of(1L, 2L, 3L, 4L), mapper.calculatePartialBoundary());
  }
}
