/**
 * A pickup whose type selects its size and single frame from the tables below; when a Player
 * touches it, it applies that type's stage effect and schedules its own removal.
 */
public final class Bonus extends Sprite {
    private static final int[][] SIZES = {
        {120000, 120000},
        {150000, 150000}
    };

    /**
     * Each row holds one frame with a 1000 timing, so a bonus shows a fixed image.
     */
    private static final int[][] FRAMES = {{35}, {54}};
    private static final int[][] TIMINGS = {{1000}, {1000}};
    int bonusType;
    int sizeIndex;

    public final void configure(int bonusType) {
        this.bonusType = bonusType;
        // Types 40 and 41 map to rows 0 and 1; the check below catches only indices past the end
        // of SIZES.
        this.sizeIndex = this.bonusType - 40;
        if (this.sizeIndex >= SIZES.length) {
            throw new RuntimeException(
                    "SIZES array in Bonus class too small : " + this.sizeIndex + "/" + SIZES.length);
        }

        super.width = SIZES[this.sizeIndex][0];
        super.height = SIZES[this.sizeIndex][1];
        this.setFrames(FRAMES[this.sizeIndex], TIMINGS[this.sizeIndex]);
        super.depth = 0;
        super.solid = false;
    }

    public final boolean isHostile() {
        return true;
    }

    public final void onCollide(Sprite other, long velX, long velY) {
        if (!(other instanceof Player)) {
            return;
        }

        // 40 gives a life, 41 extends time, and any other type does nothing. Every bonus is
        // removed when the player touches it.
        switch (this.bonusType) {
            case 40:
                Stage.instance.gainLife();
                break;

            case 41:
                Stage.instance.addTime();
                break;
        }

        Stage.instance.removeLater(this);
    }
}
