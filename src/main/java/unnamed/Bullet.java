/*
 * A hazard that drops down a fixed column: launch takes its size from the shared image and sets a
 * speed, step adds that speed to y each frame and returns it to the view's top, and draw shifts it
 * by the world's scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A hazard that falls down its lane from the top of the view, again and again. */
public class Bullet extends Entity {
    /**
     * Loaded once by init, which must run before any launch because launch reads its width and
     * height.
     */
    private static Image image;
    private int speed;

    public Bullet(GameWorld world) {
        super(world);
    }

    static void init() {
        image = GameUtil.loadImage("/res/h/0.png");
    }

    public void launch(int type, int x, int y, int speed, int attr) {
        this.setStats(type, x, y, image.getWidth(), image.getHeight());
        this.speed = speed;
    }

    public void step() {
        this.y += this.speed;
        // The hazard resets only once strictly below the bottom, so at 10 px a step it takes
        // screenHeight / 10 + 1 steps to return.
        if (this.y - this.world.scrollY > this.world.screenHeight) {
            this.y = this.world.scrollY;
        }
    }

    public void draw(Graphics g) {
        GameUtil.drawRegionClip(g, 0, 0, this.width, this.height, this.x - this.world.scrollX, this.y - this.world.scrollY, Sprite.TRANS_NONE, image);
    }
}
