/*
 * Exercises the main menu from one shared start, each test relying on the one before it to have
 * returned to the menu. It covers key moves and the Scores page, the sound levels and what they do
 * to the music, the language list, and the help and credits screens. Settings that change are
 * checked in the saved record as well as in GameData.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu and what it opens; each test starts and ends on the main menu. */
public class MenuTest {
    @BeforeClass
    public static void start() {
        GameDriver.startToMenu();
    }

    /**
     * Guards the shared start: a test that ended off the main menu or inside a sub-screen fails
     * here instead of misleading the next one.
     */
    @Before
    public void onTheMainMenu() {
        GameDriver.waitMenu();
        assertEquals(0, Game.canvas.subState);
        assertEquals(0, Game.menuMode);
    }

    /**
     * Reads record 1 of the GameTest store, where the tests find the language index in byte 0 and
     * the sound level in byte 1. The store must already exist, since it is opened without creating
     * it.
     */
    static byte[] savedRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("GameTest", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    @Test(timeout = 60000)
    public void keysMoveThroughTheMenuAndScoresShowsTheThreeBest() {
        GameData.counters = new int[] {500, 300, 100};
        ScrollText.scrollToItem(0);
        GameDriver.press(GameDriver.code(Canvas.UP));
        assertEquals(0, ScrollText.selectedIndex);
        GameDriver.down(2);
        assertEquals(2, ScrollText.selectedIndex);
        GameDriver.press(GameDriver.code(Canvas.UP));
        assertEquals(1, ScrollText.selectedIndex);
        // the right soft key jumps to the last item, Quit, and does not leave the menu
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(5, ScrollText.selectedIndex);
        // Four presses from Quit at index 5 land on Scores at index 1.
        GameDriver.press(GameDriver.code(Canvas.UP));
        GameDriver.press(GameDriver.code(Canvas.UP));
        GameDriver.press(GameDriver.code(Canvas.UP));
        GameDriver.press(GameDriver.code(Canvas.UP));
        assertEquals(1, ScrollText.selectedIndex);
        GameDriver.fire();
        assertEquals(2, Game.canvas.subState);
        // The Scores page lists the three counters set above, best first, under a title and a
        // blank line.
        assertEquals(Arrays.asList("Scores", "", "1st  500", "2nd  300", "3rd  100"), Arrays.asList(ScrollText.textLines));
        GameDriver.fire();
        assertEquals(0, Game.canvas.subState);
    }

    @Test(timeout = 60000)
    public void soundLevelIsSavedAndOffStopsTheMusic() throws Exception {
        // The sound level at start-up is 2, with the menu music playing.
        assertEquals(2, GameData.soundLevel);
        assertTrue(GameSupport.isMusicPlaying());
        GameDriver.choose(2);
        assertEquals(1, Game.menuMode);
        // Fire on the first options item opens the sound list with the current level, 2, selected;
        // two UPs then move to 0.
        GameDriver.fire();
        assertEquals(2, Game.menuMode);
        assertEquals(2, ScrollText.selectedIndex);
        GameDriver.press(GameDriver.code(Canvas.UP));
        GameDriver.press(GameDriver.code(Canvas.UP));
        GameDriver.fire();
        assertEquals(0, GameData.soundLevel);
        // The change is written to the store at once, not only kept in GameData.
        assertEquals(0, savedRecord()[1]);
        assertFalse(GameSupport.isMusicPlaying());
        assertFalse(Game.musicOn);
        assertEquals(1, Game.menuMode);
        // Low restarts the menu music, and the back key leaves the level list unchanged
        GameDriver.fire();
        GameDriver.down(1);
        GameDriver.fire();
        assertEquals(1, GameData.soundLevel);
        assertEquals(1, savedRecord()[1]);
        assertTrue(GameSupport.isMusicPlaying());
        assertEquals(79, Game.savedTrack);
        GameDriver.fire();
        GameDriver.down(1);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(1, GameData.soundLevel);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, Game.menuMode);
    }

    @Test(timeout = 60000)
    public void languageRebuildsTheMenusAndIsSaved() throws Exception {
        // Options item 2, reached with one DOWN, opens the language list.
        GameDriver.choose(2);
        GameDriver.down(1);
        assertEquals(2, ScrollText.selectedIndex);
        GameDriver.fire();
        assertEquals(4, Game.menuMode);
        assertArrayEquals(GameData.languageNames, ScrollText.items);
        GameDriver.down(2);
        // Two DOWNs from index 0 select language 2; the menus are rebuilt in it and the index is
        // saved.
        GameDriver.fire();
        assertEquals(2, GameData.language);
        assertEquals(2, savedRecord()[0]);
        assertEquals(1, Game.menuMode);
        assertEquals("Sprache", ScrollText.items[2]);
        assertEquals("Spielen", Game.canvas.mainItems[0]);
        GameDriver.fire();
        // Fire reopens the languages, and two UPs are expected to return to index 0, the first
        // language, whose main menu shows Play.
        GameDriver.press(GameDriver.code(Canvas.UP));
        GameDriver.press(GameDriver.code(Canvas.UP));
        GameDriver.fire();
        assertEquals(0, GameData.language);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals("Play", ScrollText.items[0]);
    }

    @Test(timeout = 60000)
    public void helpAndCreditsScrollAndGoBack() {
        GameDriver.choose(3);
        assertEquals(2, Game.canvas.subState);
        assertTrue(ScrollText.textLines[0].startsWith("Press any key"));
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(0, Game.canvas.subState);
        GameDriver.choose(4);
        GameDriver.waitFor("the credits", () -> Game.screenState == 5 && Game.canvas.busy == 0);
        assertEquals(0, ScrollText.textScroll);
        GameDriver.down(2);
        // Each DOWN scrolls the credits up by one text line height, and each UP scrolls them back
        // by one.
        assertEquals(-2 * ScrollText.getLineHeight(), ScrollText.textScroll);
        GameDriver.press(GameDriver.code(Canvas.UP));
        assertEquals(-ScrollText.getLineHeight(), ScrollText.textScroll);
        GameDriver.fire();
        GameDriver.waitMenu();
        // Leaving the credits clears the text lines.
        assertNull(ScrollText.textLines);
    }
}
