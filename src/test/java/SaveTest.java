/*
 * Saves settings, three high scores and a left game, then checks that a fresh Stage reads them
 * back, that a store holding a single 14-byte zero record yields default values with nothing to
 * continue, and that deleting the save gives the same defaults.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
    /** What a restart reads: a new canvas, whose constructor loads the save. */
    static Stage restart() {
        // Overwrites the loaded fields with values no save here holds, so each later assertion
        // proves the constructor loaded the value rather than it surviving from before.
        GameData.language = 4;
        GameData.soundLevel = 0;
        GameData.counters[0] = GameData.counters[1] = GameData.counters[2] = 7;
        return new Stage(Game.midlet);
    }

    @Test(timeout = 60000)
    public void settingsScoresAndTheLeftGameSurviveARestartAndABadRecordResetsThem() throws Exception {
        GameDriver.startToMenu();
        Game.canvas.pauseGame();
        GameData.language = 3;
        GameData.soundLevel = 1;
        // Scores go in out of order; the check after the restart expects them sorted highest
        // first.
        Game.insertHighScore(900);
        Game.insertHighScore(20);
        Game.insertHighScore(500);
        Stage.instance.savedLevel = 1;
        Stage.instance.savedScore = 450;
        assertTrue(GameSupport.saveGame());

        Stage stage = restart();
        assertEquals(3, GameData.language);
        assertEquals(1, GameData.soundLevel);
        assertArrayEquals(new int[] {900, 500, 20}, GameData.counters);
        assertEquals(1, stage.savedLevel);
        assertEquals(450, stage.savedScore);
        assertTrue(stage.canContinue());

        // Deleting first and reopening with create leaves the 14 zero bytes as the store's only
        // record.
        RecordStore.deleteRecordStore("GameTest");
        RecordStore store = RecordStore.openRecordStore("GameTest", true);
        store.addRecord(new byte[14], 0, 14);
        store.closeRecordStore();
        stage = restart();
        assertArrayEquals(new int[] {0, 0, 0}, GameData.counters);
        assertEquals(2, GameData.soundLevel);
        assertEquals(0, GameData.language);
        assertFalse(stage.canContinue());

        assertTrue(GameSupport.deleteSave());
        stage = restart();
        assertArrayEquals(new int[] {0, 0, 0}, GameData.counters);
        assertEquals(2, GameData.soundLevel);
        assertFalse(stage.canContinue());
    }
}
