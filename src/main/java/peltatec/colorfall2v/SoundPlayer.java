/*
 * Loads five raw sound resources into a SoundPool allowing two concurrent streams and plays them
 * by index 1–5. Each call reads the on flag and volume from the shared game state. After release
 * frees the pool, every play returns 0.
 */
package peltatec.colorfall2v;

import android.media.AudioManager;
import android.media.SoundPool;

/** Handles all Android sound functions */
class SoundPlayer {
  private SoundPool pool = null;
  /**
   * Slot 0 stays 0, so index 0 means no sound.
   */
  private int[] soundIds = new int[6];
  
  SoundPlayer(){
    pool =  new SoundPool(2,AudioManager.STREAM_MUSIC,0);
    soundIds[0] = 0;
    soundIds[1] = pool.load(GameView2.context, R.raw.newgame, 1);
    soundIds[2] = pool.load(GameView2.context, R.raw.menu, 1);
    soundIds[3] = pool.load(GameView2.context, R.raw.buttons, 1);
    soundIds[4] = pool.load(GameView2.context, R.raw.deletechips, 1);
    soundIds[5] = pool.load(GameView2.context, R.raw.figurestop, 1);
  }
  
  int play(int soundId){ return playWithVolume(soundId,1.0f); }
  
  int playWithVolume(int soundId,float rate){
    if (GameView2.gameState == null) return 0;
    int on = GameView2.gameState.soundEnabled;
    float vol = GameView2.gameState.volume;
    // Every muted, near-silent, out-of-range or released case returns 0 instead of a stream id;
    // the volume goes to both channels.
    if (on == 0 || vol < 0.01f || soundId <= 0 || soundId >= soundIds.length || pool == null) 
      return 0;
    // Android Pool play() arguments:
    // priority=1,loop=0(no loop),rate as given (1.0 = normal speed)
    return pool.play(soundIds[soundId],vol,vol,1,0,rate);
  }
  
  void release(){
    if (pool != null) pool.release();
    pool = null;
  }
}
