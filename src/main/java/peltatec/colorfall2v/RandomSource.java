/*
 * Wraps java.util.Random to give floats and signed bounded integers; reseed seeds it from the
 * nanosecond clock.
 */
package peltatec.colorfall2v;

import java.util.Random;

/** Floating point and integer random numbers */
class RandomSource {
  private Random random = new Random();

  RandomSource(){}
  
  RandomSource(int seed){
    reseed();
  }
  
  void reseed(){ 
    random.setSeed(MathUtil.currentNanos()); 
  }
  
  float nextFloat(){ return random.nextFloat(); }

  /**
   * Returns a value between 0 and range inclusive for either sign: range 3 gives 0..3, range -3
   * gives -3..0, and 0 gives 0.
   */
  int nextOffset(int range){
    if (range < 0) return nextBoundedInt(range - 1);
    return (range > 0) ? nextBoundedInt(range + 1) : 0;
  }

  int nextBoundedInt(int bound){
    if (bound < 0) return -random.nextInt(-bound);
    return (bound > 0) ? random.nextInt(bound) : 0;
  }
}
