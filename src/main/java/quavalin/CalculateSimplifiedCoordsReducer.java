/*
 * Finishes the work of CalculateSimplifiedCoordsMapper. For a cell key it merges the weighted
 * coordinate sums sent for that cell, divides them by their total weight and maps the mean back
 * out of the cube's scaled space. Tetrahedron keys are written with a zero point, and other keys
 * are only logged.
 */
package quavalin;

import java.io.IOException;

import org.apache.hadoop.mapreduce.Reducer;

class CalculateSimplifiedCoordsReducer
extends Reducer<MR_CombinedCellAndElementKeys, MR_CellInfo, MR_CombinedCellAndElementKeys, Point3D> {
  
  @Override
  public void reduce(
      MR_CombinedCellAndElementKeys key, 
      Iterable<MR_CellInfo> lst_value, 
      Context context)
          throws InterruptedException, IOException {
    
    if( key.isCellID() ){
      //define and initialize bounding cube
      Box boundingCube = new Box();
      boundingCube.fromString(context.getConfiguration().get("boundingCube"));
      boundingCube.defineScaleData();
      
      //combine contents
      MR_CellInfo cell = new MR_CellInfo(-1, 0, 0, 0, 0);
      for (MR_CellInfo ci : lst_value) {
        // Id -1 marks the empty accumulator, so the first value is copied in and later values with
        // the same id are added to it.
        if (cell._id == -1) {
          cell.set(ci);
        }else{
          if(cell._id == ci._id){
            cell.accumulateInfo(ci._accumulatedCoords);
          }else{
            QuavaLin.println("ERROR: different ID in reducer !!!");
          }
        }
      }
      
      //normalize cell contents
      if(cell._accumulatedCoords._w != 1){
        if(cell._accumulatedCoords._w == 0){
          QuavaLin.println("ERROR: 0 accumulated cell info ???");
        }else{
          cell.normalizeContents();
        }
      }
      
      // The mapper grid-quantized points after scalePoint, so scalePointBack with the same
      // configured cube returns to input coordinates.
      Point3D newCoords = boundingCube.scalePointBack( new Point3D(cell._accumulatedCoords) );
      context.write(key, newCoords);
    }else{
      if(key.isTetrahedron() ){
        int numElems = 0;
        if(lst_value!=null){
          for (MR_CellInfo ci : lst_value) {
            numElems++;
          }
        }
        context.write(key, new Point3D(0.0, 0.0, 0.0));
      }else{
        QuavaLin.println("Error key should be undefined !!!");
      }
    }
  }
}
