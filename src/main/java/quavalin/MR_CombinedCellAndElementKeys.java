package quavalin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import org.apache.hadoop.io.WritableComparable;

/**
 * Map output key: either a decimation grid cell ID or a simplified tetrahedron. Cells sort before
 * tetrahedra; two tetrahedra over the same four cells are one key whatever the order of their
 * nodes, and the nodes are written in the order first given.
 */
public class MR_CombinedCellAndElementKeys implements WritableComparable<MR_CombinedCellAndElementKeys>{
  long _cellID;
  MR_SimplifiedTetrahedron _tetrahedron; //null for a cell key
  
  //Constructors
  public MR_CombinedCellAndElementKeys(){
    // A key built this way has no tetrahedron, so it counts as a cell until readFields fills it.
    _cellID = -1; //not initialized
  }
  
  public MR_CombinedCellAndElementKeys(long cellID){
    _cellID = cellID;
  }
  
  public MR_CombinedCellAndElementKeys(MR_SimplifiedTetrahedron tetrahedron){
    _cellID = -1;
    _tetrahedron = tetrahedron;
  }
  
  public boolean isCellID(){
    return _tetrahedron == null;
  }
  public boolean isTetrahedron(){
    return _tetrahedron != null;
  }
  
  // Writable: a flag, then the cell ID or the four nodes
  @Override
  public void write(DataOutput out) throws IOException {
    out.writeBoolean(isTetrahedron());
    if(isTetrahedron()){
      for (long node : _tetrahedron._nodes) {
        out.writeLong(node);
      }
    }else{
      out.writeLong(_cellID);
    }
  }
  
  @Override
  public void readFields(DataInput in) throws IOException {
    // Hadoop reuses one key object, so a tetrahedron left from the previous record must be
    // cleared, or a cell would still read as a tetrahedron.
    _cellID = -1;
    _tetrahedron = null;
    if(in.readBoolean()){
      long[] nodes = new long[4];
      for (int i = 0; i < 4; i++) {
        nodes[i] = in.readLong();
      }
      // Building a new tetrahedron recomputes the sorted nodes that compareTo and hashCode use.
      _tetrahedron = new MR_SimplifiedTetrahedron(nodes);
    }else{
      _cellID = in.readLong();
    }
  }
  
  //Comparable methods:
  
  @Override
  public int compareTo(MR_CombinedCellAndElementKeys k) {
    // false sorts before true, so cells come before tetrahedra; two cells compare by ID.
    if(isCellID() || k.isCellID()){
      int ret = Boolean.compare(isTetrahedron(), k.isTetrahedron());
      return (ret != 0) ? ret : Long.compare(_cellID, k._cellID);
    }
    // A lexicographic comparison of sorted nodes makes any order of the same four cells compare
    // equal.
    return Arrays.compare(_tetrahedron._sortedNodes, k._tetrahedron._sortedNodes);
  }
  
  // The same in every JVM, as the partitioner hashes it.
  @Override
  public int hashCode() {
    return isCellID() ? Long.hashCode(_cellID) : Arrays.hashCode(_tetrahedron._sortedNodes);
  }
  @Override
  public boolean equals(Object obj) {
    // Consistent with compareTo and hashCode, so equal keys also hash alike.
    return (obj instanceof MR_CombinedCellAndElementKeys)
        && compareTo((MR_CombinedCellAndElementKeys)obj) == 0;
  }
  
  //starts each output line: "cell ID" or "tetrahedron ID ID ID ID"
  @Override
  public String toString(){
    if(isCellID()){
      return "cell " + _cellID;
    }
    long[] n = _tetrahedron._nodes;
    return "tetrahedron " + n[0] + " " + n[1] + " " + n[2] + " " + n[3];
  }
}
