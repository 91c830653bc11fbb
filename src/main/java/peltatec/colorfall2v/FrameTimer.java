/*
 * Measures time from the nanosecond clock: each update, once per frame, sets the seconds since
 * reset and the seconds since the previous update.
 */
package peltatec.colorfall2v;

/** Timeline functions for animation via dT increments */
class FrameTimer {
  private long startNanos,lastNanos;
  float totalSeconds,frameSeconds;
  
  FrameTimer(){ reset(); }
  
  void reset(){
    startNanos = MathUtil.currentNanos();
    lastNanos = startNanos;
    totalSeconds = frameSeconds = 0.0f;
  }
  
  void update(){
    long nanos = MathUtil.currentNanos();
    totalSeconds = (nanos - startNanos) * 1e-9f;
    frameSeconds = (nanos - lastNanos) * 1e-9f;
    lastNanos = nanos;
  }
}
