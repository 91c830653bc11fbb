/*
 * A list of touch events that one thread can add to while another reads and removes by position.
 * Each method is synchronized on the queue, so single calls do not interleave. A pair such as size
 * followed by eventAt can still see another thread's change between the two calls.
 */
package peltatec.colorfall2v;

import java.util.ArrayList;

class TouchQueue
{
  private ArrayList events;
  
  TouchQueue( int maxSize )
  {
    // maxSize is only the starting capacity and does not limit how many events the queue holds.
    events = new ArrayList( maxSize );
  }
  
  synchronized void add( TouchEvent ev )
  {
    events.add( ev );
  }

  synchronized TouchEvent eventAt( int i )
  {
    // Past the end this returns null, but a negative index throws.
    return events.size() < i + 1? null : (TouchEvent)events.get( i );
  }
  
  synchronized TouchEvent first()
  {
    return events.isEmpty()? null : (TouchEvent)events.get( 0 );
  }

  synchronized TouchEvent second()
  {
    return events.size() < 2? null : (TouchEvent)events.get( 1 );
  }
  
  synchronized void removeAt( int i )
  {
    if( events.size() > i )
    {
      events.remove( i );
    }
  }
    
  synchronized boolean isEmpty()
  {
    return events.isEmpty();
  }
  
  synchronized int size()
  {
    return events.size();
  }
  
  synchronized void removeFirst()
  {
    if( !events.isEmpty() )
    {
      events.remove( 0 );
    }
  }
  
  synchronized void clear()
  {
    events.clear();
  }
}
