/*
 * Runs the game on top of Game: it loads the config tables, plays an animated title, runs a menu
 * scene with two linked players, and steps each level through a small state machine. updateFrame
 * drives play through the modes: 1 shows the level intro, 2 is play, 3 tallies a clear, 4 is game
 * over and 5 is the all-clear. Other code requests a mode by setting nextMode. The next
 * updateFrame applies it, runs that mode's one-time setup and returns, and per-frame logic starts
 * on the frame after. Layout values are derived once in the constructor from GameData.unit, and
 * progress (level and score) travels as eight bytes through getSaveData and loadSaveData.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Stage extends Game {
    /**
     * Length of a full round, in the same units as Game.deltaTime, which play subtracts from
     * timeLeft. It is the cap for addTime, the full length of the timer bar, and the divisor of
     * the leftover-time bonus.
     */
    public static long fullTime = 30000L;
    /**
     * Pixel positions for the overlay. They are set only in the constructor by dividing fixed
     * constants by GameData.unit.
     */
    public static int timerPos;
    public static int scoreX;
    public static int marginTop;
    public static int iconStartX;
    public static int marginBottom;
    // 背景ゲージ
    // 縦横の短いほうの2/3を縦横のサイズとする
    private static int gaugeWidth;
    private static int gaugeHeight;
    /**
     * The win panel is split into bands: a top and bottom band of one sixth each, and a middle of
     * four sixths. On a 240x320 screen the side is 160, each band is 26 and the middle is 108.
     */
    private static int gaugeTopHeight;
    private static int gaugeBottomHeight;
    // インスタンス
    public static Stage instance;
    // 左右のプレイヤー
    private Player p1;
    /**
     * p1 and p2 are created once by ensurePlayers and point at each other through partner.
     */
    private Player p2;
    /**
     * When non-null, updateCamera aims the camera at this sprite before the base class moves it.
     */
    public Sprite activePlayer;
    // スコア関連
    public int bonusScore;
    /**
     * bonus collects score from leftover time and bonusScore collects 100 per remaining life
     * during mode 3. startRound and mode-3 setup both reset them, and drawResult shows them.
     */
    public int bonus;
    public long timeLeft;
    // 状態
    public long stateStartTime;
    /**
     * Mode values 1 to 5 select both the per-frame branch in updateFrame and the drawing branch in
     * drawState.
     */
    public int mode;
    /**
     * Zero means no change is pending. A nonzero value is copied into mode at the start of the
     * next updateFrame.
     */
    public int nextMode;
    /**
     * Starts true so the very first updateFrame runs the setup for the current mode.
     */
    public boolean changeMode = true;
    /**
     * During play, timeLeft only drops while this is true; startRound turns it off.
     */
    public boolean drainTime = false;
    // 撃滅対象
    public AnimatedSprite lastTarget;
    /**
     * Raised by createActor for target types and lowered by setLastTarget. Because isCleared tests
     * <= 0, extra decrements still count as cleared.
     */
    public int targets;
    // 撃滅結果表示用
    private boolean enlarged;
    // オープニングのレイアウト
    int logoHeight;
    /**
     * Title layout in pixels, filled by enterTitle and read by drawTitle. Angles use 100000 per
     * turn (25000 is a quarter), and Player.sin/cos results are divided by 1000 to scale them.
     */
    int pairHeight;
    int topHeight;
    int partnerHeight;
    int textHeight;
    int spacing;
    int captionX;
    int leftWidth;
    int rightWidth;
    int logoWidth;
    int pairWidth;
    int logoY;
    int pairY;
    int captionY;
    int partnerY;
    /**
     * Time taken by one half-roll of the logo pair. drawTitle alternates the pivot image every
     * flipTime of phaseTime.
     */
    int flipTime;
    int heading;
    int period;
    int sweep;
    int pivotX;
    int pivotY;
    int startX;
    int startY;
    int pathY;
    int pathX;
    int radius;
    int stride;
    int strideX;
    int strideY;
    /**
     * Distance in pixels from the screen edge at which checkWall reports a menu player as hitting
     * the wall.
     */
    private int hitMargin = 10;
    /**
     * One shared buffer: the level goes at offset 0 and the score at offset 4. getSaveData
     * overwrites it and returns the same array each time.
     */
    public static byte[] saveBuffer = new byte[8];
    /**
     * -1 in savedLevel means there is no game to continue (see canContinue and buildMenus).
     */
    public int savedLevel;
    public int savedScore;

    /**
     * コンストラクタ
     * @param app MIDletオブジェクト
     */
    public Stage(final I_Midlet app) {
        // super(app) must run first, because screenWidth and screenHeight are read from the base
        // class just below.
        super(app);
        instance = this;
        gaugeWidth = Math.min(screenWidth, screenHeight) * 2 / 3;
        gaugeHeight = gaugeWidth;
        gaugeTopHeight = gaugeHeight / 6;
        gaugeBottomHeight = gaugeHeight - gaugeTopHeight * 2;
        // 画像15の幅から座標の倍率を決める
        GameSupport.loadImage(15);
        // Coordinates are kept in fixed point scaled by GameData.unit; image 15's pixel width
        // sets that scale so the layout constants below follow the screen art. An image 135 pixels
        // wide gives scale 2000, so scoreX becomes 90000 / 2000 = 45 pixels. A zero width would
        // throw on this division.
        GameData.unit = 270000 / GameSupport.getImageWidth(15);
        GameSupport.unloadImage(15);
        scoreX = 90000 / GameData.unit;
        // With a scale of 2000, these give marginTop 40, iconStartX 25, marginBottom 10 and
        // timerPos 40 pixels.
        marginTop = 80000 / GameData.unit;
        iconStartX = 50000 / GameData.unit;
        marginBottom = 20000 / GameData.unit;
        timerPos = 80000 / GameData.unit;
    }

    /**
     * 設定データを読み込みます。
     */
    public final void run() {
        // The tables are read from resource 80 one after another, so their order must match the
        // resource layout exactly. If a read fails, the IOException is swallowed and the later
        // tables are not assigned. The base run() starts only after this loading.
        try {
            // 設定データを読み込む
            GameSupport.openResource(80);
            TileMap.levelTimes = GameSupport.readIntArray();
            TileMap.spinSpeeds = GameSupport.readIntArray();
            TileMap.levelEntries = GameSupport.readInt3D();
            TileMap.levels = GameSupport.readByte3D();
            AnimatedSprite.stripeColors = GameSupport.readIntMatrix();
            AnimatedSprite.stripeParams = GameSupport.readIntMatrix();
            AnimatedSprite.swayParams = GameSupport.readIntMatrix();
            AnimatedSprite.lifeCounts = GameSupport.readIntArray();
            AnimatedSprite.solidFlags = GameSupport.readBooleanArray();
            AnimatedSprite.sizeRanges = GameSupport.readIntMatrix();
            AnimatedSprite.growPeriods = GameSupport.readIntArray();
            AnimatedSprite.persistentFlags = GameSupport.readBooleanArray();
            AnimatedSprite.altFlags = GameSupport.readBooleanArray();
            AnimatedSprite.extraFlags = GameSupport.readBooleanArray();
            AnimatedSprite.requiredModes = GameSupport.readIntArray();
            AnimatedSprite.extraValues = GameSupport.readIntArray();
            AnimatedSprite.sizeFrames = GameSupport.readInt4D();
            AnimatedSprite.sizeTimings = GameSupport.readInt4D();
            AnimatedSprite.hitFrames = GameSupport.readIntMatrix();
            AnimatedSprite.hitTimings = GameSupport.readIntMatrix();
            AnimatedSprite.deathFrames = GameSupport.readIntMatrix();
            AnimatedSprite.deathTimings = GameSupport.readIntMatrix();
        } catch (IOException ignore) {
        } finally {
            // In finally, so the input is closed whether or not reading failed.
            GameSupport.closeInput();
        }
        // 親処理
        super.run();
    }

    /**
     * Loads the five title images, derives the layout from their sizes, and then picks a random
     * roll for title step 1 whose total time falls between 1500 and 5000.
     */
    public final void enterTitle() {
        super.enterTitle();
        // レイアウト計算用：画像の読み込み
        GameSupport.loadImage(32);
        GameSupport.loadImage(69);
        GameSupport.loadImage(33);
        GameSupport.loadImage(55);
        GameSupport.loadImage(24);
        logoHeight = GameSupport.getImageHeight(33);
        pairHeight = GameSupport.getImageHeight(32);
        topHeight = logoHeight + pairHeight + 6;
        partnerHeight = GameSupport.getImageHeight(24);
        textHeight = GameSupport.getFontHeight(Font.getDefaultFont());
        // The height left over after the images and one text line is split into four equal gaps:
        // above the logo, below the pair, below the caption and at the bottom. For example, 320 -
        // (100 + 40 + 20) = 160 gives a gap of 40, so logoY is 40.
        spacing = (screenHeight - (topHeight + partnerHeight + textHeight)) / 4;
        leftWidth = GameSupport.getImageWidth(32);
        rightWidth = GameSupport.getImageWidth(69);
        // The pair is drawn slightly narrower than the two images side by side: 50 + 65 = 115
        // becomes 112.
        pairWidth = (leftWidth + rightWidth) * 112 / 115;
        logoWidth = GameSupport.getImageWidth(33);
        logoY = spacing;
        pairY = logoY + logoHeight + 6;
        captionY = pairY + pairHeight + spacing;
        partnerY = captionY + textHeight + spacing;
        // 所要時間が範囲内に収まるまで、転がる向きと速さを乱数で選び直す
        while (true) {
            // The loop retries until a heading is found that is at least 2000 away from every
            // multiple of a quarter turn and gives an acceptable duration.
            heading = GameSupport.nextRandom() % 100000;
            int quarter;
            if ((quarter = heading % 25000) >= 2000 && quarter <= 23000) {
                // For a non-negative random value, the period falls between 6667 and 9999.
                period = GameSupport.nextRandom() % 3333 + 8333 - 1666;
                // The sweep is twice the heading's distance from a quarter turn, wrapped modulo a
                // full turn. Heading 10000 gives 30000, and heading 90000 gives -30000, because
                // Java's % keeps the sign; that is why flipTime takes the absolute value.
                sweep = ((25000 - heading) * 2 + 100000) % 100000;
                // With sweep 30000 and period 8000, flipTime is 30000 * 100 / 8000 = 375.
                flipTime = Math.abs(sweep) * 100 / period;
                pathY = pairY + pairHeight / 2;
                pathX = screenWidth / 2;
                radius = pairWidth / 2;
                // Each half-roll moves the pair by the chord of the swept arc, 2 * radius *
                // cos(sweep / 2).
                stride = Player.cos(sweep / 2) * 2 * radius / 1000;
                strideX = Player.sin(heading) * stride / 1000;
                strideY = Player.cos(heading) * stride / 1000;
                // limitX and limitY measure the room from the centre path to the screen edge on
                // the side the pair rolls toward.
                int limitY;
                if (strideY > 0) {
                    limitY = screenHeight - pathY + pairHeight / 2;
                } else {
                    limitY = -pathY - pairHeight / 2;
                }
                int limitX;
                if (strideX < 0) {
                    limitX = pathX - screenWidth - pairWidth / 2;
                } else {
                    limitX = pathX + pairWidth / 2;
                }
                // Steps is twice the number of strides that fit in the smaller of those limits,
                // with a minimum of 2. Steps are always even, so whole flip pairs play out.
                int steps;
                if (strideY == 0) {
                    steps = 2 * (limitX / strideX);
                } else if (strideX == 0) {
                    steps = 2 * (limitY / strideY);
                } else {
                    steps = 2 * Math.min(limitX / strideX, limitY / strideY);
                }
                if (steps == 0) {
                    steps = 2;
                }
                // Total roll time: 375 * 8 = 3000 is accepted, while 375 * 2 = 750 is rejected.
                int duration = flipTime * steps;
                // Offset from the pair's centre to the first pivot, at half the radius, turned by
                // half the sweep off the heading.
                pivotX = Player.sin(sweep / 2 + heading - 25000) * radius / 2 / 1000;
                pivotY = Player.cos(sweep / 2 + heading - 25000) * radius / 2 / 1000;
                // The start is set back by half the total travel, so the middle of the roll passes
                // through pathX, pathY.
                startX = pathX - strideX * steps / 2;
                startY = pathY + strideY * steps / 2;
                // The accepted time becomes the length of title step 1, which drawTitle case 1
                // animates.
                if (duration <= 5000 && duration >= 1500) {
                    GameData.durations[1] = duration;
                    return;
                }
            }
        }
    }

    public final void drawTitle(final Graphics g) {
        // Recomputed on every draw because it depends on the font of the Graphics passed in.
        captionX = (screenWidth - GameSupport.getStringWidth(g.getFont(), "in partnership with")) / 2;
        switch (Game.stepIndex) {
        // In step 0 the partner image moves linearly from x = screenWidth to its centred x as
        // phaseTime runs to the step's duration. The pair stays hidden, since stepIndex is not 2.
        case 0: {
            // パートナーロゴを右端から中央へスライド
            int partnerX = Game.centerX - (GameSupport.getImageWidth(24) >> 1);
            int from;
            drawLogos(g, (from = screenWidth) + (partnerX - from) * Game.phaseTime / GameData.durations[Game.stepIndex],
                    pathX - radius / 2 - (pairWidth >> 2), pathY - (pairHeight >> 1),
                    pathX + radius / 2 + (pairWidth >> 2) - rightWidth, pathY - (pairHeight >> 1), Game.stepIndex == 2);
            return;
        }
        case 1: {
            // 二つの画像が交互に支点となって転がる
            int firstX;
            // Within each 2 * flipTime cycle, the first half keeps the first point fixed while the
            // second swings around it, and the second half does the reverse. phaseTime / 2 /
            // flipTime counts finished cycles, and each one advances the pivot by one stride.
            int firstY;
            int secondX;
            int secondY;
            if (Game.phaseTime % (2 * flipTime) < flipTime) {
                int angle = 25000 + heading - Game.phaseTime % flipTime * sweep / flipTime + sweep / 2;
                firstX = startX + pivotX + strideX * (Game.phaseTime / 2 / flipTime);
                firstY = startY - pivotY - strideY * (Game.phaseTime / 2 / flipTime);
                secondX = firstX + Player.sin(angle) * radius / 1000;
                secondY = firstY - Player.cos(angle) * radius / 1000;
            } else {
                int angle = heading - 25000 + Game.phaseTime % flipTime * sweep / flipTime - sweep / 2;
                secondX = startX - pivotX + strideX + strideX * (Game.phaseTime / 2 / flipTime);
                secondY = startY + pivotY - strideY - strideY * (Game.phaseTime / 2 / flipTime);
                firstX = secondX + Player.sin(angle) * radius / 1000;
                firstY = secondY - Player.cos(angle) * radius / 1000;
            }
            // Past a quarter turn of heading, the two swinging points swap, so the left image
            // always carries the left end of the pair.
            if (heading > 25000) {
                drawLogos(g, Game.centerX - (GameSupport.getImageWidth(24) >> 1), firstX - (pairWidth >> 2), firstY - (pairHeight >> 1),
                        secondX + (pairWidth >> 2) - rightWidth, secondY - (pairHeight >> 1), true);
                return;
            }
            drawLogos(g, Game.centerX - (GameSupport.getImageWidth(24) >> 1), secondX - (pairWidth >> 2), secondY - (pairHeight >> 1),
                    firstX + (pairWidth >> 2) - rightWidth, firstY - (pairHeight >> 1), true);
            return;
        }
        // Step 2 rests the pair at the centre of the path. The pair is shown here because
        // stepIndex is 2.
        case 2:
            drawLogos(g, Game.centerX - (GameSupport.getImageWidth(24) >> 1), pathX - radius / 2 - (pairWidth >> 2), pathY - (pairHeight >> 1),
                    pathX + radius / 2 + (pairWidth >> 2) - rightWidth, pathY - (pairHeight >> 1), Game.stepIndex == 2);
            return;
        // Step 3 shows image 55 centred on green, with the notice text placed at the bottom-right
        // corner by its measured width and height.
        case 3: {
            g.setColor(0x5ca204);
            g.fillRect(0, 0, getWidth(), getHeight());
            GameSupport.drawSprite(g, 55, Game.centerX - (GameSupport.getImageWidth(55) >> 1), Game.centerY - (GameSupport.getImageHeight(55) >> 1), 0);
            int copyWidth = GameSupport.getStringWidth(g.getFont(), "\u00a9 Example Studio 2005");
            int copyHeight = GameSupport.getFontHeight(g.getFont());
            GameSupport.drawText(g, "\u00a9 Example Studio 2005", screenWidth - copyWidth, screenHeight - copyHeight, 0, 0, 0, 1);
            return;
        }
        default:
            GameData.fillScreen(g, 255, 255, 255);
            return;
        }
    }

    /**
     * Clears to white, then draws image 33 twice around centerX (the second copy with transform
     * 1), the partner image, the caption and, if showPair is set, the two pair images.
     */
    private void drawLogos(final Graphics g, final int partnerX, final int leftX, final int leftY, final int rightX, final int rightY, final boolean showPair) {
        GameData.fillScreen(g, 255, 255, 255);
        GameSupport.drawSprite(g, 33, Game.centerX - logoWidth, logoY, 0);
        GameSupport.drawSprite(g, 33, Game.centerX, logoY, 1);
        GameSupport.drawSprite(g, 24, partnerX, partnerY, 0);
        GameSupport.drawText(g, "in partnership with", captionX, captionY, 0, 0, 0, 0);
        if (showPair) {
            GameSupport.drawSprite(g, 32, leftX, leftY, 0);
            GameSupport.drawSprite(g, 69, rightX, rightY, 0);
        }
    }

    /**
     * Frees exactly the five images enterTitle loaded; the two lists must stay in step.
     */
    public final void exitTitle() {
        // レイアウト計算用：画像の破棄
        GameSupport.unloadImage(32);
        GameSupport.unloadImage(69);
        GameSupport.unloadImage(33);
        GameSupport.unloadImage(55);
        GameSupport.unloadImage(24);
    }

    /**
     * Creates the players only on the first call, so later rounds and menus reuse the same two
     * objects and their partner links.
     */
    protected final void ensurePlayers() {
        if (p1 == null) {
            p1 = new Player(1);
            p2 = new Player(0);
            p1.partner = p2;
            p2.partner = p1;
        }
    }

    public final void enterPlay() {
        super.enterPlay();
        // 左右のプレイヤー
        ensurePlayers();
        // モードの変更
        mode = 1;
        // updateFrame is called straight away, so the mode-1 setup (startRound) runs now rather
        // than on the next frame.
        changeMode = true;
        updateFrame();
    }

    /**
     * Resets the round state: time, lives, targets and bonuses. It clears the actors before
     * tileMap.loadLevel and places the camera after the level is loaded.
     */
    public final void startRound(final int level) {
        Game.keysTapped = 0;
        lastTarget = null;
        targets = 0;
        timeLeft = fullTime;
        super.level = level;
        lives = 3;
        clearActors();
        // レベルデータを読み込む
        tileMap.loadLevel(level);
        bonus = 0;
        bonusScore = 0;
        updateCamera();
        drainTime = false;
        // プレイ中
        sceneMode = 0;
    }

    public final boolean isCleared() {
        // 撃滅対象がすべて倒されたかで判定
        if (Game.screenState == 3 && targets <= 0) {
            return true;
        }
        return false;
    }

    public final boolean timeExpired() {
        // 時間切れか残機なし
        if (timeLeft > 0L && lives != 0) {
            return false;
        }
        return true;
    }

    protected final void updateCamera() {
        if (activePlayer != null) {
            // The camera targets the active player before the base class moves the camera towards
            // it.
            setTargetX(activePlayer);
            setTargetY(activePlayer);
        }
        super.updateCamera();
    }

    /**
     * The low byte of type picks the actor kind, while configure and init receive the full type.
     * Every created actor is also added, so types 0 and 1 add two actors (the partner is added
     * first) and type 51 adds three. Target kinds fall through to the shared AnimatedSprite branch
     * after counting. Types 40 and 41 build Bonus actors. Any unlisted type throws.
     */
    public final Sprite createActor(final int type) {
        Sprite ret = null;
        switch (type & 0xff) {
        // Type 0 makes p1 the returned, active player. Type 1 makes p1 inactive and returns p2.
        case 0:
            p1.setActive(true);
            ret = p1;
            addActor(p2);
            break;

        case 1:
            p1.setActive(false);
            ret = p2;
            addActor(p1);
            break;

        case 10:
        case 12:
        case 13:
        case 14:
        case 15:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 30:
            targets++;
        // Decorative kinds share the AnimatedSprite construction but do not change targets.
        case 11:
        case 16:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
            AnimatedSprite f = new AnimatedSprite();
            f.configure(type);
            ret = f;
            break;

        case 40:
        case 41:
            Bonus b = new Bonus();
            b.configure(type);
            ret = b;
            break;

        case 50:
        case 52:
        case 53:
        case 54:
        case 55:
            Indicator indicator = new Indicator();
            indicator.init(type);
            ret = indicator;
            break;
        case 51:
            // Type 51 deactivates p1 and adds both players before creating the indicator, so one
            // creation puts three actors on the field.
            p1.setActive(false);
            addActor(p2);
            addActor(p1);
            indicator = new Indicator();
            indicator.init(type);
            ret = indicator;
            break;
        }
        // 生成失敗
        if (ret == null) {
            throw new RuntimeException("no type actor '" + type + "' defined");
        }
        // フィールドに追加して返す
        addActor(ret);
        return ret;
    }

    /**
     * Drawing follows mode. While a pause substate is non-zero, only the base drawing runs.
     */
    public final void drawState(final Graphics g) {
        // ポーズ中は親に任せる
        if (subState != 0) {
            super.drawState(g);
            return;
        }
        // モード
        switch (mode) {
        case 1:
            // 2.002秒間はレベル表示のみ
            long delay;
            // Within 2002 the label slides in and out. With screenWidth 240 and a label 60 wide,
            // the distance is 300: x is 165 at delay 250, rests at 90 (label centre at 120) until
            // 1500, and reaches -60 at 2002. After that the iris opens over 800, matching
            // updateFrame's switch to mode 2 after 2802.
            if ((delay = Game.now - stateStartTime) >= 2002) {
                // その後はアイリスで開く
                super.drawState(g);
                drawIris(g, Game.now - stateStartTime - 2002, 800);
                return;
            }
            // 背景は黒
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // レベル
            String levelLabel = GameSupport.getText(GameData.levelLabels) + " " + (level + 1);
            // 座標
            int mx = screenWidth;
            int x1;
            int y1;
            // 移動距離
            long distance = mx + g.getFont().stringWidth(levelLabel);
            // 0.50秒までは右端から中央へ
            if (delay < 500) {
                x1 = mx - (int) (delay * distance / 2 / 500);
                y1 = screenHeight / 2;
            // 1.50秒になるまで停止
            } else if (delay < 500 + 1000) {
                x1 = mx - (int) (distance / 2);
                y1 = screenHeight / 2;
            // 1.50～2.002秒で左端へ抜ける
            } else {
                x1 = mx - (int) ((delay - 500 - 1000) * distance / 2 / 502 + distance / 2);
                y1 = screenHeight / 2;
            }
            g.setColor(0xffffff);
            GameSupport.drawText(g, levelLabel, x1, y1, 255, 255, 255, 0);
            return;

        case 2:
            // プレイ中
            super.drawState(g);
            return;

        // The iris closes only after the time and lives tallies end. stateStartTime was reset at
        // the last tally step, so the one-second close lines up with updateFrame's one-second wait
        // before the next level.
        case 3:
            super.drawState(g);
            drawResult(g, false);
            // 残り時間の加算中
            if (this.timeLeft > 0) {
                return;
            }
            // 残機の加算中
            if (lives > 0) {
                return;
            }
            // アイリスで閉じる
            drawIris(g, 1000 - (Game.now - stateStartTime), 1000);
            return;
        // The result panel stays for 3000 and then closes over 1000, which ends as updateFrame
        // restarts the level after 4000.
        case 4:
            super.drawState(g);
            // 終了メッセージ表示
            drawResult(g, true);
            // 3秒経つまで待つ
            if (Game.now < stateStartTime + 3000) {
                return;
            }
            // アイリスで閉じる
            drawIris(g, 1000 - (Game.now - stateStartTime - 3000), 1000);
            return;
        // 全クリアのメッセージ
        case 5:
            drawWinPanel(g);
            break;
        }
    }

    public final void drawWinPanel(final Graphics g) {
        // The panel is centred, with three stacked bands: yellow title, white score and yellow
        // footer.
        int left = (screenWidth - gaugeWidth) / 2;
        int top = (screenHeight - gaugeHeight) / 2;
        g.setColor(0xffff00);
        g.fillRect(left, top, gaugeWidth, gaugeTopHeight);
        g.setColor(0x000000);
        drawCentered(g, GameSupport.getText(GameData.winTexts), top + (gaugeTopHeight - GameSupport.getFontHeight(g.getFont())) / 2);
        // スコア表示
        g.setColor(0xffffff);
        g.fillRect(left, top + gaugeTopHeight, gaugeWidth, gaugeBottomHeight);
        g.setColor(0x000000);
        drawCentered(g, GameSupport.getText(GameData.scoreWord), top + gaugeTopHeight + 5);
        drawCentered(g, "" + score, top + gaugeTopHeight + g.getFont().getHeight() + 10);
        g.setColor(0xffff00);
        g.fillRect(left, top + gaugeTopHeight + gaugeBottomHeight, gaugeWidth, gaugeTopHeight);
    }

    public final void drawResult(final Graphics g, final boolean gameover) {
        // 0.4秒かけて拡大する
        int per = 100;
        // per grows from 0 to 100 over 400 after the mode starts, scaling an 80x94 panel made of
        // bands 30, 24 and 40 tall. At 200 it is 50, giving a 40x47 panel. Text appears only once
        // updateFrame sets enlarged.
        if (!enlarged) {
            per = (int) ((Game.now - stateStartTime) * 100 / 400);
        }
        int left = (screenWidth - (80 * per / 100)) / 2;
        int top = (screenHeight - (94 * per / 100)) / 2;
        g.setColor(0x000000); // black
        g.fillRect(left, top, 80 * per / 100, 30 * per / 100);
        g.setColor(0xffffff); // white
        g.fillRect(left, top + 30 * per / 100, 80 * per / 100, 24 * per / 100);
        g.setColor(0x000000); // black
        g.fillRect(left, top + 30 * per / 100 + 24 * per / 100, 80 * per / 100, 40 * per / 100);
        // 文字列は拡大終了後に描画
        if (enlarged) {
            g.setColor(0xffffff); // white
            // Text offsets (5, 35 and 59 from the top) are fixed to the unscaled band heights.
            drawCentered(g, GameSupport.getText(gameover ? GameData.loseTexts : GameData.scoreWord), top + 5);
            g.setColor(0x000000); // black
            drawCentered(g, "" + score, top + 30 + 5);
            if (gameover) {
                g.setColor(0xffffff);
                drawCentered(g, "-300", top + 30 + 24 + 5);
                return;
            }
            g.setColor(0xffff00); // yellow
            drawCentered(g, "+" + bonus, top + 30 + 24 + 5);
            g.setColor(0xff0000); // red
            drawCentered(g, "+" + bonusScore, top + 30 + 24 + g.getFont().getHeight() + 10);
        }
    }

    /**
     * The hole grows in proportion to delay / total. Half of 800 on a 240x320 screen leaves a
     * 120x160 hole at 60,80.
     */
    public final void drawIris(final Graphics g, final long delay, final long total) {
        // 経過の割合に従って開口部の大きさを決める
        int rw = (int) (delay * screenWidth / total);
        int rh = (int) (delay * screenHeight / total);
        // 黒で
        g.setColor(0x000000);
        // 開口部の外側を塗りつぶす
        drawMask(g, (screenWidth - rw) / 2, (screenHeight - rh) / 2, rw, rh);
    }

    /**
     * Paints the four rectangles around the given hole with the current colour, leaving the hole
     * untouched.
     */
    public final void drawMask(final Graphics g, final int x, final int y, final int width, final int height) {
        // 上
        g.fillRect(0, 0, screenWidth, y);
        // 下
        g.fillRect(0, y + height, screenWidth, screenHeight - y - height);
        // 左
        g.fillRect(0, y, x, height);
        // 右
        g.fillRect(x + width, y, screenWidth - x - width, height);
    }

    // インフォメーション描画
    public final void drawOverlay(final Graphics g) {
        // タイマ：ゲームオーバー時は時間切れなら点滅
        if (mode != 4 || timeLeft > 0 || Game.now % 500 < 250) {
            // The timer is drawn except in game over with no time left. There it blinks, showing
            // during the first 250 of every 500.
            int iconX = timerPos;
            int iconY = timerPos;
            int iconWidth = GameSupport.getImageWidth(54);
            int iconHeight = GameSupport.getImageHeight(54);
            GameSupport.drawSprite(g, 54, iconX - (iconWidth >> 1), iconY - (iconHeight >> 1), 0);
            int timerX = iconX + (iconWidth >> 1);
            int timerY = iconY - (iconHeight >> 1);
            // The bar runs from the icon's right edge to timerPos short of the screen's right
            // side.
            int timerWidth = screenWidth - timerPos - timerX;
            g.setColor(0xff0000); // red
            g.fillRect(timerX, timerY, timerWidth, 5);
            // The yellow fill scales with timeLeft. With a bar 150 wide and half the time left, it
            // is 148 * 15000 / 30000 = 74.
            int totalWidth = (int) (timeLeft * (timerWidth - 2) / fullTime);
            g.setColor(0xffff00); // yellow
            g.fillRect(timerX, timerY, totalWidth, 5);
            g.setColor(0x000000); // black
            g.drawRect(timerX, timerY, timerWidth, 5);
        }
        // 撃滅対象の残り数
        String remain = "" + targets;
        // The remaining target count is centred on image 34, which sits above the lives row.
        int remainWidth = GameSupport.getStringWidth(g.getFont(), remain);
        int remainHeight = GameSupport.getFontHeight(g.getFont());
        int heartWidth = GameSupport.getImageWidth(34);
        int heartHeight = GameSupport.getImageHeight(34);
        int heartX = scoreX;
        int heartY = screenHeight - marginTop - marginBottom - heartHeight;
        GameSupport.drawSprite(g, 34, heartX - (heartWidth >> 1), heartY - (heartHeight >> 1), 0);
        GameSupport.drawText(g, remain, heartX - (remainWidth >> 1) + 1, heartY - (remainHeight >> 1), 0, 0, 0, 2);
        // 残機数
        int lifeWidth = GameSupport.getImageWidth(35);
        int lifeHeight = GameSupport.getImageHeight(35);
        int lifeX = iconStartX;
        int lifeY = screenHeight - marginBottom - lifeHeight;
        // One life icon is drawn per remaining life, each shifted right by the icon width.
        for (int i = 0; i < lives; i++) {
            GameSupport.drawSprite(g, 35, lifeX - (lifeWidth >> 1), lifeY - (lifeHeight >> 1), 0);
            lifeX += lifeWidth;
        }
    }

    /**
     * A frame either runs the one-time setup for a freshly changed mode and returns, or runs that
     * mode's per-frame logic. Every path returns 0, except the all-clear key press, which returns
     * 2.
     */
    public final byte updateFrame() {
        // 未処理のモード変更の反映
        if (nextMode != 0) {
            // Music is stopped on every applied change, before the new mode's setup starts its own
            // track.
            GameSupport.stopMusic();
            mode = nextMode;
            changeMode = true;
            nextMode = 0;
        }
        if (changeMode) {
            Game.keysTapped = 0;
            // 状態の始まった時間を記録
            stateStartTime = Game.now;
            // モード分岐：初期
            switch (mode) {
            // Setup for mode 1 starts the round at the current level. This is also how a game-over
            // retry and a next-level step restart play.
            case 1:
                startRound(level);
                super.updateFrame();
                break;
            case 2:
                // プレイ中
                timeLeft = fullTime;
                sceneMode = 2;
                break;
            // Setup for mode 3 resets the bonuses and restarts the panel growth.
            case 3:
                // ステージクリア
                GameSupport.playMusic(77);
                GameSupport.startMusic(false);
                bonus = 0;
                bonusScore = 0;
                enlarged = false;
                break;
            case 4:
                // ゲームオーバー
                GameSupport.playMusic(78);
                GameSupport.startMusic(false);
                // 失敗した場合は減点
                score -= 300;
                enlarged = false;
                break;
            // Setup for mode 5 records the high score, then saves with savedLevel -1 so no
            // continue is offered.
            case 5:
                // 全クリア
                GameSupport.playMusic(76);
                GameSupport.startMusic(false);
                insertHighScore(score);
                // 続きのデータを消して保存
                savedLevel = -1;
                GameSupport.saveGame();
                break;
            }
            changeMode = false;
            return 0;
        }
        // Clears any request, so only this frame's logic below decides the next mode.
        nextMode = 0;
        // モード分岐：毎フレーム
        switch (mode) {
        case 1:
            super.updateFrame();
            // モード変更判定
            if (Game.now > stateStartTime + 2002 + 800) {
                nextMode = 2;
            }
            break;
        // After the intro ends, play runs at move speed 300. Clearing takes precedence over
        // expiry, and a clear waits while the last target is still frozen.
        case 2:
            // プレイ中
            Game.moveSpeed = 300;
            // 基本アクター処理
            super.updateFrame();
            // 撃滅判定
            if (isCleared()) {
                // 最後の撃滅対象が消えるまで待つ
                if (lastTarget == null || !lastTarget.frozen) {
                    nextMode = 3;
                }
                break;
            }
            // 限界判定
            if (timeExpired()) {
                nextMode = 4;
                break;
            }
            // 時間を減らす
            if (drainTime) {
                timeLeft -= Game.deltaTime;
            }
            break;
        case 3:
            // ステージクリア - 拡大表示
            if (!enlarged) {
                // The tally waits until the panel has grown for 400.
                if (Game.now >= stateStartTime + 400) {
                    enlarged = true;
                }
                break;
            }
            // ステージクリア - 残り時間をスコアに加算
            if (timeLeft > 0) {
                // Time is tallied ten times faster than it elapsed. The score gained is delta *
                // 300 / fullTime, so a full 30000 is worth up to 300. Each step truncates, so with
                // deltaTime 33 a step of 330 gives 3 rather than 3.3.
                long delta = Game.deltaTime * 10;
                if (delta > timeLeft) {
                    delta = timeLeft;
                }
                long sc = delta * 10 * 30 / fullTime;
                bonus += sc;
                score += sc;
                // 加算した分残り時間を減らす
                timeLeft -= delta;
                // 時間を使い切ったら
                if (timeLeft <= 0) {
                    // The clock is restarted so the lives tally waits a full second first.
                    stateStartTime = Game.now;
                }
                break;
            }
            // ステージクリア - 残機をスコアに加算
            if (lives > 0) {
                // 1秒ごとに
                if (Game.now > stateStartTime + 1000) {
                    // Each life is worth 100 and is tallied one per second.
                    stateStartTime = Game.now;
                    bonusScore += 100;
                    score += 100;
                    lives--;
                }
                break;
            }
            // ステージクリア - 次のステージへ
            if (Game.now > stateStartTime + 1000) {
                // The next mode is chosen only after a further second. Passing the last level goes
                // to mode 5; otherwise mode 1 plays the next level.
                level++;
                if (level >= tileMap.getLevelCount()) {
                    // 全ステージ終了
                    nextMode = 5;
                    break;
                }
                nextMode = 1;
            }
            break;
        // Game over restarts mode 1 at the same level after 4000, keeping the score already
        // reduced by 300.
        case 4:
            // ゲームオーバー - 拡大表示
            if (!enlarged) {
                if (Game.now >= stateStartTime + 400) {
                    enlarged = true;
                }
                break;
            }
            // ゲームオーバー - 4秒後にやり直し
            if (Game.now > stateStartTime + 4000) {
                nextMode = 1;
            }
            break;
        case 5:
            // 全クリア→キー入力で終了
            if (Game.now > stateStartTime + 1000 && (Game.keysPressed & 0x10) != 0) {
                // The all-clear screen ignores keys for its first 1000; after that, key bit 0x10
                // ends it.
                return 2;
            }
            break;
        }
        return 0;
    }

    public final void setLastTarget(final AnimatedSprite target) {
        // Each call stands for one defeated target, so calling this twice for one target counts it
        // twice.
        targets--;
        lastTarget = target;
    }

    /* 水平中央寄せ */
    public final void drawCentered(final Graphics g, final String text, final int y) {
        // In MIDP an anchor of 0 counts as top-left, so y is the top of the text.
        g.drawString(text, (screenWidth - GameSupport.getStringWidth(g.getFont(), text)) / 2, y, 0);
    }

    /**
     * Loads four images (exitMenu frees the same four), starts from an empty actor list and places
     * player type 1 for the menu scene.
     */
    public final void enterMenu() {
        super.enterMenu();
        // ゲーム用：画像の読み込み
        GameSupport.loadImage(47);
        GameSupport.loadImage(51);
        GameSupport.loadImage(75);
        GameSupport.loadImage(71);
        ensurePlayers();
        // 初期化
        clearActors();
        sceneMode = 0;
        // Player type 1 is created first to occupy the actor list, then centred, and the camera
        // is put on it at once.
        Sprite a = createActor(1);
        activatePending();
        // The player is centred first so the camera can be snapped to it. It is then moved to the
        // bottom of the world area while the camera stays put.
        a.setPosition(screenWidth * GameData.unit / 2, screenHeight * GameData.unit / 2);
        setTargetX(a);
        setTargetY(a);
        super.updateCamera();
        a.setPosition(screenWidth * GameData.unit / 2, screenHeight * GameData.unit - a.height);
    }

    public final void drawMenu(final Graphics g) {
        super.drawMenu(g);
        // アクター全描き
        for (int i = 0; i <= activeCount; i++) {
            // The loop runs up to and including activeCount.
            activeObjects[i].draw(g, Game.now, Game.deltaTime);
        }
    }

    public final byte updateMenu() {
        // When either player hits a wall, that player handles the segment it hit and its partner
        // reverses direction.
        updateObjects(Game.now, Game.deltaTime);
        int hit;
        // 左プレイヤー
        if ((hit = checkWall(p1)) >= 0) {
            p1.onTrackSegment(hit, Game.now, Game.deltaTime, 0, 0);
            p2.toggleDirection(Game.now);
        }
        // 右プレイヤー
        if ((hit = checkWall(p2)) >= 0) {
            p2.onTrackSegment(hit, Game.now, Game.deltaTime, 0, 0);
            p1.toggleDirection(Game.now);
        }
        return super.updateMenu();
    }

    /**
     * On screen state 2, only an inactive player is tested, against the screen edges, returning 0
     * on contact and -1 otherwise. In any other state, the tile map's result is returned
     * unchanged.
     */
    public final int checkWall(final Player player) {
        if (Game.screenState == 2) {
            // 画面端に近づいたら0を返す
            if (!player.active
                    && (worldToScreenX(player.getLeft()) < hitMargin
                            || worldToScreenX(player.getRight()) > screenWidth - hitMargin
                            || worldToScreenY(player.getTop()) < hitMargin
                            || worldToScreenY(player.getBottom()) > screenHeight - hitMargin)) {
                return 0;
            }
            return -1;
        }
        // タイルマップで判定する
        return TileMap.getInstance().findWallTile(player);
    }

    public final void exitMenu() {
        super.exitMenu();
        // ゲーム用：画像の破棄
        GameSupport.unloadImage(47);
        GameSupport.unloadImage(51);
        GameSupport.unloadImage(75);
        GameSupport.unloadImage(71);
    }

    /* 残り時間を1/4分だけ加算 */
    public final void addTime() {
        // Adds a quarter of the full time and caps it there. 25000 + 7500 gives 32500, which is
        // held at 30000.
        timeLeft += fullTime / 4;
        // 上限制限
        if (timeLeft > fullTime) {
            timeLeft = fullTime;
        }
    }

    /**
     * Maps time to a value that swings between highest and lowest, repeating every half period.
     * Per the cosine reading, time 0 gives highest and a quarter period gives lowest. A zero
     * period returns lowest.
     */
    public static final int interpolate(final long time, final long period, final int lowest, final int highest) {
        if (period == 0) {
            return lowest;
        }
        // time is scaled so that one period equals a full turn of 100000.
        int p = (int) (time * 100000 / period);
        // Cosine over half a turn offset by a quarter gives a wave, so (cos + 1000) spans 0..1000
        // and the result stays in lowest..highest.
        p = (int) ((Player.cos(p % 50000 + 25000) + 1000L) * (highest - lowest) / 1000) + lowest;
        return p;
    }

    /**
     * Leaving during play costs 300 once the timer has moved. Progress is saved unless the game
     * was already won.
     */
    public final void releaseAssets() {
        // プレイ中に終了した場合は減点
        if (mode == 2 && timeLeft != fullTime) {
            score -= 300;
        }
        // 全クリア後以外は進行状況を保存
        if (mode != 5) {
            saveProgress();
        }
        // 親処理
        super.releaseAssets();
    }

    private void saveProgress() {
        // Loading right after saving brings the fields in line with what was stored.
        savedLevel = level;
        savedScore = score;
        GameSupport.saveGame();
        GameSupport.loadGame();
    }

    /**
     * Loads first, so savedLevel and savedScore hold the stored values before they are copied into
     * the game.
     */
    private void restoreProgress() {
        GameSupport.loadGame();
        level = savedLevel;
        score = savedScore;
    }

    /**
     * Fills the shared eight-byte buffer with the level, then the score.
     */
    public final byte[] getSaveData() {
        writeInt(saveBuffer, 0, savedLevel);
        writeInt(saveBuffer, 4, savedScore);
        return saveBuffer;
    }

    /**
     * -1 in both fields marks that no game is in progress to continue.
     */
    public final void onReset() {
        savedLevel = -1;
        savedScore = -1;
    }

    /**
     * Reads the level at offset and the score at offset + 4, the same layout getSaveData writes.
     */
    public final void loadSaveData(final byte[] data, final int offset) {
        savedLevel = readInt(data, offset);
        savedScore = readInt(data, offset + 4);
    }

    /**
     * A fresh game starts at level 0 with score 0.
     */
    public final void onPlay() {
        score = 0;
        level = 0;
    }

    public final void onBack() {
        restoreProgress();
    }

    /**
     * A game can be continued whenever savedLevel is not -1.
     */
    public final boolean canContinue() {
        if (savedLevel != -1) {
            return true;
        }
        return false;
    }

    public final String[] buildMainItems() {
        return super.buildMainItems();
    }

    /**
     * While the timer is running, the text's first "100" is replaced with "300", the last three
     * characters of "000300". For example, "lose 100" becomes "lose 300", which matches the
     * penalty releaseAssets takes.
     */
    public final String getLabel() {
        // プレイ中の場合は減点を表示
        if (mode == 2 && timeLeft != fullTime) {
            String s = GameSupport.getText(GameData.unfinishedWarnings);
            int mi = s.indexOf("100");
            String edited = "000300".substring("000300".length() - 3);
            edited = s.substring(0, mi) + edited + s.substring(mi + 3);
            return super.getLabel() + " " + edited;
        }
        return super.getLabel();
    }

    public final void buildMenus() {
        super.buildMenus();
        // The second help item is shown only when a saved game exists; otherwise it is null.
        helpItems[1] = savedLevel == -1 ? null : GameSupport.getText(GameData.savedGameLabels);
    }
}
