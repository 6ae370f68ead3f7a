package unnamed;

import javax.microedition.lcdui.Image;

public class Background {
    GameWorld world;
    /** [0] the full-screen backdrop; the others stream past during a bonus. */
    Image[] images = new Image[3];
    /** Rows of {x, y, speed, image index}, filled by GameWorld.render. */
    int[][] sprites = new int[8][4];
    /** The indices into images that a sprite row may take. */
    int[] frameIndices = {1, 2};

    public Background(GameWorld world) {
        this.world = world;
        for (int i = 0; i < this.images.length; i++) {
            // Loads /res/bg/0.png, 1.png and 2.png in turn; the file count follows the length of
            // images.
            this.images[i] = GameUtil.loadImage("/res/bg/" + i + ".png");
        }
    }
}
