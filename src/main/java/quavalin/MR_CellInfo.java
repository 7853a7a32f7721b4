/*
 * Carries one decimation-grid cell's id with a running sum of weighted coordinates, and serves as
 * the map output value for CalculateSimplifiedCoordsMapper. The reducer adds these sums per cell
 * and calls normalizeContents to turn them into a weighted mean. Both the Hadoop Writable form and
 * the hex string form hold the same five fields, id then x, y, z, w. Ordering and equality compare
 * the id and then the coordinates.
 */
package quavalin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.classification.InterfaceAudience;
import org.apache.hadoop.classification.InterfaceStability;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.io.WritableComparable;

@InterfaceAudience.Public
@InterfaceStability.Stable
public class MR_CellInfo implements WritableComparable<MR_CellInfo>{
  long    _id;
  /**
   * x, y and z hold sums of coordinate times weight, and w holds the sum of the weights, so x/w is
   * the weighted mean.
   */
  Point4D _accumulatedCoords; //accumulated weighted coordinates, w = accumulated weight
  
  //Constructors
  public MR_CellInfo(){
    _accumulatedCoords = new Point4D();
    // The reducer treats -1 as an empty accumulator and copies the first value it receives into
    // it.
    _id = -1; //not initialized
  }
  
  public MR_CellInfo(long id){
    _accumulatedCoords = new Point4D();
    _id = id; 
  }
  
  public MR_CellInfo(long id, double x, double y, double z, double w){
    _accumulatedCoords = new Point4D();
    _id = id;
    _accumulatedCoords.set(x, y, z, w); 
  }
  
  //Set functions
  public void setID(long id){
    _id = id;
  }
  public void setInfo(Point4D p){
    _accumulatedCoords.set(p);
  }
  public void set(long id, Point4D p){
    _id = id;
    _accumulatedCoords.set(p);
  }
  public void set(long id, double x, double y, double z, double w){
    _id = id;
    _accumulatedCoords.set(x, y, z, w);
  }
  void set(MR_CellInfo ci){
    _id = ci._id;
    _accumulatedCoords.set(ci._accumulatedCoords);
  }
  
  //adding functions
  public void accumulateInfo(Point4D p){
    _accumulatedCoords.accumulate(p);
  }
  public void accumulateInfo(double x, double y, double z, double w){
    _accumulatedCoords.accumulate(x, y, z, w);
  }
  
  //normalize info divide between accumulated weight (w)
  public void normalizeContents(){
    double l = _accumulatedCoords._w;
    // A weight of zero or less would divide by zero or flip signs, and a weight of exactly 1
    // already gives the mean.
    if(l <= 0 || l == 1.0){
      return;
    }
    double il = 1.0/l;
    // w is scaled too, so the result has weight 1. For example, x=6 and w=2 give il=0.5, then x=3
    // and w=1.
    _accumulatedCoords.set(
        il*_accumulatedCoords._x, 
        il*_accumulatedCoords._y, 
        il*_accumulatedCoords._z,
        il*_accumulatedCoords._w);
  }
  
  public boolean fromString(String str){
    if(str == null){
      return false;
    }
    //convert to byte[]
    byte[] data = QuavaLin.fromHexString(str);
    
    // The data needs one 8-byte long and four 8-byte doubles, 40 bytes in all. On shorter input
    // the method returns false and leaves the fields unchanged, and bytes past 40 are ignored.
    if( data.length  < 8+4*8 ){ //long+4*double_size
      return false;
    }
    
    // The offsets follow the order that toString writes: the id at 0, then x, y, z and w at 8, 16,
    // 24 and 32.
    long id = Bytes.toLong(data, 0);
    double x = Bytes.toDouble(data, 8);
    double y = Bytes.toDouble(data, 16);
    double z = Bytes.toDouble(data, 24);
    double w = Bytes.toDouble(data, 32);
    set(id, x, y, z, w);
    return true;
  }
  
  @Override
  public String toString(){
    return 
        QuavaLin.toHexString(Bytes.toBytes(_id))
        +QuavaLin.toHexString(Bytes.toBytes(_accumulatedCoords._x))
        +QuavaLin.toHexString(Bytes.toBytes(_accumulatedCoords._y))
        +QuavaLin.toHexString(Bytes.toBytes(_accumulatedCoords._z))
        +QuavaLin.toHexString(Bytes.toBytes(_accumulatedCoords._w));
  }
  
  // Writable
  @Override
  public void write(DataOutput out) throws IOException {
    // The field order must match readFields exactly, or the reduce side will read the shuffled
    // bytes into the wrong fields.
    out.writeLong(_id);
    out.writeDouble(_accumulatedCoords._x);
    out.writeDouble(_accumulatedCoords._y);
    out.writeDouble(_accumulatedCoords._z);
    out.writeDouble(_accumulatedCoords._w);
  }
  
  @Override
  public void readFields(DataInput in) throws IOException {
    long id = in.readLong();
    double x = in.readDouble();
    double y = in.readDouble();
    double z = in.readDouble();
    double w = in.readDouble();
    set(id, x, y, z, w);
  }
  
  //Comparable methods:
  
  @Override
  public int compareTo(MR_CellInfo ci) {
    int ret;
    // Comparing the id first makes values sort by cell, and the coordinates only break ties
    // between equal ids.
    ret = Long.compare(_id, ci._id);
    if(ret != 0){
      return ret;
    }
    ret = _accumulatedCoords.compareTo(ci._accumulatedCoords);
    return ret;
  }
  
  @Override
  public int hashCode() {
    // The 64-bit mix is folded into an int by XOR of its high and low halves. The coordinates are
    // hashed by value, +0.0 turning -0.0 into 0.0 as equals does.
    long hash = 2965891*_id +  759569*java.util.Objects.hash(_accumulatedCoords._x + 0.0,
        _accumulatedCoords._y + 0.0, _accumulatedCoords._z + 0.0, _accumulatedCoords._w + 0.0);
    return (int) ((hash & 0xffffffffL) ^ ((hash >> 32) & 0xffffffffL));
  }
  @Override
  public boolean equals(Object obj) {
    boolean ret = false;
    if(obj instanceof MR_CellInfo){
      MR_CellInfo ci = (MR_CellInfo)obj;
      if( _id == ci._id && 
          _accumulatedCoords.equal(ci._accumulatedCoords) 
        ){
        ret = true;
      }
    }
    return ret; 
  }
}
