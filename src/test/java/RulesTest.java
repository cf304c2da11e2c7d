/*
 * Checks the game's rules one at a time. It calls the static helpers and builds players, sprites
 * and maps directly, all against one started game. Tests that borrow the stage's active player and
 * scene mode, Player.angularSpeed or a shipped level put them back before finishing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, checked on a started game whose loop is held by a pause. */
public class RulesTest {
    @BeforeClass
    public static void start() {
        GameDriver.startToMenu();
        Game.canvas.pauseGame();
        GameDriver.sleep(50);
    }

    @Test
    public void theStateStackKeepsEightAndAnEmptyPopKeepsTheState() {
        // Ten pushes from state 1 leave only eight on the stack; eight pops lead back to state 1,
        // and a ninth pop fails without changing the state.
        Game.stackSize = 0;
        Game.nextState = 1;
        for (int i = 2; i <= 11; i++) {
            Game.pushState((byte) i);
        }
        assertEquals(8, Game.stackSize);
        assertEquals(11, Game.nextState);
        for (int i = 0; i < 8; i++) {
            assertTrue(Game.popState());
        }
        assertEquals(1, Game.nextState);
        assertFalse(Game.popState());
        assertEquals(1, Game.nextState);
    }

    @Test
    public void aScoreEnteringTheBestThreePushesTheOthersDown() {
        GameData.counters = new int[] {500, 300, 100};
        // A score equal to an entry goes below it, so 100 is pushed out; 50 is below all three and
        // changes nothing; 600 takes first place and shifts the others down.
        Game.insertHighScore(300);
        assertArrayEquals(new int[] {500, 300, 300}, GameData.counters);
        Game.insertHighScore(50);
        assertArrayEquals(new int[] {500, 300, 300}, GameData.counters);
        Game.insertHighScore(600);
        assertArrayEquals(new int[] {600, 500, 300}, GameData.counters);
    }

    @Test
    public void keysMapToTheirFlagsAndALocaleMatchesByPrefix() {
        assertEquals(32, Game.canvas.keyToFlag(GameDriver.SOFT_LEFT));
        assertEquals(64, Game.canvas.keyToFlag(GameDriver.SOFT_RIGHT));
        assertEquals(128, Game.canvas.keyToFlag(Canvas.KEY_STAR));
        assertEquals(16384, Game.canvas.keyToFlag(Canvas.KEY_NUM5));
        assertEquals(2, Game.canvas.keyToFlag(GameDriver.code(Canvas.DOWN)));
        // it-IT is matched through its prefix and picks language 3; the one-letter locale e
        // matches nothing and keeps language 3.
        System.setProperty("microedition.locale", "it-IT");
        assertTrue(Game.matchesLocale());
        assertEquals(3, GameData.language);
        System.setProperty("microedition.locale", "e");
        assertFalse(Game.matchesLocale());
        assertEquals(3, GameData.language);
    }

    @Test
    public void textBreaksAtEqualsSignsAndWithinItsWidth() {
        // Each equals sign ends a line, so two in a row give an empty line between a and b.
        assertArrayEquals(new String[] {"a", "", "b"}, ScrollText.wrapText("a==b", 176, GameData.baseFont));
        // Every wrapped line must be narrower than 176 pixels, and joining the lines with single
        // spaces must give back the text, so breaks fall only on spaces.
        String[] lines = ScrollText.wrapText(GameData.instructions[0], 176, GameData.baseFont);
        assertTrue(lines.length > 1);
        StringBuilder all = new StringBuilder();
        for (String line : lines) {
            assertTrue(line, GameData.baseFont.stringWidth(line) < 176);
            all.append(all.length() == 0 ? "" : " ").append(line);
        }
        assertEquals(GameData.instructions[0], all.toString());
    }

    @Test
    public void theSelectionSkipsAbsentItemsAndWrapsOnlyInARow() {
        String[] items = {"a", null, "c", null};
        Game.showMenu(items, 0);
        ScrollText.scrollToItem(0);
        // DOWN, flag 2, from a skips the absent item to c; a second DOWN at c stays there.
        assertEquals(-1, ScrollText.moveSelection(2, 20));
        assertEquals(2, ScrollText.selectedIndex);
        ScrollText.moveSelection(2, 20);
        assertEquals(2, ScrollText.selectedIndex);
        assertEquals(0, ScrollText.moveSelection(1 | 16, 20));
        // Once itemsFlags is 2, flags 4 and 32 return 2, and flag 8 moves the selection from c
        // back to a.
        ScrollText.itemsFlags = 2;
        assertEquals(2, ScrollText.moveSelection(4 | 32, 20));
        ScrollText.moveSelection(8, 20);
        assertEquals(0, ScrollText.selectedIndex);
    }

