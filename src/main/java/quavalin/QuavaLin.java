/*
 * Launches the mesh simplification as a Hadoop tool. run checks that exactly four arguments were
 * given and that the parameters and the bounding box parse, then writes both back into the job
 * configuration in their text forms. It builds a job that scans the named HBase table through
 * CalculateSimplifiedCoordsMapper, reduces with CalculateSimplifiedCoordsReducer and writes to the
 * output folder. It waits for the job and returns 0 on success and 1 on failure or bad arguments;
 * main hands that code to System.exit.
 */
package quavalin;

import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.mapreduce.TableMapReduceUtil;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

/**
 * Starts the simplification job over a mesh table:
 * QuavaLin <table> <output folder> <simplification parameters> <bounding box>
 */
public class QuavaLin extends Configured implements Tool {
  static final String USAGE =
      "Usage: QuavaLin <table> <output folder> <simplification parameters, e.g. GridSize=8;BoundaryWeight=2>"
      + " <bounding box: minX,minY,minZ,maxX,maxY,maxZ>";
  
  public static void println(String str){
    System.out.println(str);
  }
  
  //two hex digits a byte, and back
  public static String toHexString(byte[] data){
    return Bytes.toHex(data);
  }
  public static byte[] fromHexString(String str){
    return Bytes.fromHex(str);
  }
  
  @Override
  public int run(String[] args) throws Exception {
    SimplificationParameters simplificationParameters = new SimplificationParameters();
    Box boundingCube = new Box();
    // The length check comes first, so args[2] and args[3] are only read when they exist; on
    // failure no job is created, so no output folder is made.
    if( args.length != 4 || !simplificationParameters.fromString(args[2]) || !boundingCube.fromString(args[3]) ){
      println(USAGE);
      return 1;
    }
    
    //both are read by the mapper and the reducer
    getConf().set("simplificationParameters", simplificationParameters.toString());
    // Box.toString writes the same six comma-separated numbers that Box.fromString reads back.
    getConf().set("boundingCube", boundingCube.toString());
    
    Job job = Job.getInstance(getConf(), "QuavaLin " + args[0]);
    job.setJarByClass(QuavaLin.class);
    // An empty Scan reads every row and column of the table named by args[0].
    TableMapReduceUtil.initTableMapperJob(args[0], new Scan(), CalculateSimplifiedCoordsMapper.class,
        MR_CombinedCellAndElementKeys.class, MR_CellInfo.class, job);
    job.setReducerClass(CalculateSimplifiedCoordsReducer.class);
    job.setOutputKeyClass(MR_CombinedCellAndElementKeys.class);
    job.setOutputValueClass(Point3D.class);
    FileOutputFormat.setOutputPath(job, new Path(args[1]));
    
    Crono crono = new Crono();
    boolean succeeded = job.waitForCompletion(true);
    println("QuavaLin " + (succeeded ? "succeeded" : "failed") + " in " + crono.stop() + " s");
    return succeeded ? 0 : 1;
  }
  
  public static void main(String[] args) throws Exception {
    // ToolRunner moves generic Hadoop options into the configuration and passes the remaining
    // arguments to run.
    System.exit(ToolRunner.run(HBaseConfiguration.create(), new QuavaLin(), args));
  }
}
