/*
 * Starts with no save and a locale that matches no language, and checks that the language list
 * comes before the main menu and that back cannot leave it. Picking the second entry turns the
 * flag off and rebuilds the main menu in that language. It also saves the language index as the
 * first byte of the record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstStartTest {
    @Test(timeout = 60000)
    public void withNoSaveAndAnUnknownLocaleTheLanguageListComesFirst() throws Exception {
        GameDriver.start("xx-YY");
        assertTrue(GameData.chooseLanguage);
        GameDriver.waitFor("the title", () -> !Game.canvas.starting);
        while (Game.screenState == 1) {
            GameDriver.press(GameDriver.SOFT_LEFT);
        }
        GameDriver.waitMenu();
        assertEquals(4, Game.menuMode);
        assertArrayEquals(GameData.languageNames, ScrollText.items);
        // back is refused until a language is picked
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(4, Game.menuMode);
        GameDriver.down(1);
        GameDriver.fire();
        assertFalse(GameData.chooseLanguage);
        assertEquals(0, Game.menuMode);
        assertEquals("Jouer", ScrollText.items[0]);
        assertEquals(1, MenuTest.savedRecord()[0]);
    }
}
