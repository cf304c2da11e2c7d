/*
 * Clears two levels in a row from one shared start and checks what each end pays and where it
 * leads. clearLevel loops until the stage counts no targets, each time touching the first live
 * target found with the player whose side that target accepts. The first clear pays a time bonus
 * and a fixed 300, then goes on to level 1. The second ends in mode 5, with the score placed among
 * the best three and the saved level cleared.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The end of a level that is cleared. */
public class LevelClearTest {
    @BeforeClass
    public static void start() {
        GameDriver.startToMenu();
    }

    /** Bursts every target of the running level with a player of its colour. */
    static void clearLevel() {
        GameDriver.waitPlaying();
        while (Stage.instance.targets > 0) {
            AnimatedSprite target = null;
            for (int id : new int[] {10, 12, 13, 14}) {
                if (target == null) {
                    target = GameDriver.sprite(id);
                }
            }
            Player player = GameDriver.orbiter();
            // A required mode of 2 takes either player; any other value must equal the player's
            // side, so the partner is used when the orbiter's side differs.
            if (target.requiredMode != 2 && player.side != target.requiredMode) {
                player = player.partner;
            }
            GameDriver.touch(target, player);
        }
    }

    @Test(timeout = 90000)
    public void aClearedLevelPaysItsTimeAndLivesThenTheLastShowsTheEndAndTheBestScores() {
        // With 100000, 50 and 10 as the best three, a final score between the first two takes
        // second place and 10 falls off.
        GameData.counters = new int[] {100000, 50, 10};
        GameDriver.choose(0);
        GameDriver.waitPlaying();
        synchronized (Game.canvas) {
            Stage.instance.timeLeft = Stage.fullTime / 20;
        }
        clearLevel();
        int score = Stage.instance.score;
        GameDriver.waitMode(3);
        GameDriver.waitFor("the time and lives paid", () -> Stage.instance.lives == 0 && Stage.instance.timeLeft == 0);
        synchronized (Game.canvas) {
            // A twentieth of the full time left pays about 300 / 20 = 15, within 2, and bonusScore
            // is a fixed 300; both are added to the score.
            assertEquals(Stage.fullTime / 20 * 300 / Stage.fullTime, Stage.instance.bonus, 2);
            assertEquals(300, Stage.instance.bonusScore);
            assertEquals(score + Stage.instance.bonus + 300, Stage.instance.score);
        }
        GameDriver.waitMode(1);
        assertEquals(1, Stage.instance.level);
        GameDriver.waitPlaying();
        assertEquals(5200, Player.angularSpeed);
        assertEquals(12, TileMap.getInstance().getCols());
        synchronized (Game.canvas) {
            Stage.instance.timeLeft = 1000;
            Stage.instance.lives = 1;
        }
        clearLevel();
        GameDriver.waitMode(5);
        assertArrayEquals(new int[] {100000, Stage.instance.score, 50}, GameData.counters);
        assertEquals(-1, Stage.instance.savedLevel);
        GameDriver.fire();
        assertEquals(3, Game.screenState);
        // Fire within the first second must leave the end screen up; only a later fire returns to
        // the menu.
        GameDriver.waitFor("a second on the end screen", () -> Game.now > Stage.instance.stateStartTime + 1000);
        GameDriver.fire();
        GameDriver.waitMenu();
        assertEquals(0, Game.menuMode);
        assertEquals(null, Game.canvas.helpItems[1]);
    }
}
