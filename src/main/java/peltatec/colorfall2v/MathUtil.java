/*
 * Static helpers: float sin, cos and sqrt through FloatMath, integer min, max and clamp, rounding,
 * ordering of Comparables, timing, sleeping, console logging and opening a URL. None of them keeps
 * any state.
 */
package peltatec.colorfall2v;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.FloatMath;

@SuppressLint( "FloatMath" )
final class MathUtil 
{
  static float abs( float x )
  {
    return x < 0? -x : x;
  }
  
  static int min( int x, int y )
  {
    return x >= y? y : x;
  }
  
  static int max( int x, int y )
  {
    return x <= y? y : x;
  }

  static float cos( float a )
  {
    return FloatMath.cos( a );
  }
  
  static float minFloat( float x, float y )
  {
    return x < y? x : y;
  }
  
  static void sleep( int millis )
  {
    // Negative durations are skipped, because Thread.sleep throws IllegalArgumentException for
    // them.
    if( millis >= 0 )
    {
      try
      {
        Thread.sleep( millis );
      }
      catch (InterruptedException e)
      {
        // An interruption is only printed. Thread.sleep has already cleared the interrupt flag by
        // then.
        e.printStackTrace();
      }
    }
  }
  
  static float ln( float value )
  {
    return (float)Math.log( value );
  }
  
  static int round( float r )
  {
    // This adds 0.5 and truncates toward zero, so 2.5 gives 3 but -2.6 gives -2. Halves round up
    // correctly only for values that are not negative.
    return (int)( r + 0.5f );
  }

  static int clamp( int value, int min, int max )
  {
    // When min is greater than max, max wins. For example, clamp(5, 8, 3) gives max(5, 8) = 8 and
    // then min(8, 3) = 3.
    return MathUtil.min( MathUtil.max( value, min ), max );
  }

  static void openUrl( Context context, String url )
  {
    try
    {
      Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( url ));
      // NEW_TASK lets the activity start from a context that is not an Activity.
      i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
      context.startActivity( i );
    }
    catch( ActivityNotFoundException e )
    {
      e.printStackTrace();
    }
  }
  
  static Comparable maxComparable( Comparable a, Comparable b )
  {
    // On a tie both this and minComparable return a.
    return b.compareTo( a ) > 0? b : a;
  }
  
  static Comparable minComparable( Comparable a, Comparable b )
  {
    return b.compareTo( a ) >= 0? a : b;
  }
  
  static void print( String str )
  {
    System.out.println( str );
  }
  
  static Comparable clampComparable( Comparable value, Comparable min, Comparable max )
  {
    return minComparable( maxComparable( value, min ), max );
  }

  static long currentNanos()
  {
    return System.nanoTime();
  }

  static float pow( float x, float i )
  {
    return (float)Math.pow( x, i );
  }

  static float sqrt( float x )
  {
    return FloatMath.sqrt( x );
  }

  static float hypot( float x, float y )
  {
    return sqrt( x*x + y*y );
  }

  static float fraction( float x )
  {
    // This keeps the sign of the input: 2.75 gives 0.75 and -1.25 gives -0.25.
    return x - (int)x;
  }

  static float sin( float a )
  {
    return FloatMath.sin( a );
  }

  static boolean inRange( int min, int value, int max)
  {
    return min <= value && value <= max;
  }

  static float maxFloat( float x, float y )
  {
    return x > y? x : y;
  }

}
