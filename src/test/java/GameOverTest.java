/*
 * Checks both ways a level is lost. Out of time, the level enters mode 4 and loses 300 points,
 * then starts again at level 0 with full time and three lives. Its four targets come back,
 * although one was burst before. With one life left, a touch by sprite type 16 ends the lives, and
 * the test expects 10 points to be added before the 300 are taken.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The end of a level that is lost when the time or the lives run out. */
public class GameOverTest {
    @Test(timeout = 90000)
    public void whenTheTimeOrTheLivesRunOut300PointsGoAndTheLevelStartsAgain() {
        GameDriver.startToMenu();
        GameDriver.play();
        AnimatedSprite red = GameDriver.sprite(10);
        GameDriver.touch(red, GameDriver.player(1));
        int score = Stage.instance.score;
        assertEquals(3, Stage.instance.targets);
        synchronized (Game.canvas) {
            Stage.instance.timeLeft = 0;
        }
        GameDriver.waitMode(4);
        assertEquals(score - 300, Stage.instance.score);
        GameDriver.waitMode(1);
        GameDriver.waitPlaying();
        assertEquals(0, Stage.instance.level);
        assertEquals(4, Stage.instance.targets);
        assertEquals(Stage.fullTime, Stage.instance.timeLeft);
        assertEquals(3, Stage.instance.lives);
        score = Stage.instance.score;
        Stage.instance.lives = 1;
        GameDriver.touch(GameDriver.sprite(16), GameDriver.player(0));
        GameDriver.waitMode(4);
        assertEquals(0, Stage.instance.lives);
        assertEquals(score + 10 - 300, Stage.instance.score);
    }
}
