/*
 * Runs QuavaLin end to end against an HBase mini cluster holding two rows of a small mesh.
 * simplify runs the job, parses each line of the single output file into cell coordinates or
 * tetrahedron cell IDs, checks that exactly one tetrahedron remains over exactly the cells output,
 * and labels each cell by the corner vertex it holds. The tests then compare cell averages for two
 * parameter strings and check that bad parameters are refused.
 */
package quavalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.util.ToolRunner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The whole job, started as a user starts it, on a mesh in an HBase mini cluster.
 */
public class QuavaLinTest {
  static final byte[] FAMILY = Bytes.toBytes("f");
  /**
   * The box the job receives as its fourth argument, a cube from 0 to 4 on each axis.
   */
  static final String BOX = "0,0,0,4,4,4";
  static HBaseTestingUtility _hbase = new HBaseTestingUtility();
  
  @ClassRule
  public static TemporaryFolder _folder = new TemporaryFolder();
  
  /**
   * The column qualifier is "c_" followed by the ID as 8 big-endian bytes; the value is the three
   * coordinates as 8-byte doubles in x, y, z order.
   */
  static void addVertex(Put row, long id, double x, double y, double z){
    row.addColumn(FAMILY, Bytes.add(Bytes.toBytes("c_"), Bytes.toBytes(id)),
        Bytes.add(Bytes.toBytes(x), Bytes.toBytes(y), Bytes.toBytes(z)));
  }
  
  /**
   * The value is the four node IDs as 8-byte longs, 32 bytes in all.
   */
  static void addTetrahedron(Put row, String qualifier, long n0, long n1, long n2, long n3){
    row.addColumn(FAMILY, Bytes.toBytes(qualifier),
        Bytes.add(Bytes.add(Bytes.toBytes(n0), Bytes.toBytes(n1)), Bytes.add(Bytes.toBytes(n2), Bytes.toBytes(n3))));
  }
  
  /**
   * Row 1: vertex 5 lies inside tetrahedron 1 2 3 4, split into four tetrahedra around it, so 5 is
   * the only vertex off the partition's boundary; 1 and 5 share the grid cell [0,1)^3. Row 2 holds
   * one tetrahedron over the same four cells in another order, and a cell that is neither.
   */
  @BeforeClass
  public static void startHBaseWithMesh() throws Exception {
    _hbase.startMiniCluster();
    Table table = _hbase.createTable(TableName.valueOf("mesh"), FAMILY);
    Put row1 = new Put(Bytes.toBytes("partition1"));
    addVertex(row1, 1, 0.2, 0.2, 0.2);
    addVertex(row1, 2, 3.5, 0.5, 0.5);
    addVertex(row1, 3, 0.5, 3.5, 0.5);
    addVertex(row1, 4, 0.5, 0.5, 3.5);
    addVertex(row1, 5, 0.8, 0.8, 0.8);
    addTetrahedron(row1, "m1", 5, 2, 3, 4);
    addTetrahedron(row1, "m2", 1, 5, 3, 4);
    addTetrahedron(row1, "m3", 1, 2, 5, 4);
    addTetrahedron(row1, "m4", 1, 2, 3, 5);
    Put row2 = new Put(Bytes.toBytes("partition2"));
    addVertex(row2, 11, 0.2, 0.2, 0.2);
    addVertex(row2, 12, 3.6, 0.4, 0.5);
    addVertex(row2, 13, 0.5, 3.5, 0.5);
    addVertex(row2, 14, 0.5, 0.5, 3.5);
    addTetrahedron(row2, "m1", 14, 12, 11, 13);
    row2.addColumn(FAMILY, Bytes.toBytes("x"), Bytes.toBytes(0L));
    table.put(List.of(row1, row2));
  }
  
  @AfterClass
  public static void stopHBase() throws Exception {
    _hbase.shutdownMiniCluster();
  }
  
  static int run(String output, String simplificationParameters) throws Exception {
    return ToolRunner.run(_hbase.getConfiguration(), new QuavaLin(),
        new String[]{"mesh", output, simplificationParameters, BOX});
  }
  
