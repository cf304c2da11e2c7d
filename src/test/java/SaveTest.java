import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
    /** What a restart reads: a new canvas, whose constructor loads the save. */
    static Stage restart() {
        GameData.flagsA = 4;
        GameData.flagsB = 0;
        GameData.counters[0] = GameData.counters[1] = GameData.counters[2] = 7;
        return new Stage(Game.midlet);
    }

    @Test(timeout = 60000)
    public void settingsScoresAndTheLeftGameSurviveARestartAndABadRecordResetsThem() throws Exception {
        GameDriver.startToMenu();
        Game.canvas.pauseGame();
        GameData.flagsA = 3;
        GameData.flagsB = 1;
        Game.insertHighScore(900);
        Game.insertHighScore(20);
        Game.insertHighScore(500);
        Stage.instance.savedActor = 1;
        Stage.instance.savedSpeed = 450;
        assertTrue(GameSupport.saveGame());

        Stage stage = restart();
        assertEquals(3, GameData.flagsA);
        assertEquals(1, GameData.flagsB);
        assertArrayEquals(new int[] {900, 500, 20}, GameData.counters);
        assertEquals(1, stage.savedActor);
        assertEquals(450, stage.savedSpeed);
        assertTrue(stage.canContinue());

        RecordStore.deleteRecordStore("GameTest");
        RecordStore store = RecordStore.openRecordStore("GameTest", true);
        store.addRecord(new byte[14], 0, 14);
        store.closeRecordStore();
        stage = restart();
        assertArrayEquals(new int[] {0, 0, 0}, GameData.counters);
        assertEquals(2, GameData.flagsB);
        assertEquals(0, GameData.flagsA);
        assertFalse(stage.canContinue());

        assertTrue(GameSupport.deleteSave());
        stage = restart();
        assertArrayEquals(new int[] {0, 0, 0}, GameData.counters);
        assertEquals(2, GameData.flagsB);
        assertFalse(stage.canContinue());
    }
}
