/*
 * Drives a GameWindow from a text script under Robolectric: after startup, each line's first word
 * picks a window action, then the loop waits two frames and prints and empties both the shared
 * sound list and the activity's queue of started intents. Sound output holds the lock on
 * GameWindow.sounds while reading and clearing it.
 */
package peltatec.colorfall2v;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a user would and plays a script (-Dplay.script=FILE), one step a line:
 * size W H, wait MS, tap X Y, down X Y, move X Y, up X Y, back, unfocus, restart, shot NAME.
 * Prints each sound played and each activity started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GameWindow.SurfaceShadow.class, GameWindow.SoundShadow.class})
public class PlayExample {
    @Test
    public void play() throws Exception {
        // Folder for the shot images; an existing folder is left as it is.
        new File("target/play").mkdirs();
        GameWindow window = new GameWindow(480, 800);
        window.waitFor("startup", () -> window.game() != null && window.game().gameStarted);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script")))) {
            // A blank line splits to a single empty word, so it falls to the default case.
            String[] w = line.trim().split("\\s+");
            boolean numbers = w.length > 1 && w[1].matches("\\d+");
            // Only the second word is checked for digits, so "shot title" gives x = 0, but a third
            // word is always parsed, so "tap 5 a" throws NumberFormatException; "tap 100 200"
            // gives x = 100, y = 200.
            int x = numbers ? Integer.parseInt(w[1]) : 0, y = w.length > 2 ? Integer.parseInt(w[2]) : 0;
            switch (w[0]) {
                case "size": window.size(x, y); break;
                case "wait":
                    // Polls the wall clock, so "wait 500" blocks for at least 500 ms.
                    long end = System.currentTimeMillis() + x;
                    window.waitFor("time", () -> System.currentTimeMillis() >= end);
                    break;
                case "tap": window.tap(x, y); break;
                case "down": window.touch(MotionEvent.ACTION_DOWN, x, y); break;
                case "move": window.touch(MotionEvent.ACTION_MOVE, x, y); break;
                case "up": window.touch(MotionEvent.ACTION_UP, x, y); break;
                case "back": window.back(); break;
                case "unfocus": window.unfocus(); break;
                case "restart": window.restart(); break;
                case "shot": window.waitFrames(2); window.shot("target/play/" + w[1] + ".png"); break;
                // Unknown words skip the frame wait and the output below.
                default: continue;
            }
            window.waitFrames(2);
            synchronized (GameWindow.sounds) {
                for (String sound : GameWindow.sounds) System.out.println("sound: " + sound);
                GameWindow.sounds.clear();
            }
            // Each call takes the next recorded intent, so every intent is printed once and the
            // queue ends empty.
            for (Intent i; (i = shadowOf(window.activity).getNextStartedActivity()) != null; )
                System.out.println("activity: " + i.getAction() + " " + i.getData());
        }
        window.stop();
    }
}