    @Test
    public void aSelectionOutOfViewScrollsJustIntoViewFromAScrolledList() {
        String[] items = new String[30];
        java.util.Arrays.fill(items, "a");
        Game.showMenu(items, 0);
        // Scrolling to the last item gives a negative offset; from a list already scrolled by one
        // item line, the same call must reach exactly that offset.
        ScrollText.scrollToItem(29);
        int bottom = ScrollText.itemsScroll;
        assertTrue(bottom < 0);
        ScrollText.scrollToItem(0);
        assertEquals(0, ScrollText.itemsScroll);
        ScrollText.itemsScroll = -ScrollText.getItemLineHeight();
        ScrollText.scrollToItem(29);
        assertEquals(bottom, ScrollText.itemsScroll);
    }

    @Test
    public void theTurnTableAndTheWavesStayInTheirRanges() {
        // Angles are in hundred-thousandths of a turn, 25000 being a quarter; cos and sin are
        // scaled to 1000, and a negative angle gives the same as its positive equal.
        assertEquals(1000, Player.cos(0));
        assertEquals(0, Player.cos(25000));
        assertEquals(-1000, Player.cos(50000));
        assertEquals(Player.cos(75000), Player.cos(-25000));
        assertEquals(1000, Player.sin(25000));
        // pingPong(t, 1000, 0, 100) climbs from 0 at t 0 to 100 at 500 and is at 50 at 1750, on
        // the way down of its second wave.
        assertEquals(0, Game.pingPong(0, 1000, 0, 100));
        assertEquals(100, Game.pingPong(500, 1000, 0, 100));
        assertEquals(50, Game.pingPong(1750, 1000, 0, 100));
        // With 0 as the second argument interpolate gives the low end; with 2000, sampling four
        // seconds every 10 ms must reach exactly 150000 and 250000.
        assertEquals(150000, Stage.interpolate(123, 0, 150000, 250000));
        int low = Integer.MAX_VALUE;
        int high = Integer.MIN_VALUE;
        for (int t = 0; t < 4000; t += 10) {
            int v = Stage.interpolate(t, 2000, 150000, 250000);
            low = Math.min(low, v);
            high = Math.max(high, v);
        }
        assertEquals(150000, low);
        assertEquals(250000, high);
    }

    @Test
    public void aSolidSpriteIsHitByACentreAndOthersByDistance() {
        AnimatedSprite wall = new AnimatedSprite();
        // Type 11 is hit by a centre: at 100000 units along x there is no hit, at 99999 there is,
        // and deltaY stays 0.
        wall.configure(11);
        wall.setPosition(0, 0);
        Player p = new Player(1);
        p.setPosition(100000, 0);
        assertFalse(p.collidesWith(wall));
        p.setPosition(99999, 0);
        wall.advance(0, 20);
        assertTrue(p.collidesWith(wall));
        assertEquals(0, p.deltaY);
        AnimatedSprite target = new AnimatedSprite();
        // Type 10 is hit by distance: 100000 on both axes, about 141400 away, misses, while 90000
        // on both, about 127300 away, hits.
        target.configure(10);
        target.setPosition(0, 0);
        target.advance(0, 20);
        p.setPosition(100000, 100000);
        assertFalse(p.collidesWith(target));
        p.setPosition(90000, 90000);
        assertTrue(p.collidesWith(target));
    }

    /**
     * Builds an active side-0 player at the origin whose side-1 partner points back at it.
     */
    private static Player pivot() {
        Player pivot = new Player(0);
        pivot.partner = new Player(1);
        pivot.partner.partner = pivot;
        pivot.active = true;
        pivot.setPosition(0, 0);
        return pivot;
    }

    private static AnimatedSprite wall(int x, int y) {
        AnimatedSprite wall = new AnimatedSprite();
        wall.configure(11);
        wall.advance(0, 20);
        wall.setPosition(x, y);
        return wall;
    }

