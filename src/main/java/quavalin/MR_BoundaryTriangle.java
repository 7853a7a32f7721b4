package quavalin;

import java.util.Arrays;

/**
 * Triangular face of a tetrahedron. Its nodes are kept as given, while equality and hash use them
 * sorted, so the same face reached from two tetrahedra in another order is one map key.
 */
public class MR_BoundaryTriangle {
  long _n1_org, _n2_org, _n3_org;
  private final long[] _sortedNodes;
  
  /**
   * (4,2,3) and (2,3,4) are equal keys, while the _org fields still keep each caller's order.
   */
  public MR_BoundaryTriangle(long n1, long n2, long n3){
    _n1_org = n1;
    _n2_org = n2;
    _n3_org = n3;
    _sortedNodes = new long[]{n1, n2, n3};
    Arrays.sort(_sortedNodes);
  }
  
  @Override
  public int hashCode() {
    return Arrays.hashCode(_sortedNodes);
  }
  @Override
  public boolean equals(Object obj) {
    return (obj instanceof MR_BoundaryTriangle)
        && Arrays.equals(_sortedNodes, ((MR_BoundaryTriangle)obj)._sortedNodes);
  }
}
