package quavalin;

/**
 * Wall-clock stopwatch with millisecond resolution; times are returned in seconds.
 */
public class Crono {
  long _startTime;
  
  public Crono()
  {
    _startTime = System.currentTimeMillis();
  }
  public double start()
    {
        _startTime = System.currentTimeMillis();
        return _startTime;
    }
    
  //This function allows to read the partial elapsed time from crono
  public double get()
    {
        long actual = System.currentTimeMillis();
        return (0.001*(actual - _startTime));
    }
  
  //This function allows to read the elapsed time from last 
  //crono start or stop (interval read)
  public double stop()
    {
        long actual = System.currentTimeMillis();
        double ret = 0.001*(actual - _startTime);
        _startTime = System.currentTimeMillis();
        return ret;
    }
  
}