  static void assertCell(Map<String, double[]> cells, String id, double x, double y, double z){
    double[] p = cells.get(id);
    assertNotNull(id, p);
    assertEquals(x, p[0], 1e-9);
    assertEquals(y, p[1], 1e-9);
    assertEquals(z, p[2], 1e-9);
  }
  
  /**
   * Runs the job and checks the tetrahedra; returns each cell's coordinates by the cell of vertex
   * 1, 2, 3 and 4 ("A" to "D").
   */
  static Map<String, double[]> simplify(String simplificationParameters) throws Exception {
    // Each parameter string gets its own output folder, so the two runs never write into the same
    // folder.
    File output = new File(_folder.getRoot(), simplificationParameters);
    assertEquals(0, run(output.toURI().toString(), simplificationParameters));
    
    Map<String, double[]> cells = new HashMap<String, double[]>();
    HashSet<String> tetrahedronCells = new HashSet<String>();
    int numTetrahedra = 0;
    // With the default single reducer, all output lands in this one file.
    for (String line : Files.readAllLines(new File(output, "part-r-00000").toPath())) {
      // Key and value are separated by a tab, and the parts within each by spaces, matching the
      // keys' and Point3D's toString.
      String[] keyAndValue = line.split("\t");
      String[] key = keyAndValue[0].split(" ");
      String[] p = keyAndValue[1].split(" ");
      if(key[0].equals("cell")){
        cells.put(key[1], new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2])});
      }else{
        assertEquals("tetrahedron", key[0]);
        numTetrahedra++;
        // Elements 1 to 4 of the key are the four cell IDs.
        tetrahedronCells.addAll(List.of(key).subList(1, 5));
      }
    }
    // Three of row 1's tetrahedra collapse; its fourth and row 2's are the same one.
    assertEquals(1, numTetrahedra);
    assertEquals(cells.keySet(), tetrahedronCells);
    
    Map<String, double[]> byVertex = new HashMap<String, double[]>();
    for (double[] p : cells.values()) {
      // Vertex 2 is the only corner with x above 3, vertex 3 with y above 3 and vertex 4 with z
      // above 3; any other cell is the cell of vertex 1.
      byVertex.put(p[0] > 3 ? "B" : p[1] > 3 ? "C" : p[2] > 3 ? "D" : "A", p);
    }
    // Four distinct labels show that each cell is a different corner.
    assertEquals(4, byVertex.size());
    return byVertex;
  }
  
  @Test
  public void simplifiesTheMeshIntoCellAverages() throws Exception {
    Map<String, double[]> cells = simplify("GridSize=4");
    // Cell A averages vertices 1, 5 and 11: (0.2 + 0.8 + 0.2)/3 = 0.4 on each axis.
    assertCell(cells, "A", 0.4, 0.4, 0.4);
    // Cell B averages vertices 2 and 12: x = (3.5 + 3.6)/2 = 3.55 and y = (0.5 + 0.4)/2 = 0.45.
    assertCell(cells, "B", 3.55, 0.45, 0.5);
    assertCell(cells, "C", 0.5, 3.5, 0.5);
    assertCell(cells, "D", 0.5, 0.5, 3.5);
  }
  
  @Test
  public void boundaryWeightPullsTheAverageTowardBoundaryVertices() throws Exception {
    Map<String, double[]> cells = simplify("GridSize=4;BoundaryWeight=3");
    // vertices 1 and 11 weigh 3, vertex 5 weighs 1: (3*0.2 + 0.8 + 3*0.2)/7
    assertCell(cells, "A", 2.0/7, 2.0/7, 2.0/7);
    // Vertices 2 and 12 both lie on a boundary, so they weigh the same and B's average is
    // unchanged.
    assertCell(cells, "B", 3.55, 0.45, 0.5);
  }
  
  @Test
  public void refusesParametersThatDoNotParse() throws Exception {
    File output = new File(_folder.getRoot(), "refused");
    // "GridSize" has no value, so run returns 1 before starting any job.
    assertEquals(1, run(output.toURI().toString(), "GridSize"));
    assertFalse(output.exists());
  }
}
