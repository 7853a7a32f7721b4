package quavalin;

/**
 * A mesh vertex: its ID and its coordinates.
 */
public class MeshNode {
  long    _id;
  Point3D _p;
  
  public MeshNode(long id, Point3D p){
    _id = id;
    // The point is stored as given, so later changes to it show here.
    _p = p;
  }
}