    @Test
    public void aPairMeetingAWallCentreOnCentreOrAcrossAFullTurnGetsOut() {
        Player pivot = pivot();
        AnimatedSprite wall = wall(0, 0);
        assertTrue(pivot.collidesWith(wall));
        pivot.onCollide(wall, 0, 20);

        int speed = Player.angularSpeed;
        // A rotation of 99990 in one step, nearly a full turn of 100000, then a speed of 100 for
        // the orbiter's collision; the saved speed is restored before the final checks.
        Player.angularSpeed = 99990;
        pivot.rotate(100, false);
        Player.angularSpeed = 100;
        Player orbiter = pivot.partner;
        orbiter.updatePosition();
        wall = wall(200000, -97000);
        assertTrue(orbiter.collidesWith(wall));
        Player.clockwise = false;
        orbiter.onCollide(wall, 0, 100);
        Player.angularSpeed = speed;
        // Turning counter-clockwise, the orbiter must leave the wall with posY above 0.
        assertFalse(orbiter.collidesWith(wall));
        assertTrue(orbiter.posY > 0);
    }

    @Test
    public void anAnimationWhoseCycleEndsOnADrawStepEndsItsCycle() {
        Player p = pivot();
        // Ten draws with a step of 32 add up to exactly the one frame's 320, after which its
        // duration is expected to read 1000.
        p.setFrames(new int[] {75}, new int[] {320}, true);
        Graphics g = Image.createImage(176, 220).getGraphics();
        for (int i = 0; i < 10; i++) {
            p.draw(g, 0, 32);
        }
        assertEquals(1000, p.frameDurations[0]);
    }

    @Test
    public void theMapPaintsAllColumnsWhenTheCameraIsFarRight() throws Exception {
        // A blank level is put in place only while loadLevel reads it, and the shipped level is
        // restored at once.
        TileMap map = TileMap.getInstance() != null ? TileMap.getInstance() : new TileMap();
        byte[][] level = TileMap.levels[0];
        TileMap.levels[0] = new byte[3][40];
        map.loadLevel(0);
        TileMap.levels[0] = level;
        Stage stage = Stage.instance;
        Sprite previous = stage.activePlayer;
        int mode = stage.sceneMode;
        stage.activePlayer = pivot();
        // 35 tiles of 270000 units to the right put the camera far right, with camCol past 20; the
        // stage's player and scene mode are restored after drawing.
        stage.activePlayer.setPosition(35 * 270000, 405000);
        stage.sceneMode = Game.NONE;
        stage.updateCamera();
        GameSupport.loadImage(TileMap.tileImageIds[0]);
        map.draw(Image.createImage(176, 220).getGraphics());
        stage.activePlayer = previous;
        stage.sceneMode = mode;
        assertTrue(map.camCol > 20);
        int[] pixel = new int[1];
        // The centre of the first tile on screen must have the top-left colour of tile image 0.
        map.frameBuffer.getRGB(pixel, 0, 1, TileMap.tileW / 2, TileMap.tileH / 2, 1, 1);
        int[] tile = new int[1];
        Image.createImage("/" + GameData.resourceNames[TileMap.tileImageIds[0]]).getRGB(tile, 0, 1, 0, 0, 1, 1);
        assertEquals(tile[0], pixel[0]);
    }

    @Test
    public void theMapStopsThePairOnWallsAndOutsideAndCountsTilesDownward() {
        TileMap map = TileMap.getInstance() != null ? TileMap.getInstance() : new TileMap();
        map.loadLevel(0);
        // pixelToCol gives -1 left of the map and 0 up to 269999, so a tile spans 270000 units; a
        // tile left of the map reads 7.
        assertEquals(-1, map.pixelToCol(-1));
        assertEquals(0, map.pixelToCol(269999));
        assertEquals(7, map.getTile(-1, 0));
        assertEquals(0, map.getTile(0, 0));
        assertEquals(2, map.getTile(3, 3));
        Player p = new Player(0);
        p.setPosition(3 * 270000 + 135000, 3 * 270000 + 135000);
        // findWallTile is expected to give -1 at the centre of cell 3, 3, 0 with the player in the
        // first column, and 7 outside the map.
        assertEquals(-1, map.findWallTile(p));
        p.setPosition(135000, 3 * 270000 + 135000);
        assertEquals(0, map.findWallTile(p));
        p.setPosition(-300000, 300000);
        assertEquals(7, map.findWallTile(p));
    }

    @Test
    public void timeBonusesStopAtTheFullTimeAndUnknownActorsAreRefused() {
        // 25000 plus the bonus stops at the full time of 30000.
        Stage.fullTime = 30000;
        Stage.instance.timeLeft = 25000;
        Stage.instance.addTime();
        assertEquals(30000, Stage.instance.timeLeft);
        try {
            // An unknown actor id is refused with a RuntimeException that names it.
            Stage.instance.createActor(42);
            fail();
        } catch (RuntimeException e) {
            assertEquals("no type actor '42' defined", e.getMessage());
        }
    }
}
