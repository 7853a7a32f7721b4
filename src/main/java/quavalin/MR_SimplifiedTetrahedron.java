package quavalin;

import java.util.Arrays;

/**
 * Tetrahedron rewritten with the decimation grid cell IDs of its four nodes.
 */
public class MR_SimplifiedTetrahedron {
  long[] _nodes;
  long[] _sortedNodes; //the same four cells in any order give the same sorted nodes
  
  //the nodes are copied, as the mapper reuses its array
  public MR_SimplifiedTetrahedron(long[] nodes){
    // Only the first four entries are kept; a shorter array is padded with zeros.
    _nodes = Arrays.copyOf(nodes, 4);
    _sortedNodes = _nodes.clone();
    Arrays.sort(_sortedNodes);
  }
}
