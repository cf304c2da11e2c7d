/*
 * Checks the choice that Play offers once a game is saved. After a level is left, the main menu's
 * first item opens a list with a new game and the saved game, and the saved one is preselected.
 * Resuming must bring back the level and score set before leaving. Choosing the new game must
 * start from level 0 with no score and the smaller map.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest {
    /**
     * Leaves a running level through the prompt that the right soft key opens and fire confirms.
     */
    static void leave() {
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.fire();
        GameDriver.waitMenu();
    }

    @Test(timeout = 60000)
    public void playWithASavedGameOffersANewOrTheSavedGame() {
        GameDriver.startToMenu();
        GameDriver.play();
        synchronized (Game.canvas) {
            Stage.instance.level = 1;
            Stage.instance.score = 700;
        }
        leave();
        GameDriver.choose(0);
        assertEquals(5, Game.menuMode);
        assertEquals("New game", ScrollText.items[0]);
        assertEquals("Saved game", ScrollText.items[1]);
        assertEquals(1, ScrollText.selectedIndex);
        GameDriver.fire();
        GameDriver.waitPlaying();
        assertEquals(1, Stage.instance.level);
        assertEquals(700, Stage.instance.score);
        assertEquals(12, TileMap.getInstance().getCols());
        leave();
        GameDriver.choose(0);
        GameDriver.press(GameDriver.code(Canvas.UP));
        GameDriver.fire();
        GameDriver.waitPlaying();
        assertEquals(0, Stage.instance.level);
        assertEquals(0, Stage.instance.score);
        assertEquals(10, TileMap.getInstance().getCols());
    }
}
