package quavalin;

/**
 * Three-component double point; add, sub, componentProduct and scale return new objects, while set
 * modifies this one.
 */
public class Point3D {
  public double _x, _y, _z;
  
  public Point3D(){
    _x = 0d;
    _y = 0d;
    _z = 0d;
  }
  
  public Point3D(double x_in, double y_in, double z_in){
    _x = x_in;
    _y = y_in;
    _z = z_in;
  }
  
  /**
   * Takes x, y and z of a 4D point, as the reducer does with a normalized cell sum; w is dropped.
   */
  public Point3D(Point4D p){
    _x = p._x;
    _y = p._y;
    _z = p._z;
  }
  
  /**
   * Box relies on this to change its own _min and _max in place.
   */
  public void set(double x_in, double y_in, double z_in){
    _x = x_in;
    _y = y_in;
    _z = z_in;
  }
  
  public Point3D add(Point3D p){
    return new Point3D(_x + p._x, _y + p._y, _z + p._z);
  }
  
  public Point3D sub(Point3D p){
    return new Point3D(_x - p._x, _y - p._y, _z - p._z);
  }
  
  /**
   * (1,2,3) with (4,5,6) gives (4,10,18).
   */
  public Point3D componentProduct(Point3D p){
    return new Point3D(_x * p._x, _y * p._y, _z * p._z);
  }
  
  public Point3D scale(double a){
    return new Point3D(_x * a, _y * a, _z * a);
  }
  
  /**
   * Euclidean length: (3,4,0) gives 5.
   */
  public double mod(){
    return Math.sqrt(_x * _x + _y * _y + _z * _z);
  }
  
  //L1 norm
  public double sumAbs(){
    // (1,-2,3) gives 6.
    return Math.abs(_x) + Math.abs(_y) + Math.abs(_z);
  }
  
  //"x y z", as the reducer's output shows a point
  @Override
  public String toString(){
    return _x + " " + _y + " " + _z;
  }
}
