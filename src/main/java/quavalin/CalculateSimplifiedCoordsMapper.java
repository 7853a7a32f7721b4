package quavalin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.io.ImmutableBytesWritable;
import org.apache.hadoop.hbase.mapreduce.TableMapper;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Mapper for one mesh row: it quantizes every vertex into a decimation grid cell, emits one
 * weighted coordinate sum per cell, and emits each tetrahedron rewritten with cell IDs unless two
 * of its vertices fell into the same cell.
 */
class CalculateSimplifiedCoordsMapper extends TableMapper<MR_CombinedCellAndElementKeys, MR_CellInfo>
{
  //output variables:
  HashMap<Long, MR_CellInfo> _cells;
  HashMap<Long, Long>        _oldNewVertexIDsMap;
  
  //variables to convert the input back to output format
  ArrayList<long[]>    _tetrahedra;
  ArrayList<MeshNode>  _vertices;
  HashSet<Long>        _listBoundaryNodes;
  
  //control variables to choose different methods for testing or comparing
  static boolean _use_hashmap = true; //by default use hashmap and not treemap
  static boolean _use_boundary_weight = false; // by default ignore boundary weight, it is defined later in the map function
  SimplificationParameters _simplificationParameters;
  
  Box _boundingCube;
  
  //grid variables for quantization
  DecimationGrid _grid;
  
  
  //Methods:
  
  CalculateSimplifiedCoordsMapper(){
    _simplificationParameters = new SimplificationParameters();
    _boundingCube = new Box();
    _grid = new DecimationGrid();
  }
  
 
  
  
  /**
   * Returns the 8-byte big-endian long that follows the first '_' in the qualifier, or -1 when
   * fewer than 8 bytes follow. With no '_', the read starts at the qualifier's end, so the result
   * is -1.
   */
  long getVertexIDfromQualifier(byte[] qual){
    int idx=0;
    //calculate index of the _
    for( idx=0; idx<qual.length; idx++){
      if(qual[idx] == (byte)'_'){
        idx++;
        break;
      }
    }
    long vertexID = -1; //error value
    // For a qualifier such as "c_" plus 8 bytes, idx is 2 and the length is 10, so the 8 bytes
    // that start at index 2 are read.
    if((qual.length-idx)>=8){
          vertexID = Bytes.toLong(qual, idx);
    }
    return vertexID;
  }
  
  
  
  
  //input: vertex in original coordinates
  //output: vertex is added to quantization grid,
  //        and its new ID by quantization is stored in a map
  void accumulateVertexToDecimationGridAndStoreNewID(Point3D vertex, long oldID){
    //quantize
    Point3D scaledVertex = _boundingCube.scalePoint(vertex);
    long clusterID = _grid.get_cluster_id(scaledVertex);
    
    //take into account the weights for boundary nodes:
    double weight = 1.0;
    // A boundary weight above 1 pulls the cell average toward boundary vertices.
    // _listBoundaryNodes is only built when this flag is set.
    if( _use_boundary_weight ){
      if( _listBoundaryNodes.contains(oldID) ){
        weight = _simplificationParameters._boundaryWeight;
      }
    }
    
    //add coordinates to quantization cell map 
    MR_CellInfo contents = _cells.get(clusterID);
    if(contents==null){
      //create new!!!
      contents = new MR_CellInfo(clusterID, scaledVertex._x*weight, scaledVertex._y*weight, scaledVertex._z*weight, weight);
      _cells.put(clusterID, contents);
    }else{
      //accumulate
      contents.accumulateInfo(scaledVertex._x*weight, scaledVertex._y*weight, scaledVertex._z*weight, weight);
    }
    
    //create entry on map old-new vertexIDs
    //the result is null if the oldID is not stored yet
    Long newID = _oldNewVertexIDsMap.get(oldID);
    // A vertex ID seen twice keeps its first cluster, yet its coordinates are still added to the
    // cell sum again.
    if(newID==null){
      _oldNewVertexIDsMap.put(oldID, clusterID);
    }
  }
  
  
  Point3D getCoordinatesFromValue(Cell value){
    Point3D coords = new Point3D(-1, -1, -1); //invalid
    
    if(false){
      byte[] qual = CellUtil.cloneQualifier(value);
      String qual_str = new String(qual);
      if(qual[0] != (byte)'c'){
        QuavaLin.println("ERROR getCoordinatesFromValue: wrong qualifier: "+qual_str);
        return coords;
      }
    }
    
    // The value holds three big-endian doubles x, y, z at offsets 0, 8 and 16.
    byte[] raw_xyz = CellUtil.cloneValue(value);
    if( false && raw_xyz.length != 24 ){
      QuavaLin.println("ERROR getCoordinatesFromValue: wrong value length 24 != "+raw_xyz.length);
      return coords;
    }
    double x = Bytes.toDouble(raw_xyz);
    double y = Bytes.toDouble(raw_xyz, 8);
    double z = Bytes.toDouble(raw_xyz, 16);
    coords.set(x, y, z);
    
    return coords;
  }
  
