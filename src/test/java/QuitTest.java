/*
 * Checks that Quit on the main menu asks a question first and that the right soft key cancels it.
 * Fire then reopens it from the still-selected Quit, and a second fire confirms, destroying the
 * MIDlet and stopping the game thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitTest {
    @Test(timeout = 60000)
    public void quitAsksFirstAndFireEndsTheMidlet() {
        GameDriver.startToMenu();
        GameDriver.choose(5);
        assertEquals(1, Game.canvas.subState);
        assertEquals("Do you want to quit?", ScrollText.textLines[0]);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, Game.canvas.subState);
        assertFalse(I_Midlet.destroyed);
        GameDriver.fire();
        assertEquals(1, Game.canvas.subState);
        GameDriver.fire();
        GameDriver.waitFor("the end of the MIDlet", () -> I_Midlet.destroyed && Game.canvas.gameThread == null);
        assertTrue(I_Midlet.destroyed);
    }
}
