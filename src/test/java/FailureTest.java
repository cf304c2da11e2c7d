/*
 * Drives a running level into an exception and checks the failure screen that follows. The error
 * text is kept in Game.errorMessage and the game clock stops. The MIDlet is destroyed, with its
 * game thread cleared, only once a key is pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FailureTest {
    @Test(timeout = 60000)
    public void anExceptionInAnUpdateShowsItsTextThenAnyKeyEndsTheMidlet() {
        GameDriver.startToMenu();
        GameDriver.play();
        // a target with more lives than its frame sets fails when its frames are chosen
        GameDriver.sprite(10).lives = 5;
        GameDriver.waitFor("the failure", () -> Game.failed);
        assertEquals("java.lang.RuntimeException: error when accessing images data for lifeAnimNum =  4 / 1", Game.errorMessage);
        // An unchanged now after 100 ms shows that no frame runs after the failure.
        int now = Game.now;
        GameDriver.sleep(100);
        assertEquals(now, Game.now);
        assertFalse(I_Midlet.destroyed);
        GameDriver.press(Canvas.KEY_POUND);
        GameDriver.waitFor("the end of the MIDlet", () -> I_Midlet.destroyed);
        assertTrue(Game.canvas.gameThread == null);
    }
}
