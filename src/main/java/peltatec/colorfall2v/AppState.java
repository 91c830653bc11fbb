/*
 * Holds the persistent game settings, a board for each level and that level's high scores, and
 * saves or loads them as one serialized object in the app-private file "appstate.bin". The
 * constructor builds a fresh board for each level from GameView2's size table and the
 * ShapePatterns layouts. load reads a saved copy and copies its fields into this object, but only
 * when that copy has at least as many levels. Both save and load reach the file through
 * GameView2.context, so that context must be set before either is called.
 */
package peltatec.colorfall2v;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class AppState implements Serializable
{
  private int version = 1;
  /**
   * Taken from GameView2 when the object is built; it sizes both arrays and limits every level
   * loop.
   */
  private int levelCount = GameView2.levelCount;
  int level = 2;
  int soundEnabled = 1;
  int difficulty = 6;
  int tileSize = 4;
  /**
   * On a successful load the saved value is passed back to StringTable.setGroup.
   */
  int seed = StringTable.getGroupIndex();
  int theme = 1;
  float volume = 0.5f;
  int score = 0;
  int plays = 0;
  int stage = 1;
  Board[] levels = new Board[ levelCount ];
  HighScores[] levelStats = new HighScores[ levelCount ];
  
  AppState()
  {
    for( int i = 0; i < levelCount; i++ )
    {
      int width = GameView2.levelSizes[ i ][ 0 ];
      int height = GameView2.levelSizes[ i ][ 1 ];
      levels[ i ] = new Board( width, height );
      levelStats[ i ] = new HighScores();
      // ShapePatterns.patterns needs at least levelCount entries, or this throws
      // ArrayIndexOutOfBoundsException.
      levels[ i ].loadLayout( ShapePatterns.patterns[ i ] );
    }
    // Only the board at the default level is marked dirty, so levelCount must be greater than that
    // default of 2.
    levels[ level ].dirty = true;
  }
  
  int getVolumePercent()
  {
    // With sound on, a volume of 0.5 gives round(50.0) = 50. With sound off the result is 0
    // whatever the volume.
    int percent = soundEnabled == 0? 0 : MathUtil.round( volume * 100 );
    return percent;
  }
  
  void save()
  {
    ObjectOutputStream ostream = null;
    try
    {
      FileOutputStream ostream2 = GameView2.context.openFileOutput( "appstate.bin", Context.MODE_PRIVATE );
      ostream = new ObjectOutputStream( ostream2 );
      // This writes the whole object graph, boards and score tables included. A part that cannot
      // be serialized fails here as an IOException.
      ostream.writeObject( this );
      ostream.flush();
    }
    catch( IOException e )
    {
      // Failures are only logged, and the caller gets no signal of them.
      MathUtil.print( "File Error in AppState.save()!" );
      e.printStackTrace();
    }
    finally
    {
      try {
        if( ostream != null )
        {
          ostream.close();
        }
      } catch( IOException e ) {
        e.printStackTrace();
      }
    }  
  }  
  
  boolean load()
  {
    boolean success = false;
    ObjectInputStream istream = null;
    FileInputStream istream2 = null;
    try
    {
      istream2 = GameView2.context.openFileInput( "appstate.bin" );
      istream = new ObjectInputStream( istream2 );
      try 
      {
        // The data is read into a separate instance, so this object keeps its defaults if reading
        // fails or the copy is rejected.
        AppState loaded = (AppState)istream.readObject();
        // A saved state with fewer levels is ignored entirely. load then returns false and the
        // defaults stay.
        if( loaded.levelCount >= this.levelCount ) 
        {
          // For example, with 7 levels a saved level of 9 becomes 6.
          loaded.level = MathUtil.min( loaded.level, this.levelCount - 1 );
          
          // handle versions
          if( version != loaded.version )
          {
            switch( loaded.version )
            {
              default:
                break;
            }
          }
          
          level = loaded.level;
          tileSize = loaded.tileSize;
          seed = loaded.seed;
          theme = loaded.theme;
          volume = loaded.volume;
          score = loaded.score;
          plays = loaded.plays;
          stage = loaded.stage;
          soundEnabled = loaded.soundEnabled;
          difficulty = loaded.difficulty;
 
          // Only the first levelCount boards and score tables are taken, and any extra saved
          // levels are dropped.
          for( int i = 0; i < levelCount; i++ )
          {
            levels[ i ] = loaded.levels[ i ];
            levelStats[ i ] = loaded.levelStats[ i ];
          }
          StringTable.setGroup( seed );
          // The play count goes up by one on each successful load.
          plays++;
          success = true;
        }
      }
      catch( ClassNotFoundException e ) 
      {
        e.printStackTrace();
      }

    }
    catch( IOException e )
    {
      // A missing file, as on first run, also lands here as FileNotFoundException.
      MathUtil.print( "AppState.load() Error!" ); // no saved state, use defaults
      e.printStackTrace();
    }
    finally
    {
      try {
        // Closing the ObjectInputStream also closes the file stream under it. The else branch
        // closes the raw stream only when the wrapper was never created.
        if( istream != null )
        {
          istream.close();
        }
        else if( istream2 != null )
        {
          istream2.close();
        }
      } catch( IOException e ) {
        MathUtil.print( "AppState.load() Error!" );
        e.printStackTrace();
      }
    } 
    return success;
  }  
}
