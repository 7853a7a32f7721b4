package quavalin;

public class DecimationGrid
{
  long _dim_x;
  long _dim_y;
  long _dim_z;
  long _last_cluster_id; //numcells
  double _epsilon_grid; //1.0E-6*module of cell size
  
  Box _bbox;
  Point3D _delta, _inv_delta;
  
  public DecimationGrid()
  {
    _bbox = new Box();
    _delta = new Point3D();
    _inv_delta = new Point3D();
    _last_cluster_id = -1; //not initialized
  }
  
  public DecimationGrid(Box bbox, long nx, long ny, long nz){
    _bbox = new Box();
    _delta = new Point3D();
    _inv_delta = new Point3D();
    _last_cluster_id = -1; //not initialized
    
    set(bbox, nx, ny ,nz);
  }
  
  /**
   * The cell count is nx*ny*nz. For example, 100 cells per axis gives cluster IDs 0..999999.
   */
  public void set(Box bbox, long nx, long ny, long nz)
  {
    _dim_x = nx;
    _dim_y = ny;
    _dim_z = nz;
    
    _last_cluster_id = _dim_x*_dim_y*_dim_z;
    
    // The product is computed above, before this check, so an overflow is only logged.
    if( _dim_x*_dim_y > Long.MAX_VALUE/_dim_z ){
          QuavaLin.println("ERROR: Too many cells to be represented as a Long (64bit int) value.");
    }
    
    //define bbox
    Box bcube = bbox.getCenteredBoundingCube();
    Point3D dif_eps = bcube.diagonal();
    //eps is at least 1.0e-6 * maximum L1 of bcube.min and bcube.max
    dif_eps = dif_eps.scale(1.0E-6);
    double minl = bcube._min.sumAbs();
    double maxl = bcube._max.sumAbs();
    if(minl > maxl){
        maxl = minl; //maximum L1 distance stored in maxl
    }
    double max_eps = 1e-6*maxl;
    if(dif_eps._x < max_eps){
        dif_eps._x = max_eps;
    }
    if(dif_eps._y < max_eps){
        dif_eps._y = max_eps;
    }
    if(dif_eps._z < max_eps){
        dif_eps._z = max_eps;
    }
    
    _bbox.init( bcube._min.sub(dif_eps) );
    _bbox.update( bcube._max.add(dif_eps) );
    
    //define sizes
    Point3D dif = _bbox.diagonal();
    // _inv_delta is precomputed so that locating a cell needs only multiplications.
    _delta.set(dif._x/_dim_x, dif._y/_dim_y, dif._z/_dim_z);
    _inv_delta.set(_dim_x/dif._x, _dim_y/dif._y, _dim_z/dif._z);
    
    //define grid epsilon
    _epsilon_grid = 1.0e-6 * _delta.mod();
  }
  
  
  long get_last_cluster_id()
  {
      return _dim_x*_dim_y*_dim_z;
  }

  //input: point on space
  //output: nº of cell the point belongs to
  long get_cluster_id(Point3D p)
    {
        //idx -> cell position (i, j, k)
        //cell_id = (k*ny+j)*nx+i;
        
        if(!_bbox.inside(p)){
            // Points outside the grid and indices out of range both map to cluster 0, which merges
            // them with that cell.
            QuavaLin.println("ERROR: point outside decimation grid !!!");
            return 0;
        }
        
        Point3D dif = p.sub(_bbox._min);
        Point3D p_indices = dif.componentProduct(_inv_delta);
        
        long i = (long)(p_indices._x);
        long j = (long)(p_indices._y);
        long k = (long)(p_indices._z);

        // With nx=ny=10, the point (i,j,k)=(3,2,1) gets (1*10+2)*10+3 = 123.
        long cluster_id=(k*_dim_y+j)*_dim_x+i;

        if(cluster_id >= this.get_last_cluster_id() ){
          QuavaLin.println( "ERROR: cluster_id > last_cluster_id = "+
                    String.valueOf(this.get_last_cluster_id()));
          return 0;
        }
        
        return cluster_id;
    }   
    
}
