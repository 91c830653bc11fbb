/*
 * Draws random integers from minValue to maxValue inclusive. It starts with equal weights, and
 * after each draw it moves weight from the value drawn to all the others, so repeats become less
 * likely. setRange must be called before next, because count stays 0 until then. The skew caps how
 * much weight one draw can take at remainingWeight = baseWeight * (1 - skew).
 */
package peltatec.colorfall2v;

class WeightedPicker
{
  private float weights[];
  private RandomSource rng = new RandomSource( 0 );
  private int size;
  private int count;
  private float skew;
  private float baseWeight;
  private float remainingWeight;
  private int minValue;
  private int maxValue;
  
  WeightedPicker( int maxSize )
  {
    size = maxSize;
    // The array size is fixed, so a range with more values than maxSize throws in resetWeights.
    weights = new float[ size ];
  }
  
  void resetWeights()
  {
    // For example, a range of 3 to 6 gives a count of 4 and a base weight of 0.25 each.
    baseWeight = 1.0f / count;
    for( int i = 0; i < count; i++ )
    {
      weights[ i ] = baseWeight;
    }
  }
  
  void setSkew( float skewNew )
  {
    skew = skewNew;
    // For example, skew 0.6 with base 0.25 lets one draw move at most 0.1.
    remainingWeight = baseWeight * ( 1.0f - skew );
  }
  
  void setRange( int min, int max, float skewNew )
  {
    minValue = min;
    maxValue = max;
    // A reversed or single-value range gives a count of 1, and next then always returns min.
    count = MathUtil.max( 1, maxValue - minValue + 1 );
    
    resetWeights();
    setSkew( skewNew );
  }
  
  int next()
  {
    int index = 0;
    // With one value the weights are left unchanged.
    if( count < 2 )
    {
      index = minValue;
    }
    else
    {
      float pick = rng.nextFloat();
      float sum = 0;
      // This walks the running total of the weights until it passes the random pick.
      for( index = 0; index < count; index++ )
      {
        sum += weights[ index ];
        if( pick < sum )
        {
          break;
        }
      }
      // Float rounding can leave the total just below the pick, so the last index is used then.
      if( index == count ) // overflow
      {
        index--;
      }
      // poach can never exceed the chosen weight, so no weight goes negative. The total stays the
      // same because balance * (count - 1) equals poach. For example, with four weights of 0.25
      // and a cap of 0.1, the chosen weight becomes 0.15 and each other becomes about 0.283.
      float poach = MathUtil.minFloat( weights[ index ], remainingWeight );
      float balance = poach / ( count - 1 );
      // The index becomes the returned value here, which is why the loop below subtracts minValue
      // again.
      index += minValue;
      for( int i = 0; i < count; i++ )
      {
        weights[ i ] += i == ( index - minValue )? - poach : balance;
      }
    }
    return index;
  }
}
