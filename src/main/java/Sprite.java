/*
 * Abstract base for an animated, moving game object that is placed by its center in world units.
 * advance saves the previous position and applies velocity times dt. draw picks the current frame
 * from the accumulated animation time, draws it centered on the screen position and records
 * whether it was on screen. collidesWith tests against another sprite and stores the separation on
 * both sprites. updateOnTrack reads the prevX and prevY that advance sets, so advance must run
 * first in each step; subclasses hook in through onCycleEnd, checkHit, onCollide and
 * onTrackSegment.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    protected int[] frameIds;       // image IDs
    protected int[] frameDurations; // ms per frame
    protected long animTime;
    protected boolean looping;
    protected boolean solid = true;
    protected boolean visible = true;


    // World coordinates
    public int posX, posY;
    protected int prevX, prevY;
    public int depth;

    // Velocity
    protected int velX, velY;

    public boolean frozen;


    // Dimensions (world units)
    protected int width = 200000;
    protected int height = 200000;

    long deltaX, deltaY, distSq;

    // === Animation ===

    private int cycleLength;

    /**
     * Sums the durations into cycleLength, which draw uses as a modulus, so an empty or all-zero
     * durations array leaves it 0. Clears looping and leaves animTime unchanged, so the new frames
     * continue from the current animation time.
     */
    public final void setFrames(int[] frameIds, int[] frameDurations) {
        this.frameIds = frameIds;
        this.frameDurations = frameDurations;
        this.cycleLength = 0;
        for (int i = 0; i < frameDurations.length; i++) {
            cycleLength += frameDurations[i];
        }
        looping = false;
    }

    /**
     * Resets animTime before delegating, and sets looping afterwards because the two-argument
     * overload always clears it.
     */
    public final void setFrames(int[] frameIds, int[] frameDurations, boolean looping) {
        animTime = 0;
        setFrames(frameIds, frameDurations);
        this.looping = looping;
    }

    public void setPosition(int wx, int wy) {
        posX = wx;
        posY = wy;
    }

    // === Coordinate accessors (world units) ===

    public final int getLeft() {
        return posX - width / 2;
    }

    public final int getRight() {
        return posX + width / 2;
    }

    public final int getTop() {
        return posY - height / 2;
    }

    public final int getBottom() {
        return posY + height / 2;
    }

    // === Movement ===

    public final void moveX(int pixels, long dt) {
        // int times long gives a long, which the compound assignment narrows back to int; for
        // example, velocity 5 and dt 40 move 200 units.
        posX += pixels * dt;
    }

    public final void moveY(int pixels, long dt) {
        posY += pixels * dt;
    }

    public final void setVelocity(int vx, int vy) {
        velX = vx;
        velY = vy;
    }

    public final void freeze() {
        frozen = true;
    }

    public final void unfreeze() {
        frozen = false;
    }


    // === Lifecycle ===

    public void advance(long time, long dt) {
        // Stored before moving so updateOnTrack can tell the direction of travel and probe with
        // the old Y.
        prevX = posX;
        prevY = posY;
        moveX(velX, dt);
        moveY(velY, dt);
    }

    public void draw(Graphics g, long time, long dt) {
        animTime %= cycleLength;
        int frameIdx = 0;
        int elapsed = (int) animTime;
        int threshold = frameDurations[0];
        // Walks the cumulative end times of the frames: with durations {100,200} and elapsed 150,
        // the first threshold 100 is passed, so the index steps to frame 1 and the threshold rises
        // to 300, where the loop stops.
        for (int i = 0; i < frameDurations.length && elapsed >= threshold; i++, threshold += frameDurations[frameIdx]) {
            frameIdx++;
        }
        int w = GameSupport.getImageWidth(frameIds[frameIdx]);
        int h = GameSupport.getImageHeight(frameIds[frameIdx]);
        int screenX = Game.canvas.worldToScreenX(posX);
        int screenY = Game.canvas.worldToScreenY(posY);
        int dx = screenX - (w >> 1);
        int dy = screenY - (h >> 1);

        // The sprite is counted and drawn only when the image rectangle, anchored at its center,
        // intersects the screen.
        if (dx + w > 0 && dy + h > 0 && dx < Game.screenWidth && dy < Game.screenHeight) {
            Game.visibleCount++;
            GameSupport.drawSprite(g, frameIds[frameIdx], dx, dy, 0);
            visible = true;
        } else {
            visible = false;
        }

        // Advances at least 32 per draw, so a small or zero dt still moves the animation forward;
        // a non-looping animation still wraps through the modulo, only without the hook.
        animTime += (dt < 32) ? 32 : dt;

        // onCycleEnd fires only for looping animations, once the accumulated time reaches one full
        // cycle; the wrap happens on the next draw.
        if (animTime >= cycleLength && looping) {
            onCycleEnd();
        }
    }

    // === Hooks (override in subclasses) ===

    protected void onCycleEnd() {
    }

    public boolean checkHit(Sprite shot) {
        return false;
    }

    public boolean isActive() { return false; }

    public boolean isHostile() {
        return false;
    }

    public void onCollide(Sprite other, long time, long dt) {
    }

    // === Collision ===

    public final boolean collidesWith(Sprite s) {
        if (solid || s.solid) {
            // A non-solid partner decides the hit itself
            if (!s.solid) {
                return s.checkHit(this);
            }
            // The box test uses this sprite's center as a zero-size range against the other
            // sprite's full box.
            int lx1 = this.posX;
            int lx2 = this.posX;
            int ly1 = this.posY;
            int ly2 = this.posY;

            int sx1 = s.posX - s.width / 2;
            int sx2 = s.posX + s.width / 2;
            int sy1 = s.posY - s.height / 2;
            int sy2 = s.posY + s.height / 2;

            boolean xOverlap = rangesOverlap(lx1, lx2, sx1, sx2);
            boolean yOverlap = rangesOverlap(ly1, ly2, sy1, sy2);
            deltaX = this.posX - s.posX;
            s.deltaX = -deltaX;
            deltaY = this.posY - s.posY;
            s.deltaY = -deltaY;
            long penetX = (s.width + width) / 2 - Math.abs(deltaX);
            long penetY = (s.height + height) / 2 - Math.abs(deltaY);

            // Keeps only the delta on the axis of smaller penetration, or X on ties: sizes of
            // 200000 with deltaX 150000 and deltaY 50000 give penetX 50000 and penetY 150000, so
            // deltaY is cleared.
            if (penetX > penetY) {
                deltaX = s.deltaX = 0;
            } else {
                deltaY = s.deltaY = 0;
            }
            return xOverlap && yOverlap;
        } else {
            deltaX = this.posX - s.posX;
            s.deltaX = -deltaX;
            deltaY = this.posY - s.posY;
            s.deltaY = -deltaY;
            long sumWidth = (s.width + width) / 2;
            long sumHeight = (s.height + height) / 2;
            // When both sprites are non-solid, the squared distance is compared with the product
            // of the half-summed sizes; two default 200000-unit sprites collide while their
            // centers are closer than 200000.
            s.distSq = this.distSq = (deltaX * deltaX + deltaY * deltaY);
            if (this.distSq < sumWidth * sumHeight) {
                return true;
            }
            return false;
        }
    }

    private boolean rangesOverlap(int aStart, int aEnd, int bStart, int bEnd) {
        if (inRange(aStart, bStart, bEnd)) return true;
        if (inRange(aEnd, bStart, bEnd)) return true;
        if (inRange(bStart, aStart, aEnd)) return true;
        if (inRange(bEnd, aStart, aEnd)) return true;
        return false;
    }

    /**
     * Both bounds are inclusive, so ranges that only touch count as overlapping.
     */
    public static final boolean inRange(int value, int min, int max) {
        if (value >= min && value <= max) {
            return true;
        } else {
            return false;
        }
    }

    public final void updateOnTrack(long time, long dt) { // sprite on grid

        // Probe horizontal: can we continue in our direction of travel?
        int savedY = posY;
        // Probes with the previous Y so findWallTile sees only the horizontal move.
        posY = prevY;
        int hDir;
        int tileIdx = TileMap.getInstance().findWallTile(this);
        if (tileIdx >= 0) {
            // We entered a tile. How far off-center are we on the X axis?
            hDir = (posX - prevX < 0) ? -1 : 1;
            int probeX = posX + hDir * (width / 2 + 1);
            int alignedX;
            // Floors toward negative infinity to a multiple of 270000; plain division would round
            // -1 up to 0, while this branch gives -270000.
            if (probeX > 0) {
                alignedX = (probeX / 270000) * 270000;
            } else {
                alignedX = ((probeX - 270000 + 1) / 270000) * 270000;
            }
            // For example, probeX 300000 moving right gives alignedX 270000, adjustX 270000 and an
            // offset of 30000; moving left, adjustX becomes 540000 and the offset -240000.
            int adjustX = (alignedX + 270000 / 2) - hDir * 270000 / 2;
            onTrackSegment(tileIdx, time, dt, probeX - adjustX, 0);
        }
        posY = savedY;

        // Probe vertical: can we continue in our direction of travel?
        int vDir;
        // The second probe runs at the restored full position, so it sees both the X and the Y
        // movement.
        tileIdx = TileMap.getInstance().findWallTile(this);
        if (tileIdx >= 0) {
            // We entered a tile. Find the nearest track for centering.
            vDir = (posY - prevY < 0) ? -1 : 1;
            int probeY = posY + vDir * (height / 2 + 1);
            int alignedY;
            if (probeY > 0) {
                alignedY = (probeY / 270000) * 270000;
            } else {
                alignedY = ((probeY - 270000 + 1) / 270000) * 270000;
            }
            int adjustY = (alignedY + 270000 / 2) - vDir * 270000 / 2;
            onTrackSegment(tileIdx, time, dt, 0, probeY - adjustY);
        }

    }

    /**
     * Receives the wall tile index and the probe's offset on one axis, with the other offset
     * always 0.
     */
    public void onTrackSegment(int tileIdx, long time, long dt, int spriteXOff, int spriteYOff) {
    }

    public boolean hitsWalls() {
        return false;
    }
}
