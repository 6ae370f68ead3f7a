package unnamed;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Entity {
    /**
     * Two pattern tables, [0] up to stage 5 and [1] from stage 6, of rows patternStride wide:
     * {id, entity table row, x, y, delay, unused, interval, count}. GameWorld fills id, x and y.
     */
    public static int[][] patterns;
    public static int patternStride;
    /** The parts this enemy releases; they fall, are drawn and hurt. */
    Entity[] parts = new Entity[8];
    private int delay;
    private int interval;
    private int count;
    private int released;
    private int timer;

    public Enemy(GameWorld world) {
        super(world);
        for (int i = 0; i < this.parts.length; i++) {
            this.parts[i] = new Entity(world);
        }
    }

    /**
     * Rows are 8 values wide: table 0 has two rows and table 1 has three, one enemy per row.
     */
    static void init() {
        patternStride = 8;
        patterns = new int[][]{
                {
                        0, 1, 0, 0, 10, 0, 40, 3,
                        0, 1, 0, 0, 30, 0, 40, 3,
                },
                {
                        0, 1, 0, 0, 5, 0, 30, 5,
                        0, 1, 0, 0, 20, 0, 30, 5,
                        0, 1, 0, 0, 35, 0, 30, 5,
                },
        };
    }

    public void spawn(int id, int kind, int x, int y, int width, int height, int delay, int interval, int count) {
        this.setStats(kind, x, y, width, height);
        this.delay = delay;
        this.interval = interval;
        this.count = count;
        this.released = 0;
        this.timer = 0;
    }

    /**
     * The first part leaves after delay frames, then one every interval frames, count in all. A
     * part falls 5 px a frame and is reset once it is below the screen.
     */
    public void step() {
        // Releases come on timer values delay, delay + interval, and so on, while fewer than count
        // are out. With delay 3 and interval 4 they come on calls 4 and 8. interval must be above
        // 0, since a remainder by zero throws.
        if (this.released < this.count && this.timer >= this.delay && (this.timer - this.delay) % this.interval == 0) {
            int slot = GameCanvas.findFree(this.parts);
            // With all eight slots busy, nothing is released or counted, and the next try waits a
            // full interval.
            if (slot >= 0) {
                // A part shares this enemy's sprite tables and starts at its place and size.
                this.parts[slot].setSprites(this.modules, this.frames, null, null, this.actions, null, null, null, this.images);
                this.parts[slot].setStats(this.kind, this.x, this.y, this.width, this.height);
                this.released++;
            }
        }
        // The timer counts up after the check, so the first release is on the call where the timer
        // equals delay.
        ++this.timer;
        for (int i = 0; i < this.parts.length; i++) {
            Entity part = this.parts[i];
            if (part.isActive()) {
                part.y += 5;
                if (part.y - this.world.scrollY > this.world.screenHeight) {
                    part.reset();
                }
            }
        }
    }

    public void draw(Graphics g) {
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i].isActive()) {
                this.parts[i].draw(g);
            }
        }
    }
}
