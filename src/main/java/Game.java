/*
 * Runs a full-screen MIDP game canvas. A thread started by startThread loops in run: each frame it
 * measures elapsed time, lets updateState drive the current screen (title, menu, loading, play,
 * credits), paints, and waits out at least 20 ms. Screens follow an enter/update/exit cycle: an
 * update method that returns a non-zero state code triggers exitState, and enterState runs on the
 * next frame. A separate stack of small state codes sets which navigation arrows appear. During
 * play, sprites move through pending, active and dead arrays, and a camera follows a target point.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class Game extends GameCanvas implements Runnable, PlayerListener {
	/**
	 * Set by the constructor and shared through static fields; the static advanceProgress reaches
	 * the canvas through canvas.
	 */
	public static I_Midlet midlet;
	public static Game canvas;
	/**
	 * run keeps looping while this is non-null, so stopThread ends the loop, after which run calls
	 * destroyApp.
	 */
	public Thread gameThread;

	/**
	 * TAILLE DE L'ECRAN
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * VUE VIDEO
	 */
	public static int offsetX;
	/**
	 * layoutScreen centres the view in the screen; because it is always passed the full screen
	 * size, these offsets come out as 0.
	 */
	public static int offsetY;
	public static int viewWidth;
	public static int viewHeight;
	public static int centerX;
	public static int centerY;
	public static int halfWidth;
	public static int halfHeight;

	/**
	 * PAUSE LE JEU
	 */
	public static boolean paused;

	/**
	 * TEMPS DU JEU
	 */
	public static long lastFrameTime;
	/**
	 * Frame time in 1024ths of a second, clamped to 1..127 by run; 50 ms gives 50 * 1024 / 1000 =
	 * 51.
	 */
	public static int deltaTime;
	/**
	 * Sum of deltaTime over frames that were neither paused nor failed; passed to sprites as the
	 * clock.
	 */
	public static int now;
	/**
	 * Time spent in the current title step, in deltaTime units; updateTitle resets it at each
	 * step.
	 */
	public static int phaseTime;

	/**
	 * ERREUR IAVA
	 */
	public static boolean failed;
	/**
	 * Holds toString() of the exception caught in run; paint shows it while failed is set.
	 */
	public static String errorMessage;
	public static boolean storeFull;
	public static int storeFullLength;

	/**
	 * ETATS DE L'APPLI
	 */
	public static final byte TITLE = 1;

	/**
	 * In updateState and paint, 1 is the title, 2 the menu, 3 play, 4 an idle state, 5 credits and
	 * 6 loading.
	 */
	public static byte screenState = TITLE;
	/**
	 * Set to 1 when a screen ends, so the next updateState runs enterState for the new
	 * screenState; while it is non-zero, paint draws no screen.
	 */
	public byte busy;
	/**
	 * True until the first updateState, which runs enterTitle; until then paint shows the wait
	 * message.
	 */
	public boolean starting = true;
	public int level;

	/**
	 * BARRE DE PROGRESSION POUR LE CHARGEMENT
	 */
	public static boolean progressVisible;
	/**
	 * progressMax is total - 1, so progress runs from 0 to total - 1 and the bar is full at the
	 * last step.
	 */
	public static int progress;
	public static int progressMax;
	public static int barX;
	public static int barY;
	public static int barWidth;

	/**
	 * Count of non-null option labels, and the index of the last one, both filled by buildMenus.
	 */
	private static int optionCount = 0;
	private static int lastOption = 0;
	public TileMap tileMap = null;

	/**
	 * VARIABLES DE DEFILEMENT
	 */
	public static int moveSpeed = 600;
	/**
	 * Set only through applyState, which run calls whenever nextState changes.
	 */
	public static boolean showLeftArrow;
	public static boolean showRightArrow;

	/**
	 * keysDown holds the keys currently held, keysPressed the keys pressed since the last frame
	 * (run clears it every frame), and keysTapped gathers presses until clearKeys.
	 */
	public static int keysDown;
	public static int keysPressed;
	public static int keysTapped;

	/**
	 * Index into GameData.durations for the title sequence; updateTitle leaves the title once it
	 * reaches 4.
	 */
	public static int stepIndex;

	/**
	 * PILE DES ETATS
	 */
	public static int stackSize;
	/**
	 * Track that run restarts after a pause; -1 means nothing was playing.
	 */
	public static int savedTrack;
	public byte subState;
	/**
	 * Holds up to 8 earlier nextState values pushed by pushState.
	 */
	public static byte[] stateStack = new byte[8];

	public static int visibleCount;
	/**
	 * nextState is the code requested by the screens and activeState the one whose arrows are
	 * shown; run copies one to the other once per frame.
	 */
	public static byte nextState;
	public static byte activeState;

	/**
	 * MUSIQUE
	 */
	public static boolean loopMusic;
	public static boolean musicOn;

	public static Player musicPlayer;

	/**
	 * Built by buildMenus in the current language; subItems holds the language names and is filled
	 * by enterMenu.
	 */
	public String[] mainItems;
	public String[] optionItems;
	public String[] levelItems;
	public String[] subItems;
	public String[] helpItems;

	/**
	 * In updateMenu, 0 is the main list, 1 options, 2 sound levels, 4 languages and 5 the help
	 * items.
	 */
	public static int menuMode = 0;

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		visibleCount = 0;
	}

	/**
	 * Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased, which
	 * fill the key masks.
	 */
	public Game(final I_Midlet midlet) {
		super(false);
		this.setFullScreenMode(true);
		canvas = this;
		this.midlet = midlet;
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		// The view is given the whole screen, so offsets are 0 and the centre is half the screen
		// size.
		layoutScreen(screenWidth, screenHeight);
		// Without a save, an unmatched locale sets chooseLanguage, which makes the menu open on the
		// language list first. Sound level 2 is the third one.
		if (!GameSupport.loadGame()) {
			if (!matchesLocale()) {
				GameData.chooseLanguage = true;
			}
			GameData.soundLevel = 2;
		}
	}

	/**
	 * Pixel shift of the menu background squares; drawMenu advances it by one each frame and wraps
	 * it at a third of the width.
	 */
	private int stripeOffset;

	/**
	 * Each language code is tested as a prefix of microedition.locale; for example, a code "en"
	 * would match "en-US". The first match stores its index in GameData.language and returns
	 * true. A null locale or no match returns false and leaves the language unchanged.
	 */
	public static final boolean matchesLocale() {

		// Starts true and is cleared on the first match; the method returns its negation.
		boolean b = true;
		final String s;
		if ((s = System.getProperty("microedition.locale")) != null) {
			final char[] acharS = s.toCharArray();
			for (int i = 0; i < GameData.languageCodes.length; ++i) {
				final char[] acharL = GameData.languageCodes[i].toCharArray();
				// A locale shorter than the code cannot contain it as a prefix, so the code is
				// skipped.
				if (acharS.length >= acharL.length) {
					int j;
					for (j = 0; j < acharL.length; ++j) {
						if (acharS[j] != acharL[j]) {
							break;
						}
					}
					// j reaches the code length only when no character differed.
					if (j >= acharL.length) {
						b = false;
						GameData.language = (byte) i;
						break;
					}
				}

			}

		}
		if (!b) {
			return true;
		}
		return false;
	}

	/**
	 * The parameters shadow the static screen size, but the offsets read Game.screenWidth and
	 * Game.screenHeight, and "- ... >> 1" halves the difference because shifts bind looser than
	 * minus. For 176x208: half 88x104, offsets 0, centre (88, 104).
	 */
	public final void layoutScreen(final int screenWidth, final int screenHeight) {
		viewWidth = screenWidth;
		viewHeight = screenHeight;
		halfWidth = viewWidth >> 1;
		halfHeight = viewHeight >> 1;
		offsetX = Game.screenWidth - viewWidth >> 1;
		offsetY = Game.screenHeight - viewHeight >> 1;
		centerX = offsetX + halfWidth;
		centerY = offsetY + halfHeight;
		// Must come last, because the bar position uses centerX.
		layoutProgressBar();
	}

	public final void layoutProgressBar() {
		// The bar is 8 px in from each side, 3 px high and ends 2 px above the bottom: on 176x208,
		// barWidth 160, barX 88 - 80 = 8, barY 203.
		barWidth = screenWidth - 16;
		barX = centerX - (barWidth >> 1);
		barY = screenHeight - 3 - 2;
	}

	protected final void sizeChanged(final int screenWidth, final int screenHeight) {
		// The statics are updated first because layoutScreen computes offsets from
		// Game.screenWidth and Game.screenHeight.
		Game.screenWidth = screenWidth;
		Game.screenHeight = screenHeight;
		this.layoutScreen(screenWidth, screenHeight);
	}

	/**
	 * A non-zero current state is saved before being replaced; once 8 are stacked, further saves
	 * are dropped but the new state is still set. Example: nextState 6, pushState(7) stacks 6 and
	 * sets 7.
	 */
	public static final void pushState(final byte b) {
		if (nextState != 0 && stackSize < 8) {
			stateStack[stackSize++] = nextState;
		}
		nextState = b;
	}

	/**
	 * Returns false and leaves nextState unchanged when the stack is empty.
	 */
	public static final boolean popState() {
		if (stackSize > 0) {
			nextState = stateStack[--stackSize];
			return true;
		} else {
			return false;
		}
	}

	public static final void resetArrows() {
		showLeftArrow = false;
		showRightArrow = false;
		activeState = 0;
	}

	/**
	 * 2, 3 and 6 show both arrows, 4 and 5 only the right one, 7 only the left one; other codes
	 * leave the flags as they were, which after resetArrows means both off.
	 */
	public static final void applyState(final byte activeState) {
		switch (activeState) {
			case 2:
			case 3:
			case 6: {
				showLeftArrow = true;
				showRightArrow = true;
				break;
			}
			case 4:
			case 5: {
				showLeftArrow = false;
				showRightArrow = true;
				break;
			}
			case 7: {
				showLeftArrow = true;
				showRightArrow = false;
				break;
			}
		}
		Game.activeState = activeState;
	}

	/**
	 * Runs once per pause: paused is only cleared by run when the player resumes.
	 */
	public final void pauseGame() {
		if (!paused) {
			clearKeys();
			paused = true;
			final boolean b;
			final int n;
			// The track and music flag are read before stopMusic and written back after it, so run
			// has the values it needs to restart the same music.
			if (GameSupport.isMusicPlaying()) {
				n = savedTrack;
				b = musicOn;
				GameSupport.stopMusic();
				savedTrack = n;
				musicOn = b;
			} else {
				// -1 tells run not to restart music on resume.
				savedTrack = -1;
			}
			pushState((byte) 7);
		}
	}

	/**
	 * Only pops the arrow state pushed by pauseGame; the game stays paused until run sees the fire
	 * key or the key with flag 0x20.
	 */
	public final void resumeGame() {
		popState();
		clearKeys();
	}

	public final void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	public final void stopThread() {
		gameThread = null;
	}

	/**
	 * total must be at least 2 for the bar, because paint divides by progressMax.
	 */
	public static final void startProgress(final int total) {
		progressVisible = true;
		progress = 0;
		progressMax = total - 1;
	}

	/**
	 * Stops at progressMax; repaints only the bar rectangle and forces it through serviceRepaints
	 * so the bar updates while loading holds the game thread.
	 */
	public static final void advanceProgress() {
		if (progress < progressMax) {
			++progress;
		}
		canvas.repaint(barX, barY, barWidth, 3);
		canvas.serviceRepaints();
	}

	public static final void hideProgress() {
		progressVisible = false;
	}

	/**
	 * Drawing order is error screen, pause screen or wait message, then the screen for
	 * screenState, the progress bar and the arrows; the error and pause screens return early and
	 * hide the rest.
	 */
	public final void paint(final Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(GameData.baseFont);
		if (failed) {
			GameData.fillScreen(g, 0, 0, 0);
			GameSupport.drawText(g, errorMessage, 0, 0, 255, 255, 255, 0);
			return;
		}
		if (paused) {
			final String s = GameSupport.getText(GameData.pauseLabels);
			GameData.fillScreen(g, 0, 0, 0);
			GameSupport.drawTextCentered(g, s, centerY - GameSupport.getFontHeight(g.getFont()) / 2, 255, 255, 255, 0);
			return;
		}
		if (starting) {
			final String s3 = GameSupport.getText(GameData.waitMessages);
			GameData.fillScreen(g, 0, 255, 255);
			GameSupport.drawTextCentered(g, s3, centerY - GameSupport.getFontHeight(g.getFont()) / 2, 0, 0, 0, 0);
		} else if (busy == 0) {
			switch (screenState) {
				case TITLE: {
					drawTitle(g);
					break;
				}
				case 2: {
					drawMenu(g);
					break;
				}
				case 3: {
					drawState(g);
					break;
				}
				case 5: {
					drawCredits(g);
					break;
				}
			}
		}
		if (progressVisible) {
			g.setColor(4356608);
			g.fillRect(barX, barY, barWidth, 3);
			g.setColor(13442308);
			// The inner fill is inset by 1 px; at progress 3 of progressMax 6 on a 160-px bar its
			// width is 3 * 160 / 6 - 2 = 78, and at progressMax it is 158.
			g.fillRect(barX + 1, barY + 1, progress * barWidth / progressMax - 2, 1);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		if (showLeftArrow) {
			// Both arrows sit 10 px above the top of the bar and use the same image number 52 that
			// enterTitle passes to loadImage.
			GameSupport.drawFrame(g, 52, 3, barY - 9 - 1, 0, 0, 11, 9, 0);
		}
		if (showRightArrow) {
			GameSupport.drawFrame(g, 52, screenWidth - 11 - 3, barY - 9 - 1, 0, 9, 11, 9, 0);
		}
	}

	public void run() {
		while (gameThread != null) {
			final long currentTimeMillis = System.currentTimeMillis();
			final long n = currentTimeMillis - lastFrameTime;
			// Converts milliseconds to 1024ths of a second; the clamp keeps a long stall (for
			// example 1 s, which is 1024) from moving objects by more than 127 per frame.
			deltaTime = (int) (n * 1024L / 1000L);
			if (deltaTime < 1) {
				deltaTime = 1;
			} else if (deltaTime > 127) {
				deltaTime = 127;
			}
			lastFrameTime = currentTimeMillis;
			if (failed) {
				// On the error screen, any key press closes the application.
				if (keysPressed != 0) {
					midlet.destroyApp(true);
				}
			} else if (paused) {
				// Only the fire flag (0x10) or the flag for key code -6 (0x20) ends a pause.
				if ((keysPressed & 0x10) != 0x0 || (keysPressed & 0x20) != 0x0) {
					clearKeys();
					paused = false;
					System.gc();
					if (savedTrack != -1) {
						GameSupport.playMusic(savedTrack);
						GameSupport.startMusic(musicOn);
					}
				}
			} else {
				// Any exception from a screen update switches to the error screen instead of
				// stopping the thread.
				try {
					this.updateState();
				} catch (Exception ex) {
					failed = true;
					errorMessage = ex.toString();
				}
				now += deltaTime;
			}
			// Cleared after the update so each press is handled in exactly one frame.
			keysPressed = 0;
			// Arrow flags follow nextState only here, once per frame, after the update has had a
			// chance to change it.
			if (activeState != nextState) {
				resetArrows();
				applyState(nextState);
				activeState = nextState;
			}
			final Graphics graphics = this.getGraphics();
			this.paint(graphics);
			this.flushGraphics();
			// Yields until at least 20 ms have passed since the frame began, which caps the loop
			// at about 50 frames per second.
			while (System.currentTimeMillis() - currentTimeMillis < 20L) {
				Thread.yield();
			}
		}
		midlet.destroyApp(true);
	}

	/**
	 * On end of media, a looping track is restarted; otherwise the player is stopped and its
	 * resources released. Exceptions from the player are ignored.
	 */
	public final void playerUpdate(final Player player, final String s, final Object o) {
		try {
			if (s.equals("endOfMedia")) {
				if (loopMusic) {
					player.start();
				} else {
					player.stop();
					player.deallocate();
				}
			}
		} catch (Exception ex) {
		}
	}

	protected final void hideNotify() {
		this.pauseGame();

	}

	protected final void showNotify() {
		this.resumeGame();
		// The tile map cache is reset after the canvas becomes visible again.
		if (tileMap != null) {
			tileMap.resetCache();
		}
	}

	/**
	 * One press sets the same flag in all three masks; keyReleased clears only keysDown.
	 */
	protected final void keyPressed(final int n) {
		final int keyToFlag = keyToFlag(n);
		keysPressed |= keyToFlag;
		keysDown |= keyToFlag;
		keysTapped |= keyToFlag;
	}

	protected final void keyReleased(final int n) {
		keysDown &= ~keyToFlag(n);
	}

	/**
	 * Bits: up 1, down 2, left 4, right 8, fire 16, code -6 gives 32, -7 gives 64, star 128, pound
	 * 256, 0 512, and 1 to 9 give 1024 through 262144. A number key that the device also maps to a
	 * game action gets both bits; for example, if 2 maps to UP, the result is 2049. Codes -6 and
	 * -7 skip the game action lookup, so they give only 32 or 64. Unknown keys give 0.
	 */
	public final int keyToFlag(final int n) {
		int n2 = 0;
		boolean b = false;
		switch (n) {
			case KEY_POUND: {
				n2 = 256;
				break;
			}
			case KEY_NUM1: {
				n2 = 1024;
				break;
			}
			case KEY_NUM2: {
				n2 = 2048;
				break;
			}
			case KEY_NUM3: {
				n2 = 4096;
				break;
			}
			case KEY_NUM4: {
				n2 = 8192;
				break;
			}
			case KEY_NUM5: {
				n2 = 16384;
				break;
			}
			case KEY_NUM6: {
				n2 = 32768;
				break;
			}
			case KEY_NUM7: {
				n2 = 65536;
				break;
			}
			case KEY_NUM8: {
				n2 = 131072;
				break;
			}
			case KEY_NUM9: {
				n2 = 262144;
				break;
			}
			case KEY_NUM0: {
				n2 = 512;
				break;
			}
			case KEY_STAR: {
				n2 = 128;
				break;
			}
			case -7: {
				n2 = 64;
				b = true;
				break;
			}
			case -6: {
				b = true;
				n2 = 32;
				break;
			}
		}
		if (!b) {
			switch (this.getGameAction(n)) {
				case UP: {
					n2 |= 0x1;
					break;
				}
				case DOWN: {
					n2 |= 0x2;
					break;
				}
				case LEFT: {
					n2 |= 0x4;
					break;
				}
				case RIGHT: {
					n2 |= 0x8;
					break;
				}
				case FIRE: {
					n2 |= 0x10;
					break;
				}
			}
		}
		return n2;
	}

	public static final void clearKeys() {
		keysTapped = 0;
		keysDown = 0;
		keysPressed = 0;
	}

	/**
	 * Two phases: after a screen returns a new code, busy is set and exitState runs; on the next
	 * frame enterState sets up the new screen. Example: the menu returns 6, the menu exits, and
	 * the following frame enterLoading starts the progress bar.
	 */
	public final synchronized void updateState() {
		if (starting || busy != 0) {
			this.enterState();
			busy = 0;
			starting = false;
		} else {
			byte b = 0;
			switch (screenState) {
				case 6: {
					b = loadNextAsset();
					break;
				}
				case 2: {
					b = updateMenu();
					break;
				}
				case 5: {
					b = updateCredits();
					break;
				}
				case TITLE: {
					b = updateTitle();
					break;
				}
				case 3: {
					b = updatePlay();
					break;
				}
				case 4: {
					b = updateIdle();
					break;
				}
			}
			if (b != 0) {
				busy = 1;
				// exitState runs before screenState changes, so it tears down the screen being
				// left.
				this.exitState();
				screenState = b;
			}
		}
	}

	/**
	 * State 4 has no setup. Clearing the keys keeps the press that ended the previous screen from
	 * acting on the new one.
	 */
	public final void enterState() {
		switch (screenState) {
			case TITLE: {
				this.enterTitle();
				break;
			}
			case 6: {
				this.enterLoading();
				break;
			}
			case 5: {
				this.enterCredits();
				break;
			}
			case 2: {
				this.enterMenu();
				break;
			}
			case 3: {
				this.enterPlay();
				break;
			}
		}
		clearKeys();
	}

	/**
	 * The tile map is created only once and kept across visits; the bar gets spriteOrder.length +
	 * 1 steps.
	 */
	protected final void enterLoading() {
		if (tileMap == null) {
			tileMap = new TileMap();
		}
		startProgress(GameData.spriteOrder.length + 1);
	}

	/**
	 * Loads the sprite indexed by the current progress value and returns 3 (play) once progress
	 * has reached the length of spriteOrder.
	 */
	protected final byte loadNextAsset() {
		GameSupport.loadImage(GameData.spriteOrder[progress]);
		if (progress >= GameData.spriteOrder.length) {
			return 3;
		}
		return 0;
	}

	protected final void exitLoading() {
		hideProgress();
	}

	/**
	 * Collects garbage after each screen releases its data.
	 */
	public final void exitState() {
		switch (screenState) {
			case TITLE: {
				this.exitTitle();
				break;
			}
			case 6: {
				this.exitLoading();
				break;
			}
			case 5: {
				this.exitCredits();
				break;
			}
			case 2: {
				this.exitMenu();
				break;
			}
			case 3: {
				this.releaseAssets();
				break;
			}
		}
		System.gc();
	}

	/**
	 * The progress bar is shown and hidden around one image load, then the ScrollText arrow size
	 * and colours are set for the menus that follow.
	 */
	public void enterTitle() {
		startProgress(7);
		GameSupport.loadImage(52);
		hideProgress();
		phaseTime = 0;
		ScrollText.setArrowMetrics(5, 5);
		ScrollText.setShadowColor(255, 255, 255);
		ScrollText.setArrowColor(100, 100, 100);
		ScrollText.setSelectedColor(255, 0, 0);
		ScrollText.setFocusColor(255, 255, 0);
	}

	public void drawTitle(final Graphics graphics) {
	}

	public void exitTitle() {
	}

	/**
	 * Each of the 4 title steps lasts GameData.durations[stepIndex] deltaTime units or ends at any
	 * key press; after the fourth, the menu (2) is requested.
	 */
	public final byte updateTitle() {
		phaseTime += deltaTime;
		if (phaseTime >= GameData.durations[stepIndex] || keysPressed != 0) {
			phaseTime = 0;
			++stepIndex;
			if (stepIndex >= 4) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Shows a selectable list over the whole view with the given gap between items.
	 */
	public static final void showMenu(final String[] array, final int lineGap) {
		ScrollText.setLineGap(lineGap);
		ScrollText.setItems(array, offsetX, offsetY, viewWidth, viewHeight, 1, GameData.baseFont, 255, 255, 255, 0, true);
	}

	/**
	 * Shows scrolling read-only lines with no gap.
	 */
	public static final void showText(final String[] array) {
		ScrollText.setLineGap(0);
		ScrollText.setLines(array, offsetX, offsetY, viewWidth, viewHeight, 7, GameData.baseFont, 255, 255, 255, 0, true);
	}

	/**
	 * Rebuilds every menu array, used after a language change or after saves are reset.
	 */
	public final void reloadMenus() {
		clearMenus();
		this.buildMenus();
	}

	/**
	 * The order sets the indices handleChoice acts on: 0 play, 1 scores, 2 options, 3 help, 4
	 * credits, 5 quit.
	 */
	public String[] buildMainItems() {
		return new String[]{GameSupport.getText(GameData.playLabels), GameSupport.getText(GameData.scoreTitles), GameSupport.getText(GameData.optionsLabels), GameSupport.getText(GameData.helpLabels), GameSupport.getText(GameData.creditLabels), GameSupport.getText(GameData.quitLabels)};
	}

	public void buildMenus() {
		final String[] array = this.buildMainItems();
		mainItems = new String[array.length];
		for (int i = 0; i < array.length; ++i) {
			mainItems[i] = array[i];
		}
		// Slots 1 and 3 are null, so with both labels present optionCount is 2 and lastOption is
		// 2, and the main menu keeps its options entry.
		final String[] array2 = new String[]{GameSupport.getText(GameData.soundLabels), null, GameSupport.getText(GameData.languageLabels), null};
		optionCount = 0;
		for (int i = 0; i < array2.length; ++i) {
			if (array2[i] != null) {
				++optionCount;
				lastOption = i;
			}
		}
		// a single option replaces the options entry of the main menu
		if (optionCount == 1) {
			mainItems[2] = array2[lastOption];
		} else if (optionCount == 0) {
			mainItems[2] = null;
		}
		optionItems = new String[array2.length];
		for (int i = 0; i < array2.length; ++i) {
			optionItems[i] = array2[i];
		}
		final String[] array3 = new String[]{GameSupport.getText(GameData.offLabels), GameSupport.getText(GameData.lowLabels), GameSupport.getText(GameData.normalLabels)};
		levelItems = new String[array3.length];
		for (int i = 0; i < array3.length; ++i) {
			levelItems[i] = array3[i];
		}
		// Index 0 leads to onPlay and any other chosen index to onBack, in menuMode 5.
		final String[] array4 = new String[]{GameSupport.getText(GameData.newGameLabels), null};
		helpItems = new String[array4.length];
		for (int i = 0; i < array4.length; ++i) {
			helpItems[i] = array4[i];
		}
	}

	public final void clearMenus() {
		mainItems = null;
		optionItems = null;
		levelItems = null;
		helpItems = null;
		System.gc();
	}

	/**
	 * Opens the language list with the current language scrolled into view and marked.
	 */
	public final void openSubMenu() {
		menuMode = 4;
		showMenu(subItems, 5);
		ScrollText.scrollToItem(GameData.language);
		ScrollText.setFocusIndex(GameData.language);
	}

	/**
	 * Language names are copied in index order, so a position in the list equals a
	 * GameData.language value.
	 */
	public void enterMenu() {
		this.buildMenus();
		subState = 0;
		subItems = new String[GameData.languageNames.length];
		int i = 0;
		while (i < GameData.languageNames.length) {
			subItems[i] = GameData.languageNames[i];
			++i;
		}
		if (GameData.chooseLanguage) {
			this.openSubMenu();
			pushState((byte) 7);
		}
		// A separate check rather than an else; openSubMenu does not change chooseLanguage, so
		// only one branch runs.
		if (!GameData.chooseLanguage) {
			showMenu(mainItems, 0);
			menuMode = 0;
			pushState((byte) 6);
		}
		GameSupport.playMusic(79);
		GameSupport.startMusic(true);
	}

	/**
	 * Pops the arrow state pushed when the menu opened.
	 */
	public void exitMenu() {
		popState();
		ScrollText.clearItems();
		this.clearMenus();
		subItems = null;
		GameSupport.stopMusic();
	}

	/**
	 * Sub-states 1 to 3 show text on black. Otherwise a 5x5 checkerboard of squares a third of the
	 * width wide slides diagonally by one pixel per frame; at width 176 the squares are 58 px and
	 * the grid spans from offset - 58 to offset + 232.
	 */
	public void drawMenu(final Graphics graphics) {
		switch (subState) {
			case 3:
			case 2:
			case 1: {
				GameData.fillScreen(graphics, 0, 0, 0);
				ScrollText.drawLines(graphics);
				break;
			}
			default: {
				GameData.fillScreen(graphics, 255, 255, 255);
				final int n = this.getWidth();
				final int n2 = n / 3;
				stripeOffset = (stripeOffset + 1) % n2;
				// Le fond
				for (int i = 0; i < 5; ++i) {
					for (int j = 0; j < 5; ++j) {
						if ((i + j) % 2 == 0) {
							graphics.setColor(8440360);
						} else {
							graphics.setColor(5808640);
						}
						graphics.fillRect(stripeOffset - n2 + i * n2, stripeOffset - n2 + j * n2, n2, n2);
					}
				}
				ScrollText.drawItems(graphics);
				break;
			}
		}
	}

	/**
	 * Returning false makes Play go straight to onPlay and loading, skipping the help list.
	 */
	public boolean canContinue() {
		return false;
	}

	/**
	 * Returns -1 when the menu stays open, 6 to start loading and 5 for credits; updateMenu
	 * returns only values of 0 or more.
	 */
	public final byte handleChoice(final int n) {
		switch (n) {
			case 0: {
				if (this.canContinue()) {
					menuMode = 5;
					ScrollText.clearItems();
					showMenu(helpItems, 0);
					ScrollText.scrollToItem(1);
					break;
				}
				this.onPlay();
				return 6;
			}
			case 5: {
				// Quit asks for confirmation in subState 1 with state 2, which shows both arrows.
				final String[] wrapText = ScrollText.wrapText(GameSupport.getText(GameData.quitPrompts), viewWidth, GameData.baseFont);
				subState = 1;
				showText(wrapText);
				pushState((byte) 2);
				break;
			}
			case 1: {
				// Builds the score screen from the three stored counters in GameData.counters,
				// each after its rank label.
				String s = GameSupport.getText(GameData.scoreTitles) + '=' + '=';
				final String[] array = {GameSupport.getText(GameData.firstLabels), GameSupport.getText(GameData.secondLabels), GameSupport.getText(GameData.thirdLabels)};
				for (int i = 0; i < 3; ++i) {
					s = s + array[i] + "  " + GameData.counters[i] + '=';
				}
				final String[] wrapText2 = ScrollText.wrapText(s, viewWidth, GameData.baseFont);
				subState = 2;
				showText(wrapText2);
				pushState((byte) 7);
				break;
			}
			case 2: {
				menuMode = 1;
				ScrollText.clearItems();
				showMenu(optionItems, 0);
				break;
			}
			case 3: {
				final String s3 = GameSupport.getText(GameData.instructions);
				final String[] wrapText3 = ScrollText.wrapText(s3, viewWidth, GameData.baseFont);
				subState = 2;
				showText(wrapText3);
				pushState((byte) 7);
				break;
			}
			case 4: {
				return 5;
			}
		}
		return -1;
	}

	/**
	 * subState 3 confirms deleting saves, 2 shows read-only text, 1 confirms quitting, and 0
	 * handles list navigation by menuMode; the choices checked use fire (0x10), 0x20 and back
	 * (0x40).
	 */
	public byte updateMenu() {
		boolean b = false;
		switch (subState) {
			case 3: {
				ScrollText.scrollLines(keysPressed, deltaTime);
				if ((keysPressed & 0x20) != 0x0 || (keysPressed & 0x10) != 0x0) {
					// Confirming resets the counters, saves, and rebuilds the menus before
					// returning to the list.
					GameData.resetCounters();
					GameSupport.saveGame();
					b = true;
					this.reloadMenus();
				} else if ((keysPressed & 0x40) != 0x0) {
					b = true;
				}
				if (b) {
					popState();
					ScrollText.clearLines();
					this.subState = 0;
					break;
				}
				break;
			}
			case 2: {
				ScrollText.scrollLines(keysPressed, deltaTime);
				if ((keysPressed & 0x20) != 0x0 || (keysPressed & 0x10) != 0x0) {
					popState();
					ScrollText.clearLines();
					this.subState = 0;
				}
				break;
			}
			case 1: {
				ScrollText.scrollLines(keysPressed, deltaTime);
				if ((keysPressed & 0x20) != 0x0 || (keysPressed & 0x10) != 0x0) {
					// Confirming quit closes the application straight away.
					midlet.destroyApp(true);
				} else if ((keysPressed & 0x40) != 0x0) {
					popState();
					ScrollText.clearLines();
					this.subState = 0;
				}
				break;
			}
			default: {
				// n is the chosen index, or -1 when nothing was chosen this frame.
				final int n = ScrollText.moveSelection(keysPressed, deltaTime);
				byte handleChoice2 = 0;
				switch (menuMode) {
					case 0: {
						if ((keysPressed & 0x40) != 0x0) {
							// The back flag in the main list moves the selection to the last item,
							// quit, instead of leaving.
							ScrollText.scrollToItem(mainItems.length - 1);
						} else if ((handleChoice2 = this.handleChoice(n)) >= 0) {
							return handleChoice2;
						}
						break;
					}
					case 1: {
						if ((keysPressed & 0x40) != 0x0) {
							menuMode = 0;
							ScrollText.clearItems();
							showMenu(mainItems, 0);
							ScrollText.scrollToItem(2);
						} else {
							// With a single option, the options list maps to entry lastOption for
							// values 0 to 2; otherwise n is used as is.
							int n2 = n;
							if (optionCount == 1) {
								if (lastOption == 0) {
									n2 = 0;
								} else if (lastOption == 1) {
									n2 = 1;
								} else if (lastOption == 2) {
									n2 = 2;
								}
							}
							// Entry 0 opens sound levels, 2 opens languages, 3 asks to delete
							// saves; entry 1 has no action.
							switch (n2) {
								case 0: {
									menuMode = 2;
									ScrollText.clearItems();
									showMenu(levelItems, 0);
									ScrollText.scrollToItem(GameData.soundLevel);
									ScrollText.setFocusIndex(GameData.soundLevel);
									pushState((byte) 3);
									break;
								}
								case 2: {
									if ((keysPressed & 0x40) != 0x0) {
										if (optionCount == 1) {
											menuMode = 0;
											ScrollText.clearItems();
											showMenu(mainItems, 0);
											ScrollText.scrollToItem(2);
										}
										break;
									}
									this.openSubMenu();
									if (optionCount == 1) {
										GameData.chooseLanguage = true;
									}
									pushState((byte) 3);
									break;
								}
								case 3: {
									final String s = GameSupport.getText(GameData.deleteSavesPrompts);
									final String[] wrapText = ScrollText.wrapText(s, viewWidth, GameData.baseFont);
									subState = 3;
									showText(wrapText);
									pushState((byte) 2);
									break;
								}
							}
						}
						break;
					}
					case 2: {
						if ((keysPressed & 0x40) != 0x0) {
							b = true;
						} else if (n != -1) {
							b = true;
							// The chosen index 0 to 2 becomes the sound level, in the order of
							// levelItems; level 0 stops the music and higher levels restart track
							// 79.
							GameData.soundLevel = (byte) n;
							GameSupport.saveGame();
							if (GameData.soundLevel > 0) {
								GameSupport.playMusic(79);
								GameSupport.startMusic(true);
							} else {
								GameSupport.stopMusic();
							}
						}
						if (b) {
							popState();
							ScrollText.clearItems();
							// With a single option, the main menu was the previous list, so it is
							// shown again at entry 2.
							if (optionCount == 1) {
								showMenu(mainItems, 0);
								ScrollText.scrollToItem(2);
								menuMode = 0;
							} else {
								showMenu(optionItems, 0);
								ScrollText.scrollToItem(0);
								menuMode = 1;
							}
							break;
						}
						break;
					}
					// While chooseLanguage is set, the back key is ignored, so a language must be
					// picked. The menus are then rebuilt in that language before being shown again.
					case 4: {
						if (!GameData.chooseLanguage && (keysPressed & 0x40) != 0x0) {
							b = true;
						} else if (n != -1) {
							b = true;
							// The list position is the language index, because subItems keeps the
							// order of languageNames.
							GameData.language = (byte) n;
							GameSupport.saveGame();
							this.reloadMenus();
						}
						if (b) {
							popState();
							ScrollText.clearItems();
							if (GameData.chooseLanguage) {
								GameData.chooseLanguage = false;
								showMenu(mainItems, 0);
								menuMode = 0;
								// The first-run path ends like enterMenu's normal path: main list
								// with state 6.
								pushState((byte) 6);
								break;
							}
							showMenu(optionItems, 0);
							ScrollText.scrollToItem(2);
							menuMode = 1;
							break;
						} else {
							break;
						}
					}
					case 5: {
						if ((keysPressed & 0x40) != 0x0) {
							popState();
							menuMode = 0;
							ScrollText.clearItems();
							showMenu(mainItems, 0);
							ScrollText.scrollToItem(0);
							break;
						}
						// Both help choices start loading; they differ only in calling onPlay or
						// onBack first.
						if (n != -1) {
							if (n == 0) {
								this.onPlay();
							} else {
								this.onBack();
							}
							return 6;
						}
						break;
					}
				}
				break;
			}
		}
		return 0;
	}

	public void onPlay() {
	}

	public void onBack() {
	}

	/**
	 * State 4 shows only the right arrow during play; keysTapped is cleared so presses from the
	 * menu are not seen.
	 */
	public void enterPlay() {
		subState = 0;
		pushState((byte) 4);
		keysTapped = 0;
	}

	/**
	 * Pops the state pushed in enterPlay and unloads every sprite that loading brought in.
	 */
	public void releaseAssets() {
		popState();
		int i = 0;
		while (i < GameData.spriteOrder.length) {
			GameSupport.unloadImage(GameData.spriteOrder[i]);
			++i;
		}
		this.level = 0;
	}

	/**
	 * subState 1 is the in-game text overlay opened by the back key; otherwise the world is drawn.
	 */
	public void drawState(final Graphics graphics) {
		if (subState == 1) {
			GameData.fillScreen(graphics, 0, 0, 0);
			ScrollText.drawLines(graphics);
		} else {
			this.drawWorld(graphics);
		}
	}

	/**
	 * Sprites are drawn in array order after the tile map, so later entries appear on top;
	 * visibleCount is reset before they draw.
	 */
	public final void drawWorld(final Graphics graphics) {
		tileMap.draw(graphics);
		visibleCount = 0;
		for (int i = 0; i <= activeCount; ++i) {
			activeObjects[i].draw(graphics, now, deltaTime);
		}
		this.drawOverlay(graphics);
	}

	public void drawOverlay(final Graphics graphics) {
	}

	/**
	 * In the overlay, fire or 0x20 returns to the menu (2) and back closes the overlay. Outside
	 * it, back opens the overlay, and the frame still updates once in that same call.
	 */
	public final byte updatePlay() {
		if (subState == 1) {
			ScrollText.scrollLines(keysPressed, deltaTime);
			if ((keysPressed & 0x20) != 0x0 || (keysPressed & 0x10) != 0x0) {
				popState();
				ScrollText.clearLines();
				return 2;
			}
			if ((keysPressed & 0x40) != 0x0) {
				popState();
				ScrollText.clearLines();
				subState = 0;
			}
			return 0;
		} else {
			if ((keysPressed & 0x40) != 0x0) {
				final String titleText = this.getLabel();
				final String[] wrapText = ScrollText.wrapText(titleText, viewWidth, GameData.baseFont);
				subState = 1;
				showText(wrapText);
				pushState((byte) 2);
			}
			return this.updateFrame();
		}
	}

	public String getLabel() {
		return GameSupport.getText(GameData.menuPrompts) + " " + GameSupport.getText(GameData.saveNotices);
	}

	/**
	 * Pending sprites join before dead ones leave, then movement, collisions, walls and camera;
	 * returning 0 keeps play running.
	 */
	public byte updateFrame() {
		this.activatePending();
		this.removeDead();
		this.updateObjects(now, deltaTime);
		this.checkCollisions(now, deltaTime);
		this.checkWalls(now, deltaTime);
		this.updateCamera();
		return 0;
	}

	public final byte updateIdle() {
		return 0;
	}

	/**
	 * The text is wrapped to the view width and shown as scrolling lines with state 7, which
	 * exitCredits pops.
	 */
	public final void enterCredits() {
		final String[] wrapText = ScrollText.wrapText("Information and technical support :=info@northfield.example==Twin Spin=\u00a9Northfield Games/Blue Harbor 2005==DEVELOPED BY=Northfield Games==DESIGNED BY=Blue Harbor==Northfield Games==PROJECT MANAGER=Anna Leroy==ART DIRECTOR=Bruno Caron==GAME DESIGNER=Claire Vidal==PROGRAMMERS=David Noel=Elise Marchand==GRAPHIC ARTIST=Franck Henry==SOUND ARTIST=Gilles Arnaud==TESTER=Helene Picard==Blue Harbor==PROJECT MANAGER & GAME NAME DESIGNER=Igor Lemaire==ART DIRECTOR, GAME & LEVEL DESIGNER=Julie Brun", viewWidth, GameData.baseFont);
		showText(wrapText);
		pushState((byte) 7);
	}

	public final void exitCredits() {
		popState();
		ScrollText.clearLines();
	}

	public final void drawCredits(final Graphics graphics) {
		GameData.fillScreen(graphics, 0, 0, 0);
		ScrollText.drawLines(graphics);
	}

	/**
	 * Fire or 0x20 returns to the menu.
	 */
	public final byte updateCredits() {
		ScrollText.scrollLines(keysPressed, deltaTime);
		if ((keysPressed & 0x20) != 0x0 || (keysPressed & 0x10) != 0x0) {
			return 2;
		}
		return 0;
	}

	/**
	 * SYSTEME DE CAMERA POO
	 */

	public static final int NONE = 0;
	public static final int SMOOTH = 1;
	/**
	 * sceneMode picks updateCamera's rule: NONE snaps to the target, SMOOTH halves the gap, TRACK
	 * moves at a fixed speed.
	 */
	public static final int TRACK = 2;

	protected int sceneMode = NONE;
	/**
	 * Target and camera start at the same value, so the camera begins on its target.
	 */
	private int targetX = 1000000;
	private int targetY = 1000000;
	private int cameraX = 1000000;
	private int cameraY = 1000000;
	protected int lives;
	protected int score;

	/**
	 * Each count is the index of the last used slot, -1 when empty; each array has 30 slots.
	 */
	protected Sprite[] activeObjects = new Sprite[30];
	int activeCount = -1;
	protected Sprite[] pendingObjects = new Sprite[30];
	int pendingCount = -1;
	protected Sprite[] deadObjects = new Sprite[30];
	int deadCount = -1;

	/**
	 * Screen centre plus the offset from the camera in units of GameData.unit; with a unit of 16
	 * and width 176, a point 320 units right of the camera lands at x = 88 + 20 = 108.
	 */
	public final int worldToScreenX(final int n) {
		return this.getWidth() / 2 + (n - cameraX) / GameData.unit;
	}

	public final int worldToScreenY(final int n) {
		return this.getHeight() / 2 + (n - cameraY) / GameData.unit;
	}

	/**
	 * Inverse of worldToScreenX; integer division there loses anything below one unit, so a round
	 * trip gives a multiple of the unit away from the camera.
	 */
	public final int screenToWorldX(final int n) {
		return GameData.unit * (n - this.getWidth() / 2) + cameraX;
	}

	public final int screenToWorldY(final int n) {
		return GameData.unit * (n - this.getHeight() / 2) + cameraY;
	}

	public final int toPixels(final int n) {
		return n / GameData.unit;
	}

	public final int toWorld(final int n) {
		return n * GameData.unit;
	}

	/**
	 * Only sets the target; updateCamera moves the camera toward it each frame.
	 */
	public final void setTargetX(final Sprite sprite) {
		targetX = sprite.posX;
	}

	public final void setTargetY(final Sprite sprite) {
		targetY = sprite.posY;
	}

	public final void loseLife() {
		--lives;
	}

	public final void gainLife() {
		++lives;
	}

	public final void addScore(final int n) {
		score += n;
	}

	/**
	 * Frozen sprites are refused; accepted ones join the active list at the next activatePending.
	 */
	public final boolean addActor(final Sprite sprite) {
		if (!sprite.frozen) {
			++pendingCount;
			pendingObjects[pendingCount] = sprite;
			return true;
		}
		return false;
	}

	/**
	 * A sprite already queued for removal is not added twice.
	 */
	public final void removeLater(final Sprite sprite) {
		for (int i = 0; i <= deadCount; ++i) {
			if (deadObjects[i] == sprite) {
				return;
			}
		}
		++deadCount;
		deadObjects[deadCount] = sprite;
	}

	/**
	 * Depth-0 sprites are inserted at index 0, shifting the others up, so they are drawn first and
	 * appear underneath. Other sprites are appended. freeze marks a sprite as registered, and
	 * addActor refuses frozen sprites.
	 */
	protected final void activatePending() {
		// Example: active [A, B] with a pending depth-0 C gives [C, A, B]; a pending C of any
		// other depth gives [A, B, C].
		for (int i = 0; i <= pendingCount; ++i) {
			++activeCount;
			if (pendingObjects[i].depth == 0) {
				for (int j = activeCount; j >= 1; --j) {
					activeObjects[j] = activeObjects[j - 1];
				}
				activeObjects[0] = pendingObjects[i];
			} else {
				activeObjects[activeCount] = pendingObjects[i];
			}
			pendingObjects[i].freeze();
		}
		pendingCount = -1;
	}

	/**
	 * Each dead sprite is searched for in the active list; once found, every later entry moves
	 * down one slot and the count drops by one. A sprite not in the list is skipped. Unfreezing
	 * lets it be added again. Example: [A, B, C] minus B gives [A, C].
	 */
	protected final void removeDead() {
		for (int i = 0; i <= deadCount; ++i) {
			boolean b = false;
			for (int j = 0; j <= activeCount; ++j) {
				if (b) {
					activeObjects[j - 1] = activeObjects[j];
				} else if (deadObjects[i] == activeObjects[j]) {
					b = true;
					deadObjects[i].unfreeze();
				}
			}
			if (b) {
				--activeCount;
			}
		}
		deadCount = -1;
	}

	/**
	 * Every active sprite is queued and removed at once; pending sprites are dropped without being
	 * activated.
	 */
	protected final void clearActors() {
		for (int i = 0; i <= activeCount; ++i) {
			this.removeLater(activeObjects[i]);
		}
		this.removeDead();
		pendingCount = -1;
	}

	protected final void updateObjects(final long n, final long n2) {
		for (int i = 0; i <= activeCount; ++i) {
			activeObjects[i].advance(n, n2);
		}
	}

	/**
	 * SMOOTH halves the distance each frame: a gap of 100 becomes 50, then 25. TRACK steps
	 * deltaTime * moveSpeed toward the target (20 * 600 = 12000 units) and snaps to it once a step
	 * overshoots. Any other mode snaps at once.
	 */
	protected void updateCamera() {
		switch (sceneMode) {
			case SMOOTH: {
				cameraX = (targetX + cameraX) / 2;
				cameraY = (targetY + cameraY) / 2;
				break;
			}
			case TRACK: {
				final int n = targetX - cameraX;
				// When the camera already equals the target, the direction is -1; the step then
				// overshoots and the check below snaps it back.
				final int n2 = (n > 0) ? 1 : -1;
				cameraX += n2 * (deltaTime * moveSpeed);
				if ((targetX - cameraX) * n2 < 0) {
					cameraX = targetX;
				}
				final int n3 = targetY - cameraY;
				final int n4 = (n3 > 0) ? 1 : -1;
				cameraY += n4 * (deltaTime * moveSpeed);
				if ((targetY - cameraY) * n4 < 0) {
					cameraY = targetY;
				}
				break;
			}
			default: {
				cameraX = targetX;
				cameraY = targetY;
				break;
			}
		}
	}

	private void checkWalls(final long n, final long n2) {
		for (int i = 0; i <= activeCount; ++i) {
			// Only visible sprites whose hitsWalls returns true get the updateOnTrack call.
			if (activeObjects[i].visible && activeObjects[i].hitsWalls()) {
				activeObjects[i].updateOnTrack(n, n2);
			}
		}
	}

	/**
	 * Every ordered pair of distinct sprites is tested from each visible, active sprite, so a pair
	 * where both qualify is visited from both sides. Each hostile member of a colliding pair gets
	 * onCollide with the other.
	 */
	private void checkCollisions(final long n, final long n2) {
		for (int i = 0; i <= activeCount; ++i) {
			final Sprite sprite;
			if ((sprite = activeObjects[i]).visible && sprite.isActive()) {
				for (int j = 0; j <= activeCount; ++j) {
					final Sprite sprite2;
					if (sprite != (sprite2 = activeObjects[j]) && sprite.checkHit(sprite2) && sprite.collidesWith(sprite2)) {
						if (sprite.isHostile()) {
							sprite.onCollide(sprite2, n, n2);
						}
						if (sprite2.isHostile()) {
							sprite2.onCollide(sprite, n, n2);
						}
					}
				}
			}
		}
	}

	/**
	 * Triangle wave of period n2: n3 at phase 0, n4 at half a period, back to n3. With n2 = 100,
	 * n3 = 0, n4 = 10: n = 25 gives 5, n = 50 gives 10, n = 75 gives 5. A zero period returns n3.
	 */
	public static final int pingPong(final long n, final long n2, final int n3, final int n4) {
		if (n2 == 0L) {
			return n3;
		}
		final long n5 = n % n2;
		return (int) (((n5 > n2 / 2L) ? (n2 - n5) : n5) * (n4 - n3) * 2L / n2) + n3;
	}

	/**
	 * ACCESSIBLE DES CLASSES FILLES
	 */

	public byte[] getSaveData() {
		return null;
	}

	public void loadSaveData(final byte[] array, final int n) {
	}

	public void onReset() {
	}

	/**
	 * Writes the value big-endian in four bytes and returns the index just past them; 0x01020304
	 * becomes 1, 2, 3, 4.
	 */
	public static final int writeInt(final byte[] array, int n, final int n2) {
		array[n++] = (byte) (n2 >> 24 & 0xFF);
		array[n++] = (byte) (n2 >> 16 & 0xFF);
		array[n++] = (byte) (n2 >> 8 & 0xFF);
		array[n++] = (byte) (n2 & 0xFF);
		return n;
	}

	/**
	 * Reverses writeInt; n is a local copy, so the caller must advance its own index by 4.
	 */
	public static final int readInt(final byte[] array, int n) {
		return ((array[n++] & 0xFF) << 24) + ((array[n++] & 0xFF) << 16) + ((array[n++] & 0xFF) << 8) + (array[n++] & 0xFF);
	}

	/**
	 * GameData.counters holds the top three scores in descending order. The score takes the first
	 * slot it strictly beats; lower entries shift down and the last is dropped. Example: [50, 30,
	 * 10] with 40 gives [50, 40, 30]; a score equal to an entry goes below it.
	 */
	public static final void insertHighScore(int i) {
		for (int index = 0; index < 3; index++) {
			if (i > GameData.counters[index]) {
				System.arraycopy(GameData.counters, index, GameData.counters, (index + 1),
						(3 - index) - 1);
				GameData.counters[index] = i;
				break;
			}
		}
	}
}
