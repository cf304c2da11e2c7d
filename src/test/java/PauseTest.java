/*
 * Checks both ways into a pause and the way out. After a direct pauseApp the menu music stops, and
 * neither startApp nor the star key resumes: only fire does, and savedTrack brings the menu music
 * back. Hiding the canvas in a level also pauses, and the left soft key resumes there. savedTrack
 * stays -1 in that case, and no music starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {
    @Test(timeout = 60000)
    public void pauseHoldsTheGameUntilFireAndRestartsTheMusicThatPlayed() {
        GameDriver.startToMenu();
        GameDriver.waitFor("the menu music", GameSupport::isMusicPlaying);
        Game.midlet.pauseApp();
        assertTrue(Game.paused);
        assertFalse(GameSupport.isMusicPlaying());
        Game.midlet.startApp();
        int now = Game.now;
        // An unchanged now over 200 ms shows that the loop stays paused after startApp.
        GameDriver.sleep(200);
        assertEquals(now, Game.now);
        GameDriver.press(Canvas.KEY_STAR);
        GameDriver.sleep(100);
        assertTrue(Game.paused);
        GameDriver.fire();
        GameDriver.waitFor("the game to go on", () -> !Game.paused);
        GameDriver.waitFor("the menu music again", GameSupport::isMusicPlaying);
        assertEquals(79, Game.savedTrack);
        // hiding the canvas in a level, where no music plays, pauses it too
        GameDriver.play();
        Game.canvas.hideNotify();
        assertTrue(Game.paused);
        Game.canvas.showNotify();
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the level to go on", () -> !Game.paused);
        assertEquals(-1, Game.savedTrack);
        assertFalse(GameSupport.isMusicPlaying());
        GameDriver.frames(2);
        assertEquals(2, Stage.instance.mode);
    }
}
