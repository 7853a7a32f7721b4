package quavalin;

/**
 * Axis-aligned box. Its text form is "minX,minY,minZ,maxX,maxY,maxZ". defineScaleData prepares an
 * affine map of the box into a normalized space: the box's centre goes to the origin and its
 * largest side to length 2, so the box fits in [-1,1]^3; scalePointBack is its inverse.
 */
public class Box {
  Point3D _min;
  Point3D _max;
  
  //scale data
  Point3D _center;
  double  _scale;
  
  public Box(){
    _min = new Point3D();
    _max = new Point3D();
    _center = new Point3D();
    _scale = 1.0;
  }
  
  public Box(Point3D min, Point3D max){
    // this() allocates the points first, as init and update write into them rather than replace
    // them.
    this();
    init(min);
    update(max);
  }
  
  //the box holds only p
  public void init(Point3D p){
    _min.set(p._x, p._y, p._z);
    _max.set(p._x, p._y, p._z);
  }
  
  //grow the box to hold p
  public void update(Point3D p){
    _min.set(Math.min(_min._x, p._x), Math.min(_min._y, p._y), Math.min(_min._z, p._z));
    _max.set(Math.max(_max._x, p._x), Math.max(_max._y, p._y), Math.max(_max._z, p._z));
  }
  
  public boolean inside(Point3D p){
    return _min._x <= p._x && p._x <= _max._x
        && _min._y <= p._y && p._y <= _max._y
        && _min._z <= p._z && p._z <= _max._z;
  }
  
  public Point3D diagonal(){
    return _max.sub(_min);
  }
  
  //cube with the box's centre and its largest side
  public Box getCenteredBoundingCube(){
    // For (0,0,0)-(4,2,2) the centre is (2,1,1) and half is 2, so the cube is (0,-1,-1)-(4,3,3).
    Point3D center = _min.add(_max).scale(0.5);
    Point3D dif = diagonal();
    double half = 0.5*Math.max(dif._x, Math.max(dif._y, dif._z));
    Point3D halfSide = new Point3D(half, half, half);
    return new Box(center.sub(halfSide), center.add(halfSide));
  }
  
  public void defineScaleData(){
    Box cube = getCenteredBoundingCube();
    _center = cube._min.add(cube._max).scale(0.5);
    // Reading the side along x is enough, as all sides of the cube are equal.
    double side = cube._max._x - cube._min._x;
    // A flat box (a point) keeps the unit scale to avoid dividing by zero.
    _scale = (side > 0) ? 2.0/side : 1.0;
  }
  
  public Point3D scalePoint(Point3D p){
    // For the box (0,0,0)-(4,4,4), the centre is (2,2,2) and the scale is 0.5, so (4,0,2) maps to
    // (1,-1,0).
    return p.sub(_center).scale(_scale);
  }
  
  public Point3D scalePointBack(Point3D p){
    return p.scale(1.0/_scale).add(_center);
  }
  
  /**
   * Fails on null, on a count other than six, or on any unparsable number; the box is left
   * untouched then, as it is set only after all six parse.
   */
  public boolean fromString(String str){
    if(str == null){
      return false;
    }
    String[] values = str.split(",");
    if(values.length != 6){
      return false;
    }
    double[] coords = new double[6];
    try{
      for(int i=0; i<6; i++){
        coords[i] = Double.parseDouble(values[i].trim());
      }
    }catch(NumberFormatException e){
      return false;
    }
    _min.set(coords[0], coords[1], coords[2]);
    _max.set(coords[3], coords[4], coords[5]);
    return true;
  }
  
  @Override
  public String toString(){
    // Same order as fromString, so the text reads back into the same box.
    return _min._x + "," + _min._y + "," + _min._z + "," + _max._x + "," + _max._y + "," + _max._z;
  }
}
