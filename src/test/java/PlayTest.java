/*
 * Plays the first level through four tests that JUnit runs in name order, a1 to a4, on one level
 * started for the whole class. Each test therefore picks up the stage the previous one left. They
 * cover the intro and its clock, targets, the enemy and bonuses, and the push of a speed stripe.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play: the first level of the shipped game.dat, its actors touched by the pair, in turn. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @BeforeClass
    public static void start() {
        GameDriver.startToMenu();
        GameDriver.choose(0);
        // The loading screen must show its progress bar, and the level intro must hide it.
        GameDriver.waitFor("the loading screen", () -> Game.screenState == 6);
        assertTrue(Game.progressVisible);
        GameDriver.waitFor("the level intro", () -> Game.screenState == 3 && Stage.instance.mode == 1);
        assertFalse(Game.progressVisible);
    }

    /**
     * Paints one frame into an image as if the current level state had begun delay ms ago, by
     * moving stateStartTime back. It returns the colour, alpha masked off, three pixels below the
     * centre, or -1 when the pixel at (2, 2) is not black. So 0 means a black centre, and a
     * positive value means a lit centre inside a black border.
     */
    static int pixel(long delay) {
        Image image = Image.createImage(Game.screenWidth, Game.screenHeight);
        int[] rgb = new int[1];
        synchronized (Game.canvas) {
            Stage.instance.stateStartTime = Game.now - delay;
            Game.canvas.paint(image.getGraphics());
        }
        image.getRGB(rgb, 0, 1, Game.centerX, Game.centerY + 3, 1, 1);
        int centre = rgb[0] & 0xffffff;
        image.getRGB(rgb, 0, 1, 2, 2, 1, 1);
        return (rgb[0] & 0xffffff) == 0 ? centre : -1;
    }

    @Test(timeout = 60000)
    public void a1LevelOpensWithItsLabelThenTheIrisAndTheFirstTapStartsTheClock() {
        // the label on black, then the iris opening on the field, with black round it
        assertEquals(0, pixel(100));
        assertTrue(pixel(2600) > 0);
        GameDriver.waitPlaying();
        assertEquals(0, Stage.instance.level);
        assertEquals(4, Stage.instance.targets);
        assertEquals(3, Stage.instance.lives);
        assertEquals(60000L, Stage.fullTime);
        assertFalse(Stage.instance.drainTime);
        // Before the first key the clock is expected to hold at full time even as frames pass.
        GameDriver.frames(3);
        assertEquals(Stage.fullTime, Stage.instance.timeLeft);
        Sprite pivot = Stage.instance.activePlayer;
        // The first press hands the active role from the pivot to its partner and starts draining
        // the time.
        GameDriver.press(Canvas.KEY_NUM5);
        assertNotSame(pivot, Stage.instance.activePlayer);
        assertSame(((Player) pivot).partner, Stage.instance.activePlayer);
        assertTrue(Stage.instance.drainTime);
        GameDriver.frames(3);
        assertTrue(Stage.instance.timeLeft < Stage.fullTime);
    }

    @Test(timeout = 60000)
    public void a2TargetOfTheRightColourLosesALifeAndAtItsLastCountsDown() {
        GameDriver.waitPlaying();
        AnimatedSprite red = GameDriver.sprite(10);
        int targets = Stage.instance.targets;
        int score = Stage.instance.score;
        // Touched by player 0 the red target drops to one life; player 1 then bursts it, for 10
        // points and one target fewer.
        GameDriver.touch(red, GameDriver.player(0));
        assertEquals(1, red.lives);
        GameDriver.touch(red, GameDriver.player(1));
        assertEquals(0, red.lives);
        assertEquals(targets - 1, Stage.instance.targets);
        assertEquals(score + 10, Stage.instance.score);
        // Waits for the burst target's frozen flag to clear before the next lookup.
        GameDriver.waitFor("the burst target to leave", () -> !red.frozen);
        AnimatedSprite green = GameDriver.sprite(14);
        // A touch by the orbiter leaves green at two lives with the target count and score
        // unchanged.
        GameDriver.touch(green, GameDriver.orbiter());
        assertEquals(2, green.lives);
        assertEquals(targets - 1, Stage.instance.targets);
        assertEquals(score + 10, Stage.instance.score);
    }

    @Test(timeout = 60000)
    public void a3EnemyCostsALifeAndTheBonusesGiveALifeAndTime() {
        GameDriver.waitPlaying();
        int lives = Stage.instance.lives;
        GameDriver.touch(GameDriver.sprite(16), GameDriver.player(1));
        assertEquals(lives - 1, Stage.instance.lives);
        GameDriver.touch(GameDriver.bonus(40), GameDriver.player(1));
        assertEquals(lives, Stage.instance.lives);
        assertEquals(null, GameDriver.bonus(40));
        synchronized (Game.canvas) {
            // From half the full time, 30000 of 60000 ms, bonus 41 must raise the clock above
            // 44000 ms, three quarters less a second of margin for the frames the touch takes.
            Stage.instance.timeLeft = Stage.fullTime / 2;
        }
        GameDriver.touch(GameDriver.bonus(41), GameDriver.player(0));
        assertTrue(Stage.instance.timeLeft > Stage.fullTime * 3 / 4 - 1000);
    }

    @Test(timeout = 60000)
    public void a4SpeedStripePushesThePivot() {
        GameDriver.waitPlaying();
        AnimatedSprite stripe = GameDriver.sprite(31);
        Player pivot = (Player) Stage.instance.activePlayer;
        int x = pivot.posX;
        int y = pivot.posY;
        synchronized (Game.canvas) {
            // With the stripe placed on the pivot, ten frames must push it over 50000 units to the
            // right while it moves less than 20000 vertically.
            stripe.setPosition(x, y);
        }
        GameDriver.frames(10);
        assertTrue(pivot.posX - x > 50000);
        assertTrue(Math.abs(pivot.posY - y) < 20000);
    }
}
