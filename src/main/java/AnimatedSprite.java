/*
 * Runs a level sprite whose behaviour comes from per-type static tables. configure unpacks a
 * packed id and size. advance then resizes the sprite and sways it about baseX, and selectFrame
 * picks frames by size step and remaining lives. Player collisions cost lives, kick the player and
 * switch to hit or death frames; onCycleEnd then either removes a dead sprite or goes back to size
 * frames. Ids from 31 up skip all of this: they push the player and draw moving two-colour
 * stripes. configure must run before anything reads the tables, because it sets typeIndex and
 * stripeIndex.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Sprite {
    // Per stripe effect: the two alternating colours.
    public static int[][] stripeColors;
    // Per stripe effect: {speed, x direction, y direction}.
    public static int[][] stripeParams;
    // Per type: {sway range, sway period}.
    public static int[][] swayParams;
    /**
     * Starting lives per type, which configure copies into lives.
     */
    public static int[] lifeCounts;
    public static boolean[] solidFlags;
    // Per type: {minimum size, maximum size}.
    public static int[][] sizeRanges;
    /**
     * Period passed to Stage.interpolate for the size swing between the sizeRanges bounds.
     */
    public static int[] growPeriods;
    public static boolean[] persistentFlags;
    public static boolean[] altFlags;
    public static boolean[] extraFlags;
    /**
     * Compared with Player.side to decide whether a hit counts.
     */
    public static int[] requiredModes;
    public static int[] extraValues;
    /**
     * Indexed [type][size step][lives - 1] to give a frame list; sizeTimings uses the same layout
     * and holds the matching timings.
     */
    public static int[][][][] sizeFrames;
    public static int[][][][] sizeTimings;
    /**
     * Per-type frames shown on a hit that does not destroy the sprite; an empty row means no hit
     * animation.
     */
    public static int[][] hitFrames;
    public static int[][] hitTimings;
    /**
     * Per-type frames shown from the hit that takes the last life until onCycleEnd removes the
     * sprite.
     */
    public static int[][] deathFrames;
    public static int[][] deathTimings;
    int lives;
    int typeIndex;
    int stripeIndex;
    boolean persistent;
    boolean altFlag;
    int extraValue;
    boolean extraFlag;
    int requiredMode;
    /**
     * False while hit frames play, so selectFrame leaves them in place until onCycleEnd sets it
     * again.
     */
    boolean sizeAnimEnabled;
    /**
     * Centre of the horizontal sway; setPosition records it so advance can swing posX around it.
     */
    int baseX;
    int typeId;
    /**
     * Time of the hit that took the last life, or -1 while alive; once set, advance and
     * selectFrame stop changing size and frames.
     */
    private long deathTime;

    /**
     * Unpacks config as three bytes: bits 0-7 are the type id, 8-15 the width and 16-23 the
     * height, both sizes in units of 270000. For example 0x020114 gives id 20 (typeIndex 10),
     * width 270000 and height 540000.
     */
    public final void configure(int config) {
        super.width = 270000 * ((config & 0xff00) >> 8);
        super.height = 270000 * ((config & 0xff0000) >> 16);
        int state = config & 0xff;
        this.deathTime = -1L;
        this.typeId = state;
        // typeIndex indexes the per-type tables, and stripeIndex the stripe tables. Ids from 31 up
        // are stripe sprites, so stripeIndex is only valid for those.
        this.typeIndex = state - 10;
        this.stripeIndex = state - 31;
        this.lives = lifeCounts[this.typeIndex];
        this.persistent = persistentFlags[this.typeIndex];
        this.altFlag = altFlags[this.typeIndex];
        this.extraValue = extraValues[this.typeIndex];
        this.extraFlag = extraFlags[this.typeIndex];
        this.requiredMode = requiredModes[this.typeIndex];
        super.solid = solidFlags[this.typeIndex];
        // Swaying types get depth 1 and still ones depth 0.
        if (swayParams[this.typeIndex][0] != 0) {
            super.depth = 1;
        } else {
            super.depth = 0;
        }

        this.sizeAnimEnabled = true;
    }

    public final void setPosition(int x, int y) {
        this.baseX = x;
        super.setPosition(x, y);
    }

    public final boolean isActive() {
        return false;
    }

    public final boolean isHostile() {
        return false;
    }

    public final void onCollide(Sprite other, long collisionTime, long dt) {
        if (!(other instanceof Player)) {
            return;
        }

        Player player = (Player) other;
        // Stripe zones never lose lives. An active player gets a recoil of direction times speed
        // on each axis, and that speed also becomes Game.moveSpeed.
        if (this.isStripe()) {
            if (player.active) {
                int vx = stripeParams[this.stripeIndex][1] * stripeParams[this.stripeIndex][0];
                int vy = stripeParams[this.stripeIndex][2] * stripeParams[this.stripeIndex][0];
                player.setRecoil(vx, vy);
                Game.moveSpeed = stripeParams[this.stripeIndex][0];
            }

            return;
        }

        // A sprite already out of lives ignores further hits while its death frames play.
        if (this.lives <= 0) {
            return;
        }

        // Integer.MAX_VALUE lives mean the sprite cannot be worn down: a hit only replays the hit
        // animation, and the player is not kicked.
        if (this.lives == Integer.MAX_VALUE) {
            this.restartAnimation();
            return;
        }

        // A required mode of 2 accepts any player mode.
        if (this.requiredMode == 2 || this.requiredMode == player.side) {
            --this.lives;
            player.startKick();

            // Only the hit that takes the last life records deathTime, adds 10 points and switches
            // to death frames. A non-persistent sprite is also handed to Stage as its last target.
            if (this.deathTime == -1L && this.lives <= 0) {
                this.deathTime = collisionTime;
                Game.canvas.addScore(10);
                this.setFrames(deathFrames[this.typeIndex], deathTimings[this.typeIndex], true);
                if (!this.persistent) {
                    Stage.instance.setLastTarget(this);
                }
            } else {
                this.restartAnimation();
            }
        }
    }

    public final void restartAnimation() {
        if (hitFrames[this.typeIndex].length > 0) {
            this.sizeAnimEnabled = false;
            this.setFrames(hitFrames[this.typeIndex], hitTimings[this.typeIndex], true);
        }
    }

    public final void advance(long time, long dt) {
        super.advance(time, dt);
        if (this.lives < 0) {
            return;
        }

        if (this.isStripe()) {
            return;
        }

        if (this.deathTime != -1L) {
            return;
        }

        int minWidth = sizeRanges[this.typeIndex][0];
        int maxWidth = sizeRanges[this.typeIndex][1];
        // Width and height get the same value, so the sprite stays square whatever sizes configure
        // unpacked.
        super.width = super.height = Stage.interpolate(time, growPeriods[this.typeIndex], minWidth, maxWidth);
        this.selectFrame();
        // With sway range r, posX is interpolated between baseX - r/2 and baseX + r/2 over the
        // sway period; for r = 200000 and baseX 500000 that is 400000 to 600000.
        if (swayParams[this.typeIndex][0] != 0) {
            int minPosX = this.baseX - swayParams[this.typeIndex][0] / 2;
            int maxPosX = this.baseX + swayParams[this.typeIndex][0] / 2;
            super.posX = Stage.interpolate(time, swayParams[this.typeIndex][1], minPosX, maxPosX);
        }
    }

    // Picks the frame set matching the current size and remaining lives.
    final void selectFrame() {
        if (!this.sizeAnimEnabled) {
            return;
        }

        if (this.deathTime != -1L) {
            return;
        }

        int minWidth = sizeRanges[this.typeIndex][0];
        int maxWidth = sizeRanges[this.typeIndex][1];
        int numFrames = sizeFrames[this.typeIndex].length;
        int frameIndex = 0;
        if (numFrames != 1) {
            // step is the width covered by one frame set, and adding step/2 rounds to the nearest
            // set. With bounds 100000 and 400000 and four sets, step is 100000, so width 260000
            // gives (160000 + 50000) / 100000 = 2.
            int step = (maxWidth - minWidth) / (numFrames - 1);
            frameIndex = (super.width - minWidth + step / 2) / step;
        }

        if (frameIndex < 0 || frameIndex >= numFrames) {
            throw new RuntimeException("error during processing image size number : " + frameIndex
                    + " / " + numFrames + " (width = " + super.width + " / " + maxWidth + ")");
        }

        // The life index picks the frame list for the remaining lives, so 3 lives use entry 2;
        // unkillable sprites always use entry 0.
        int timingIndex = 0;
        if (this.lives != Integer.MAX_VALUE) {
            timingIndex = this.lives - 1;
        }

        int imageCount = sizeFrames[this.typeIndex][frameIndex].length;
        if (timingIndex < 0 || timingIndex >= imageCount) {
            throw new RuntimeException(
                    "error when accessing images data for lifeAnimNum =  " + timingIndex + " / " + imageCount);
        }

        int timingArrays = sizeTimings[this.typeIndex][frameIndex].length;
        if (timingIndex < 0 || timingIndex >= timingArrays) {
            throw new RuntimeException(
                    "error when accessing timing data for lifeAnimNum =  " + timingIndex + " / " + timingArrays);
        }

        this.setFrames(sizeFrames[this.typeIndex][frameIndex][timingIndex], sizeTimings[this.typeIndex][frameIndex][timingIndex]);
    }

    protected final void onCycleEnd() {
        // A dead sprite is removed once its death frames finish; otherwise the hit frames give way
        // to size frames again.
        if (this.deathTime != -1L) {
            Game.canvas.removeLater(this);
        } else {
            this.sizeAnimEnabled = true;
            this.selectFrame();
        }
    }

    // Stripe sprites are drawn as moving stripes of two alternating colours instead of frames.
    public final void draw(Graphics graphics, long time, long dt) {
        if (this.isStripe()) {
            // These are the x and y direction components. A negative one starts the stripes at the
            // right or bottom edge and runs them back toward the left or top.
            int effectDir = stripeParams[this.stripeIndex][1];
            int effectPhase = stripeParams[this.stripeIndex][2];
            int left = Game.canvas.worldToScreenX(this.getLeft());
            int top = Game.canvas.worldToScreenY(this.getTop());
            int pixelWidth = Game.canvas.toPixels(super.width);
            int pixelHeight = Game.canvas.toPixels(super.height);
            int stripeLength = Game.canvas.toPixels(120000);
            // The stripe phase cycles over 240000 units of time scaled by speed, which is one
            // full pair of 120000-long stripes. In the first half a single partial stripe of
            // colour 1 is drawn. In the second half a partial stripe of colour 0 comes first, then
            // a full one of colour 1.
            int offset = (int) ((long) stripeParams[this.stripeIndex][0] * time % 240000L);
            int phaseLength = Game.canvas.toPixels(offset);
            int stripeX = left;
            int stripeY = top;
            if (effectDir < 0) {
                stripeX = left + pixelWidth;
            }

            if (effectPhase < 0) {
                stripeY = top + pixelHeight;
            }

            int colorIndex = 0;
            int firstLength;
            int segmentLength;
            if (offset > 120000) {
                firstLength = phaseLength - stripeLength;
                this.drawSegment(graphics, stripeX, stripeY, left, top, pixelWidth, pixelHeight, effectDir, effectPhase, firstLength, 0);
                stripeX += firstLength * effectDir;
                stripeY += firstLength * effectPhase;
                segmentLength = stripeLength;
                this.drawSegment(graphics, stripeX, stripeY, left, top, pixelWidth, pixelHeight, effectDir, effectPhase, segmentLength, 1);
                stripeX += segmentLength * effectDir;
                stripeY += segmentLength * effectPhase;
            } else {
                firstLength = phaseLength;
                this.drawSegment(graphics, stripeX, stripeY, left, top, pixelWidth, pixelHeight, effectDir, effectPhase, firstLength, 1);
                stripeX += firstLength * effectDir;
                stripeY += firstLength * effectPhase;
            }

            segmentLength = stripeLength;
            // Full stripes alternate from colour 0 until the next one would start outside the
            // sprite box, so the colours keep alternating after the leading partial stripes.
            while (stripeX <= left + pixelWidth
                    && stripeY <= top + pixelHeight
                    && stripeX >= left
                    && stripeY >= top) {
                this.drawSegment(graphics, stripeX, stripeY, left, top, pixelWidth, pixelHeight, effectDir, effectPhase, segmentLength, colorIndex);
                stripeX += segmentLength * effectDir;
                stripeY += segmentLength * effectPhase;
                segmentLength = stripeLength;
                colorIndex = 1 - colorIndex;
            }
        } else {
            super.draw(graphics, time, dt);
        }
    }

    private boolean isStripe() {
        return this.typeId >= 31;
    }

    /**
     * dt is the stripe length along (dx, dy), and the other side spans the whole box. For dx = -1,
     * dy = 0, length 20 and screenLeft 100, the width is -20, so the rectangle is flipped to start
     * at x 80 with width 20 and full height; it is then clipped to the box given by left, top,
     * width and height.
     */
    private void drawSegment(Graphics graphics, int screenLeft, int screenTop, int left, int top, int width, int height, int dx, int dy, int dt, int colorIndex) {
        graphics.setColor(stripeColors[this.stripeIndex][colorIndex]);
        int segmentWidth = width * Math.abs(dy) + dt * dx;
        int segmentHeight = height * Math.abs(dx) + dt * dy;
        int localLeft = screenLeft;
        int localTop = screenTop;
        if (segmentWidth < 0) {
            localLeft = screenLeft + segmentWidth;
            segmentWidth = -segmentWidth;
        }

        if (segmentHeight < 0) {
            localTop = screenTop + segmentHeight;
            segmentHeight = -segmentHeight;
        }

        if (localLeft < left) {
            segmentWidth += localLeft - left;
            localLeft = left;
        }

        if (localTop < top) {
            segmentHeight += localTop - top;
            localTop = top;
        }

        if (segmentWidth + localLeft > left + width) {
            segmentWidth = left + width - localLeft;
        }

        if (segmentHeight + localTop > top + height) {
            segmentHeight = top + height - localTop;
        }

        GameSupport.fillRectClipped(graphics, localLeft, localTop, segmentWidth, segmentHeight);
    }
}
