package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The short popup of the points a knocked part gave. */
public class Item extends Entity {
    private static Image digits;
    private int value;
    private int timer;

    public Item(GameWorld world) {
        super(world);
    }

    static void init() {
        digits = GameUtil.loadImage("/res/i/0.png");
    }

    void show(int x, int y, int value) {
        this.setStats(0, x, y, 0, 0);
        this.value = value;
        this.timer = 0;
    }

    /** The world draws items but never steps them, so drawing moves the popup up and ends it. */
    public void draw(Graphics g) {
        GameUtil.drawDigits(g, "" + this.value, 13, 20, this.x - this.world.scrollX, this.y - this.world.scrollY, digits, true);
        this.y -= 2;
        // It is drawn 11 times and rises 2 px each time, 22 px in all, then frees its slot.
        if (++this.timer > 10) {
            this.deactivate();
        }
    }
}
