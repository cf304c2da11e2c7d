/*
 * Starts the game in English and walks the title sequence, where the first two steps advance on
 * their own and the next two need a fire press, then checks the menu and its animation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test(timeout = 60000)
    public void startRunsTheTitleStepsAndOpensTheMenu() {
        GameDriver.start("en");
        assertTrue(Game.canvas instanceof Stage);
        GameDriver.waitFor("the second title step", () -> Game.stepIndex == 1);
        GameDriver.waitFor("the third title step by itself", () -> Game.stepIndex == 2);
        GameDriver.fire();
        assertEquals(3, Game.stepIndex);
        GameDriver.fire();
        GameDriver.waitMenu();
        assertEquals("Play", Game.canvas.mainItems[0]);
        // The scroller displays the very array the canvas holds, not a copy.
        assertSame(Game.canvas.mainItems, ScrollText.items);
        // the menu shows the pair, the orbiter spinning round the pivot
        Player orbiter = ((Player) Stage.instance.activePlayer).partner;
        int x = orbiter.posX, y = orbiter.posY;
        GameDriver.frames(5);
        assertTrue(orbiter.posX != x || orbiter.posY != y);
    }
}
