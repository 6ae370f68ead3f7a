package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Entity {
    /**
     * The actor table, tableStride shorts a row: kind, data index, start x, start y, width,
     * height. Set by GameWorld.initGame.
     */
    public static short[] table;
    public static int tableStride;
    GameWorld world;
    int kind;
    public int x;
    public int y;
    int width;
    int height;
    /** Below 0 the actor faces left and is drawn flipped. */
    public int dir;
    private boolean active = false;
    short[][] modules;
    short[][][] frames;
    int[][] actions;
    Image[] images;

    public Entity(GameWorld world) {
        this.world = world;
    }

    public boolean isActive() {
        return this.active;
    }

    public void deactivate() {
        this.active = false;
    }

    /** Puts the actor back in its pool, free for the next spawn. */
    public void reset() {
        // Only clears the flag; the old position and size stay until the next setStats.
        this.deactivate();
    }

    void setStats(int kind, int x, int y, int width, int height) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // setStats is the only thing that sets active; pools pick free slots by this flag.
        this.active = true;
    }

    /**
     * Boxes must overlap by at least a pixel; edges that only touch do not hit.
     */
    boolean hits(Entity other) {
        return this.x < other.x + other.width && other.x < this.x + this.width
                && this.y < other.y + other.height && other.y < this.y + this.height;
    }

    /**
     * The nine entries of an actor resource, in the order of loadRecords. Only the modules, the
     * frames, the action table and the images are drawn; the other tables are not read.
     */
    public void setSprites(short[][] modules, short[][][] frames, short[][] hitTable, int[][] collideTable, int[][] actionTable, int[][] skillTable, int[] ai, int[] callData, Image[] images) {
        this.modules = modules;
        this.frames = frames;
        this.actions = actionTable;
        this.images = images;
    }

    /**
     * Draws the current frame of action 0 at the actor's place less the world's scroll. A frame
     * is a list of pieces {module, dx, dy}; a module is {x, y, w, h, image index}.
     */
    public void draw(Graphics g) {
        int[] action = this.actions[0];
        // The frame comes from the global frame count, so actors with the same action row stay in
        // step. An empty action row throws on the remainder.
        short[][] pieces = this.frames[action[GameCanvas.frameCount % action.length]];
        for (int i = 0; i < pieces.length; i++) {
            short[] module = this.modules[pieces[i][0]];
            int px = this.x - this.world.scrollX + pieces[i][1];
            int py = this.y - this.world.scrollY + pieces[i][2];
            // Only the module is flipped; the piece offsets dx and dy are added unchanged.
            if (this.dir < 0) {
                GameUtil.drawSpriteFlipped(g, module, px, py, Sprite.TRANS_NONE, this.images[module[4]]);
            } else {
                GameUtil.drawSprite(g, module, px, py, Sprite.TRANS_NONE, this.images[module[4]]);
            }
        }
    }

    /**
     * Reads an actor resource, a DataInputStream of nine entries in the order GameWorld casts
     * them. A list is a short count and its items; a row is a list of shorts or of ints.
     * modules: short rows {x, y, w, h, image index}; frames: lists of short rows {module, dx, dy};
     * hit table: short rows; collide, action and skill tables: int rows (an action row lists frame
     * indices); ai and call data: one int row each; images: a list of UTF resource paths.
     */
    public static Vector loadRecords(String path) {
        Vector records = new Vector();
        try {
            // A missing resource gives a null stream. The first read then throws
            // NullPointerException, which the IOException catch does not take.
            DataInputStream in = new DataInputStream(Entity.class.getResourceAsStream(path));
            records.addElement(readShortTable(in));
            // Frames: a short count, then one short table per frame.
            short[][][] frames = new short[in.readShort()][][];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = readShortTable(in);
            }
            records.addElement(frames);
            records.addElement(readShortTable(in));
            // Collide, action and skill tables, in this order, each a list of int rows.
            for (int i = 0; i < 3; i++) {
                int[][] rows = new int[in.readShort()][];
                for (int j = 0; j < rows.length; j++) {
                    rows[j] = readInts(in);
                }
                records.addElement(rows);
            }
            // ai, then call data.
            records.addElement(readInts(in));
            records.addElement(readInts(in));
            Image[] images = new Image[in.readShort()];
            for (int i = 0; i < images.length; i++) {
                images[i] = GameUtil.loadImage(in.readUTF());
            }
            records.addElement(images);
            in.close();
        } catch (IOException e) {
            System.out.println("loadRecords error = " + e + path);
        }
        return records;
    }

    private static short[][] readShortTable(DataInputStream in) throws IOException {
        // A negative count throws NegativeArraySizeException. Counts are shorts, so a list holds
        // at most 32767 items.
        short[][] rows = new short[in.readShort()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new short[in.readShort()];
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = in.readShort();
            }
        }
        return rows;
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        int[] row = new int[in.readShort()];
        for (int i = 0; i < row.length; i++) {
            row[i] = in.readInt();
        }
        return row;
    }
}