  long[] getConnectivityFromValue(Cell value){
    long[] nodes = new long[4];
    
    if(false){
      byte[] qual = CellUtil.cloneQualifier(value);
      String qual_str = new String(qual);
      if(qual_str.charAt(0) != 'm'){
        QuavaLin.println("ERROR getConnectivityFromValue: wrong qualifier: "+qual_str);
        return nodes;
      }
    }
    
    // The value holds four big-endian longs, the tetrahedron's node IDs, at offsets 0, 8, 16 and
    // 24.
    byte[] raw_lst_nodes = CellUtil.cloneValue(value);
    if( false&&raw_lst_nodes.length != 32 ){
      QuavaLin.println("ERROR getConnectivityFromValue: wrong value length 32 != "+raw_lst_nodes.length);
      return nodes;
    }
    nodes[0] = Bytes.toLong(raw_lst_nodes);
    nodes[1] = Bytes.toLong(raw_lst_nodes, 8);
    nodes[2] = Bytes.toLong(raw_lst_nodes, 16);
    nodes[3] = Bytes.toLong(raw_lst_nodes, 24);
    
    return nodes;
  }
  
  
  
  //input: table to accumulate faces  --> remember to initialize it before first usage of this function
  //       tetrahedron vertices, with original vertexIDs
  //output: trianglesMap is filled with the triangles (MR_BoundaryTriangle class) of the tetrahedron,
  //        with value = number of times each triangle was added
  void addTetrahedronFacesToHash(HashMap<MR_BoundaryTriangle, Integer> trianglesMap, long[] tetrahedronNodes)
  {
    // Each face must reach the same map key from both tetrahedra that share it, which relies on
    // MR_BoundaryTriangle equality not depending on vertex order. The orderings below differ per
    // face.
    MR_BoundaryTriangle tri = new MR_BoundaryTriangle(tetrahedronNodes[0], tetrahedronNodes[1], tetrahedronNodes[2]);
    // put returns the previous count, so a face already present is rewritten as count+1; a new
    // face stays at 1.
    Integer prev = trianglesMap.put(tri, 1);
    if(prev!=null){
      trianglesMap.put(tri, prev+1);
    }
    
    tri = new MR_BoundaryTriangle(tetrahedronNodes[1], tetrahedronNodes[0], tetrahedronNodes[3]);
    prev = trianglesMap.put(tri, 1);
    if(prev!=null){
      trianglesMap.put(tri, prev+1);
    }
    
    tri = new MR_BoundaryTriangle(tetrahedronNodes[2], tetrahedronNodes[1], tetrahedronNodes[3]);
    prev = trianglesMap.put(tri, 1);
    if(prev!=null){
      trianglesMap.put(tri, prev+1);
    }
    
    tri = new MR_BoundaryTriangle(tetrahedronNodes[3], tetrahedronNodes[0], tetrahedronNodes[2]);
    prev = trianglesMap.put(tri, 1);
    if(prev!=null){
      trianglesMap.put(tri, prev+1);
    }
  }
  
  
  //input: list of tetrahedra
  //output: if a face belongs to only one tetrahedron, add its 3 points to a returned HashSet
  //        if a node is repeated (belong to more than one boundary face), it will only appear once
  
