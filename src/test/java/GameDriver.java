import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Test helper: runs I_Midlet in MicroEmulator's headless host inside the test's JVM and plays it
 * through Game's own key handlers. Each test class runs in a JVM of its own (see pom.xml).
 */
final class GameDriver {
    /**
     * These key codes go straight to keyPressed. Game actions go through code() instead.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static void start(String locale) {
        System.setProperty("microedition.locale", locale);
        // The record store is kept in memory, so each test JVM starts with no saved record.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "I_Midlet"});
        // Tests read both fields at once, so the wait lasts until both exist.
        waitFor("the canvas", () -> Game.canvas != null && Stage.instance != null);
    }

    /** Starts the game and skips the title steps with a key each, up to the main menu. */
    static void startToMenu() {
        start("en");
        // Keys are sent only once starting is over.
        waitFor("the title", () -> Game.screenState == 1 && !Game.canvas.starting);
        while (Game.screenState == 1) {
            press(Canvas.KEY_NUM5);
        }
        waitMenu();
    }

    static void waitMenu() {
        waitFor("the menu", () -> {
            // The three fields are read under the lock, so they come from the same moment between
            // updates.
            synchronized (Game.canvas) {
                return Game.screenState == 2 && Game.canvas.busy == 0 && Game.canvas.mainItems != null;
            }
        });
    }

    static int code(int gameAction) {
        return Game.canvas.getKeyCode(gameAction);
    }

    /**
     * Presses and releases a key early in the pause between two frames, since the game clears the
     * presses just after each update, then lets two frames pass so that the game has read it.
     */
    static void press(int keyCode) {
        final long frame = Game.lastFrameTime;
        // A null gameThread ends the wait too, so a press after the MIDlet has ended does not run
        // into the time limit.
        waitFor("a new frame", () -> Game.lastFrameTime != frame || Game.canvas.gameThread == null);
        // The 8 ms puts the press well before the next update clears it.
        sleep(8);
        Game.canvas.keyPressed(keyCode);
        Game.canvas.keyReleased(keyCode);
        frames(2);
    }

    static void fire() {
        press(code(Canvas.FIRE));
    }

    static void down(int times) {
        for (int i = 0; i < times; i++) {
            press(code(Canvas.DOWN));
        }
    }

    /** Waits until the game thread has run at least n more whole frames. */
    static void frames(int n) {
        // The loop runs n+1 times because the first change of Game.now may end a frame that was
        // already under way. For example, frames(2) waits for three changes.
        for (int i = 0; i <= n; i++) {
            final int t = Game.now;
            // Pause, failure or the end of the thread stop the clock, and waiting on them keeps
            // the wait from running into the time limit.
            waitFor("a frame", () -> Game.now != t || Game.paused || Game.failed || Game.canvas.gameThread == null);
        }
    }

    /** Moves the cursor of the main menu onto an item and chooses it. */
    static void choose(int item) {
        // The cursor is set directly rather than moved with keys.
        ScrollText.scrollToItem(item);
        fire();
    }

    /** Plays from the menu: Play, the loading screen, the level intro, until the level runs. */
    static void play() {
        choose(0);
        waitPlaying();
    }

    static void waitPlaying() {
        waitFor("a running level", () -> {
            synchronized (Game.canvas) {
                // Mode 2 with nextMode 0 means the level is running and no mode change is pending.
                return Game.screenState == 3 && Game.canvas.busy == 0 && Stage.instance.mode == 2 && Stage.instance.nextMode == 0;
            }
        });
    }

    /** Waits until the level has entered a mode and run its set-up. */
    static void waitMode(int mode) {
        waitFor("mode " + mode, () -> {
            synchronized (Game.canvas) {
                return Stage.instance.mode == mode && !Stage.instance.changeMode;
            }
        });
    }

    static AnimatedSprite sprite(int typeId) {
        synchronized (Game.canvas) {
            // The bound is inclusive, so index activeCount is searched too.
            for (int i = 0; i <= Stage.instance.activeCount; i++) {
                Sprite s = Stage.instance.activeObjects[i];
                // Sprites with no lives left still sit in the list while they burst, and they are
                // skipped.
                if (s instanceof AnimatedSprite && ((AnimatedSprite) s).typeId == typeId && ((AnimatedSprite) s).lives > 0) {
                    return (AnimatedSprite) s;
                }
            }
        }
        return null;
    }

    static Bonus bonus(int bonusType) {
        synchronized (Game.canvas) {
            for (int i = 0; i <= Stage.instance.activeCount; i++) {
                Sprite s = Stage.instance.activeObjects[i];
                if (s instanceof Bonus && ((Bonus) s).bonusType == bonusType) {
                    return (Bonus) s;
                }
            }
        }
        return null;
    }

    /**
     * Puts a sprite just beside a player's centre, between two updates, lets the game run its
     * collisions, then puts the sprite back where it stood.
     */
    static void touch(Sprite s, Player p) {
        int x = s.posX;
        int y = s.posY;
        synchronized (Game.canvas) {
            // The offset of 30000 is in posX units and puts the sprite within reach of the
            // player's centre.
            s.setPosition(p.posX + 30000, p.posY);
        }
        // Two frames let the collision run before the sprite is moved back.
        frames(2);
        synchronized (Game.canvas) {
            s.setPosition(x, y);
        }
    }

    static Player orbiter() {
        return ((Player) Stage.instance.activePlayer).partner;
    }

    static Player player(int side) {
        Player p = (Player) Stage.instance.activePlayer;
        return p.side == side ? p : p.partner;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition c) {
        // The 20 s limit is under every test's timeout, so this message is what explains a hang.
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " in state " + Game.screenState + "/" + Game.canvas.subState
                        + " menu " + Game.menuMode + " mode " + (Stage.instance == null ? -1 : Stage.instance.mode)
                        + (Game.failed ? ": " + Game.errorMessage : ""));
            }
            sleep(5);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
