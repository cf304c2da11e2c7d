/*
 * Checks the leave prompt in a running level. The right soft key opens it, and the level clock
 * holds while it shows. A second right soft key closes it and lets time run again. Confirming with
 * fire returns to the menu at a cost of 300 points. The record then holds level 0 at offset 15 and
 * the reduced score at offset 19.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PromptTest {
    @Test(timeout = 60000)
    public void theRightSoftKeyAsksToLeaveAndFireSavesTheLevelAndScore() throws Exception {
        GameDriver.startToMenu();
        GameDriver.play();
        // The first tap starts the clock, so the prompt's hold on time can be measured.
        GameDriver.press(Canvas.KEY_NUM5);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(1, Game.canvas.subState);
        String text = String.join(" ", ScrollText.textLines);
        assertTrue(text, text.startsWith("Do you want to go back to the menu?"));
        assertTrue(text, text.contains("will cost you 300 points."));
        GameDriver.frames(3);
        long timeLeft = Stage.instance.timeLeft;
        GameDriver.frames(3);
        assertEquals(timeLeft, Stage.instance.timeLeft);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, Game.canvas.subState);
        GameDriver.frames(3);
        assertTrue(Stage.instance.timeLeft < timeLeft);
        int score = Stage.instance.score;
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.fire();
        GameDriver.waitMenu();
        assertEquals(score - 300, Stage.instance.score);
        byte[] record = MenuTest.savedRecord();
        assertEquals(0, Game.readInt(record, 15));
        assertEquals(score - 300, Game.readInt(record, 19));
        assertTrue(Stage.instance.canContinue());
    }
}