  HashSet<Long> calculatePartialBoundary()
  {
    // Sized for about a million entries to avoid rehashing on large partitions.
    HashSet<Long> ret = new HashSet<Long>(1024*1024, 0.9f);
    
    HashMap<MR_BoundaryTriangle, Integer> trianglesMap = new  HashMap<MR_BoundaryTriangle, Integer>(1024*1024, 0.9f);
    
    //add faces
    for (long[] tetrahedron : _tetrahedra) {
      addTetrahedronFacesToHash(trianglesMap, tetrahedron);
    }
    
    //extract boundary: triangles appearing only once
    Set set = trianglesMap.entrySet();

    // Obtém um iterator
    Iterator i = set.iterator();

    while(i.hasNext()) {
      Map.Entry pair = (Map.Entry)i.next();
      Integer val = (Integer) pair.getValue();
      // A face counted once belongs to a single tetrahedron within this row, so it is on the
      // boundary of this partition.
      if( val.equals(1)){
        MR_BoundaryTriangle tri = (MR_BoundaryTriangle) pair.getKey();
        ret.add(tri._n1_org);
        ret.add(tri._n2_org);
        ret.add(tri._n3_org);
      }
    }
    return ret;
  }
  
  
  @Override  //Throws IOException, InterruptedException 
  public void map(ImmutableBytesWritable row_key, Result resultValues, Context context) 
  throws InterruptedException, IOException 
  {
    // Configuration is parsed on every map call because the grid and scale are rebuilt per row;
    // both strings must be present in the job configuration.
    _simplificationParameters.fromString(context.getConfiguration().get("simplificationParameters"));
    _boundingCube.fromString(context.getConfiguration().get("boundingCube"));
    
    //init grid
     _boundingCube.defineScaleData();
    
    //create decimation grid to store data
    Point3D minScaled = _boundingCube.scalePoint(_boundingCube._min);
    Point3D maxScaled = _boundingCube.scalePoint(_boundingCube._max);
    // The grid is built in scaled space, the same space
    // accumulateVertexToDecimationGridAndStoreNewID quantizes in.
    Box scaledBox = new Box(minScaled, maxScaled);
    _grid.set( 
                scaledBox, 
                _simplificationParameters._gridSize, 
                _simplificationParameters._gridSize, 
                _simplificationParameters._gridSize
                );
    
    // This is a static field, so the value set here is visible to every mapper instance in the
    // JVM.
    _use_boundary_weight = (_simplificationParameters._boundaryWeight > 1.0);
    
    Cell[] lstValues = resultValues.rawCells();
 
    if(lstValues.length>0){
      // When _use_hashmap is false, _cells is never created and vertex accumulation would fail on
      // null.
      if(_use_hashmap)
        _cells = new HashMap<Long, MR_CellInfo>(64*1024, 0.9f);
      
      _tetrahedra = new ArrayList<long[]>();
      _vertices = new ArrayList<MeshNode>();
      
      _oldNewVertexIDsMap = new HashMap<Long, Long>(2*1024*1024, 0.9f);
    
      //store information in temporal lists
      for (Cell value : lstValues) {
        //get Qualifier:
        byte[] qual = CellUtil.cloneQualifier(value);
        if(qual[0] == (byte)'c'){
          //get vertexID from qualifier
          long vertexID = getVertexIDfromQualifier(qual);
          Point3D coords = getCoordinatesFromValue(value);
          
          //add to vertices list
          MeshNode meshNode = new MeshNode(vertexID, coords);
          _vertices.add(meshNode);
        }else{
          if(qual[0] == (byte)'m'){
            long[] tetrahedron = getConnectivityFromValue(value);
            
            //add tetrahedron to list
            _tetrahedra.add(tetrahedron);
            
          }else{
            QuavaLin.println("ERROR  wrong qualifier: "+new String(qual) );
          }
        }
      }
      
      // Boundary nodes must be computed after all 'm' cells are read and before vertices are
      // accumulated, because the weight is looked up per vertex.
      if(_use_boundary_weight){
        _listBoundaryNodes = calculatePartialBoundary();
      }
      
      //add all its vertices to its decimation grid cell
      for (MeshNode vertex : _vertices){
         accumulateVertexToDecimationGridAndStoreNewID(vertex._p, vertex._id);
      }
      
      
      // These are released early; only _tetrahedra and _oldNewVertexIDsMap are still needed below.
      _vertices = null;
      _listBoundaryNodes= null;
      
      
      //emit vertices
      if(_cells != null){ 
        Set set = _cells.entrySet();

        // Obtém un iterator
        Iterator i = set.iterator();
    
        while(i.hasNext()) {
          Map.Entry pair = (Map.Entry)i.next();
          MR_CellInfo cellInfo = (MR_CellInfo)pair.getValue();
          MR_CombinedCellAndElementKeys key = 
            new MR_CombinedCellAndElementKeys(((Long)pair.getKey()).longValue() );
          context.write(key, cellInfo);
        }
      }
      _cells = null;
      
      //emit tetrahedra
      
      long[] newTetraNodes = new long[4];
      MR_CellInfo dummyCellInfo = new MR_CellInfo(-1, 0.0, 0.0, 0.0, 0.0);
      for (long[] tetra : _tetrahedra){
        //use the new vertices ID's:
        newTetraNodes[0] = _oldNewVertexIDsMap.get(tetra[0]);
        newTetraNodes[1] = _oldNewVertexIDsMap.get(tetra[1]);
        newTetraNodes[2] = _oldNewVertexIDsMap.get(tetra[2]);
        newTetraNodes[3] = _oldNewVertexIDsMap.get(tetra[3]);
        //check degeneration
        boolean colapsed = false;
        // Comparison is between long primitives here, so equal cluster IDs are detected by value.
        if( newTetraNodes[0]==newTetraNodes[1] ){
          colapsed = true;
        }else{
          if( newTetraNodes[0]==newTetraNodes[2] ){
            colapsed = true;
          }else{
            if( newTetraNodes[0]==newTetraNodes[3] ){
              colapsed = true;
            }else{
              if( newTetraNodes[1]==newTetraNodes[2] ){
                colapsed = true;
              }else{
                if( newTetraNodes[1]==newTetraNodes[3] ){
                  colapsed = true;
                }else{
                  if( newTetraNodes[2]==newTetraNodes[3] ){
                    colapsed = true;
                  }
                }
              }
            }
          }
        }
        // A tetrahedron with any two nodes in the same cluster collapses to zero volume and is
        // dropped.
        if( !colapsed ){
          MR_SimplifiedTetrahedron simpTetra = new MR_SimplifiedTetrahedron(newTetraNodes);
          MR_CombinedCellAndElementKeys key = new MR_CombinedCellAndElementKeys(simpTetra);
          // A tetrahedron key needs no payload, so one shared placeholder value is written for
          // every tetrahedron.
          context.write(key, dummyCellInfo);
        }
      }
    }
  }
}
