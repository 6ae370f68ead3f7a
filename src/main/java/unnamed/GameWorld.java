/*
 * Central game state: the player, fixed pools of enemies, bullets and items reused through
 * isActive and findFree, scroll position, score, and a cache mapping each animation data index (as
 * a string) to a nine-element Vector of sprite tables and images. initGame must run first to build
 * the pools, set the static entity tables and fill the cache. loadStage then resets counters,
 * configures the player from table row 0 and spawns the first enemy wave and hazards. Each frame
 * handleInput, update and render work on the same pools. update spawns further waves as stage and
 * hazardLevel rise, culls entities left behind by scrollX, and switches the canvas to game over
 * once endGame has cleared alive.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameWorld {
    /**
     * Each value is a Vector whose elements 0..8 are modules, frames, hit table, collide table,
     * action table, skill table, AI data, call data and images; loadStage and spawnEnemy cast them
     * in that order.
     */
    private Hashtable resourceCache = new Hashtable();//存储个种动画资源
    public int scrollX;
    public int scrollY;
    public int screenWidth;
    public int screenHeight;
    /**
     * Selects the row of Enemy.patterns used for spawning. initGame sets it to 0, and
     * spawnPatterns switches it to 1 once stage passes 5.
     */
    private int stageIndex = 0;
    public int score = 0;
    public int highScore = 0;
    /**
     * Frame counter for full-screen flashes in render. Outside bonus mode render sets it to -1,
     * which draws no flash.
     */
    public int flashTimer = -1;
    public int bonus = 0;
    Controller controller;
    private Background background;
    private boolean alive = true;
    Player player;
    /**
     * Fixed-size pools whose slots initGame fills once and which are then reused, so at most 100
     * enemies, 4 bullets and 30 items are live at once.
     */
    Enemy[] enemies = new Enemy[100];
    Bullet[] bullets = new Bullet[4];
    Item[] items = new Item[30];
    Image[] hudImages = new Image[9];
    int counter = 0;
    private GameCanvas gameCanvas;
    /**
     * Highest stage whose wave has been spawned; spawnPatterns compares stage against it so each
     * later wave is spawned once.
     */
    private int lastStage = 1;
    public int stage = 1;
    /**
     * Vertical gaps between successive enemies in a wave. spawnPatterns picks one per row with
     * randomInt(length-1), so only indices 0..9 are chosen.
     */
    private int[] spawnSpacing = {166, 166, 166, 166, 120, 120, 120, 120, 126, 126, 126};
    /**
     * Running id written into column 0 of each spawned enemy's data row; loadStage does not reset
     * it.
     */
    private int nextId = 0;
    public int hazardLevel = 1;
    /**
     * Hazard level whose bullets have already been placed; spawnHazards adds a bullet when
     * hazardLevel exceeds it.
     */
    private int hazardsSpawned = 0;

    public GameWorld(GameCanvas canvas) {
        this.gameCanvas = canvas;
        this.controller = new Controller(this);
        this.screenWidth = GameCanvas.width;
        this.screenHeight = GameCanvas.height;
        this.scrollX = 0;
        this.scrollY = 0;
    }

    /**
     * Keys are read only while the player is in state 1; state 0 and every other state ignore
     * them. Key mask 16 sets direction 1, moves by the player's current dx/dy and enters state 5,
     * while mask 1024 calls move(0, 0). Both masks are tested, so both can act in the same frame.
     */
    public final void handleInput() {
        Player p = this.player;
        switch (p.state) {
            case 0:
                return;
            case 1:
                if (GameCanvas.isPressed(16)) {
                    p.dir = 1;
                    p.lastDir = p.dir;
                    p.move(p.dx, p.dy);
                    p.setState(5);
                }
                if (GameCanvas.isPressed(1024)) {
                    p.move(0, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Per-frame logic: steps the active enemies, the player and the bullets, then runs wave and
     * hazard spawning, then culls enemies that fell behind the view.
     */
    public final void update() {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].isActive()) {
                this.enemies[i].step();
            }
        }

        if (this.player.isActive())
            this.player.step();
        for (int i = 0; i < this.bullets.length; i++) {
            if (this.bullets[i].isActive()) {
                this.bullets[i].step();
            }
        }
        this.spawnPatterns(false);
        this.spawnHazards(false);
        for (int i = 0; i < this.enemies.length; i++) {
            // Enemies whose x falls behind scrollX + 40 are deactivated and their parts reset,
            // freeing the slot for findFree.
            if (this.enemies[i].isActive() && (this.enemies[i].x < (this.scrollX + 40))) {
                this.enemies[i].deactivate();

                for (int part = 0; part < this.enemies[i].parts.length; part++) {
                    this.enemies[i].parts[part].reset();
                }

                if (this.enemies[i].y < this.scrollY) {
                    this.enemies[i].deactivate();

                    for (int part = 0; part < this.enemies[i].parts.length; part++) {
                        this.enemies[i].parts[part].reset();
                    }
                }
            }
        }

        // highScore tracks score live, so the HUD shows a new record as it is set.
        if (this.score > this.highScore)
            this.highScore = this.score;
        // alive is cleared only by endGame, and the state switch happens after the rest of the
        // frame's update has run.
        if (!this.alive) {
            this.gameCanvas.setState(GameCanvas.GAME_OVER);
        }
    }

    /**
     * Draws in layers: background, then bonus starfield or flash, bullets, player, enemies, items,
     * and the HUD last. An exception in the HUD block is logged and ends the frame; exceptions
     * elsewhere are logged by the outer handler instead of being propagated.
     */
    public final void render(Graphics g) {
        try {
            Background bg = this.background;
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            g.drawImage(bg.images[0], 0, 0, 20);
            int i;
            int j;
            // In bonus mode each background sprite row {x, y, speed, imageIndex} moves left by its
            // speed. It wraps back to screenWidth once it is more than a screen width off the left
            // edge.
            if (bg.world.player.bonusActive) {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                for (i = 0; i < bg.sprites.length; ++i) {
                    bg.sprites[i][0] -= bg.sprites[i][2];
                    g.drawImage(bg.images[bg.sprites[i][3]], bg.sprites[i][0], bg.sprites[i][1], 20);
                    if (bg.sprites[i][0] < (-bg.world.screenWidth)) {
                        bg.sprites[i][0] = bg.world.screenWidth;
                    }
                }
            } else {
                // Outside bonus mode the sprites are re-randomised every frame, so bonus mode
                // starts from fresh values: x in screenWidth..2*screenWidth-1, y in
                // 0..screenHeight-1, speed 5..34, and an image taken from frameIndices.
                for (i = 0; i < bg.sprites.length; ++i) {
                    bg.sprites[i][0] = bg.world.screenWidth + GameUtil.randomInt(bg.world.screenWidth);
                    bg.sprites[i][1] = GameUtil.randomInt(bg.world.screenHeight);
                    bg.sprites[i][2] = GameUtil.randomInt(30) + 5;
                    bg.sprites[i][3] = bg.frameIndices[GameUtil.randomInt(bg.frameIndices.length)];
                }

                bg.world.flashTimer = -1;
            }

            // Flash fills by flashTimer value: 1-2 black, 4-5 white, 10-11 0x00FFFF. Values 0, 3,
            // 6-9 and 12 or more draw no fill.
            if (0 < bg.world.flashTimer && bg.world.flashTimer < 3) {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
            } else if (3 < bg.world.flashTimer && bg.world.flashTimer < 6) {
                g.setColor(16777215);
                g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
            } else if (9 < bg.world.flashTimer && bg.world.flashTimer < 12) {
                g.setColor(65535);
                g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
            }

            for (j = 0; j < this.bullets.length; ++j) {
                if (this.bullets[j].isActive()) {
                    this.bullets[j].draw(g);
                }
            }

            if (this.player.isActive()) {
                this.player.draw(g);
            }

            // Enemies are drawn from the highest index down, so lower-indexed enemies appear on
            // top.
            for (j = this.enemies.length - 1; j >= 0; --j) {
                if (this.enemies[j].isActive()) {
                    this.enemies[j].draw(g);
                }
            }

            for (j = 0; j < this.items.length; ++j) {
                if (this.items[j].isActive()) {
                    this.items[j].draw(g);
                }
            }

            // status bar
            try {
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, which puts hudImages[1] against the
                // right edge.
                g.drawImage(this.hudImages[0], 0, 5, 20);
                g.drawImage(this.hudImages[1], this.screenWidth, 5, 24);
                // Score and high score use the 13×20 digit strip in hudImages[2]. While key mask 4
                // is held, the high-score digits switch to hudImages[3].
                GameUtil.drawDigits(g, "" + this.score, 13, 20, 0, 20, this.hudImages[2], false);

                if (GameCanvas.isHeld(4)) {
                    GameUtil.drawDigits(g, "" + this.highScore, 13, 20, this.screenWidth - this.hudImages[1].getWidth(), 20, this.hudImages[3], false);
                } else {
                    GameUtil.drawDigits(g, "" + this.highScore, 13, 20, this.screenWidth - this.hudImages[1].getWidth(), 20, this.hudImages[2], false);
                }
                // The counter is advanced inside the HUD block, so a frame whose HUD drawing
                // throws before this line is not counted.
                GameCanvas.frameCount++;

                if (this.player.bonusActive) {
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // Anchor 36 is BOTTOM|LEFT.
                    g.drawImage(this.hudImages[5], 0, this.screenHeight, 36);
                    // The bar is clipped to bonusTimer/bonusMax of hudImages[4]'s width; for
                    // example, a timer of 50 out of 100 on a 200 px bar shows 100 px. A bonusMax
                    // of 0 throws, and the catch below handles it.
                    GameUtil.drawRegionClip(g, 0, 0, this.player.bonusTimer * this.hudImages[4].getWidth() / this.player.bonusMax, this.hudImages[4].getHeight(), 2, 299, Sprite.TRANS_NONE, this.hudImages[4]);
                    GameUtil.drawDigits(g, "" + this.bonus, 13, 20, 124, 299, this.hudImages[2], false);
                    // The bonus countdown runs once per rendered frame. When it drops below zero,
                    // bonus mode ends and both the timer and bonus are reset.
                    --this.player.bonusTimer;
                    if (this.player.bonusTimer < 0) {
                        this.player.bonusActive = false;
                        this.player.bonusTimer = this.player.bonusMax;
                        this.bonus = 0;
                        return;
                    }
                } else {
                    // Keeps the timer full and bonus at zero while bonus mode is off, so the next
                    // activation starts from bonusMax.
                    this.bonus = 0;
                    this.player.bonusTimer = this.player.bonusMax;
                }
            } catch (Exception e) {
                System.out.println("stateBar err =" + e + "debug=0");
                return;
            }
        } catch (Exception e) {
            System.out.println("game err:" + e + ",debug=0");
        }
    }

    /**
     * Only the horizontal offset is clamped at 0; scrollY can go negative.
     */
    public final void scroll(int dx, int dy) {
        this.scrollX += dx;
        this.scrollY += dy;
        if (this.scrollX <= 0) {
            this.scrollX = 0;
        }
    }

    public static void drawFrame(Graphics g, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int flip, Image buf) {
        GameUtil.drawRegionClip(g, srcX, srcY, srcWidth, srcHeight, dstX, dstY, flip, buf);
    }

    /**
     * initGame must have run first, because this uses player and the cached resources. It resets
     * the stage, hazard and score counters but leaves highScore, nextId and stageIndex unchanged.
     */
    public final void loadStage() {
        this.lastStage = 1;
        this.stage = 1;
        this.hazardLevel = 1;
        this.hazardsSpawned = 0;
        this.alive = true;
        this.scrollX = 0;
        this.scrollY = 0;
        this.score = 0;

        // Only null slots are loaded, so each image loads once and a failed load (null from
        // loadImage) is retried on the next call.
        for (int i = 0; i < this.hudImages.length; ++i) {
            if (this.hudImages[i] == null) {
                this.hudImages[i] = GameUtil.loadImage("/res/g/" + i + ".png");
            }
        }

        // Row 0 of Entity.table describes the player: kind, data index, start x, start y, width,
        // height.
        short kind = Entity.table[0 * Entity.tableStride + 0];
        short dataIndex = Entity.table[0 * Entity.tableStride + 1];
        short startX = Entity.table[0 * Entity.tableStride + 2];
        short startY = Entity.table[0 * Entity.tableStride + 3];
        short width = Entity.table[0 * Entity.tableStride + 4];
        short height = Entity.table[0 * Entity.tableStride + 5];

        String key = dataIndex + "";
        // Throws NullPointerException if initGame did not cache the player's data index.
        short[][] actor_modules = (short[][]) ((Vector) this.resourceCache.get(key)).elementAt(0);
        short[][][] actor_frames = (short[][][]) ((Vector) this.resourceCache.get(key)).elementAt(1);
        short[][] actor_hittable = (short[][]) ((Vector) this.resourceCache.get(key)).elementAt(2);
        int[][] actor_collidetable = (int[][]) ((Vector) this.resourceCache.get(key)).elementAt(3);
        int[][] actor_actiontable = (int[][]) ((Vector) this.resourceCache.get(key)).elementAt(4);
        int[][] actor_skilltable = (int[][]) ((Vector) this.resourceCache.get(key)).elementAt(5);
        int[] actor_ai = (int[]) ((Vector) this.resourceCache.get(key)).elementAt(6);
        int[] actor_calldata = (int[]) ((Vector) this.resourceCache.get(key)).elementAt(7);
        Image[] g_image = (Image[]) ((Vector) this.resourceCache.get(key)).elementAt(8);
        this.player.setSprites(actor_modules, actor_frames, actor_hittable, actor_collidetable, actor_actiontable, actor_skilltable, actor_ai, actor_calldata, g_image);
        this.player.setStats(kind, startX, startY, width, height);
        this.spawnPatterns(true);
        this.spawnHazards(true);
    }

    /**
     * With initial set, the first wave of the current pattern is spawned around the player's y;
     * otherwise a wave is spawned only once stage has risen past lastStage. Each pattern row of
     * patternStride ints is copied, and its id, x and y columns are overwritten before it goes to
     * spawnEnemy.
     */
    private void spawnPatterns(boolean initial) {
        if (initial) {
            int playerY = this.player.y;

            int[] pattern = Enemy.patterns[this.stageIndex];
            int row;
            int[][] rows = new int[pattern.length / Enemy.patternStride][Enemy.patternStride];
            row = 0;

            while (true) {
                int col;
                if (row >= pattern.length / Enemy.patternStride) {
                    return;
                }

                for (col = 0; col < Enemy.patternStride; ++col) {
                    rows[row][col] = pattern[row * Enemy.patternStride + col];
                    if (col == 0) {
                        rows[row][col] = this.nextId++;
                    }

                    if (col == 2) {
                        // First-wave x lies in 60..169.
                        rows[row][col] = GameUtil.randomInt(110) + 60;
                    }

                    if (col == 3) {
                        // y = spacing*row + playerY - screenHeight. For example, spacing 166, row
                        // 2, playerY 200 and screenHeight 320 give 212.
                        rows[row][col] = this.spawnSpacing[GameUtil.randomInt(this.spawnSpacing.length - 1)] * row + playerY - this.screenHeight;
                    }
                }

                this.spawnEnemy(rows[row]);
                ++row;
            }
        }

        if (this.stage > this.lastStage) {
            if (this.stage > 5) {
                this.stageIndex = 1;
            }

            int playerY = this.player.y;

            int[] pattern = Enemy.patterns[this.stageIndex];
            int row;
            int[][] rows = new int[pattern.length / Enemy.patternStride][Enemy.patternStride];
            row = 0;

            while (true) {
                int col;
                if (row >= pattern.length / Enemy.patternStride) {
                    this.lastStage = this.stage;
                    break;
                }

                for (col = 0; col < Enemy.patternStride; ++col) {
                    rows[row][col] = pattern[row * Enemy.patternStride + col];
                    if (col == 0) {
                        rows[row][col] = this.nextId++;
                    }

                    if (col == 2) {
                        // Later waves sit lastStage sections of screenWidth-90 further right; with
                        // lastStage 1 and screenWidth 240, x lies in 210..319. lastStage still
                        // holds the old value here because it is updated only after the last row.
                        rows[row][col] = GameUtil.randomInt(110) + this.lastStage * (this.screenWidth - 80 - 10) + 60;
                    }

                    if (col == 3) {
                        // Later waves start one screen height higher than the first wave.
                        rows[row][col] = this.spawnSpacing[GameUtil.randomInt(this.spawnSpacing.length - 1)] * row + playerY - (this.screenHeight << 1);
                    }
                }

                this.spawnEnemy(rows[row]);
                ++row;
            }
        }

    }

    /**
     * With initial set, two type-0 bullets are placed at x=40 and 40+(screenWidth-90). Later, when
     * hazardLevel exceeds hazardsSpawned, one bullet of type hazardLevel is placed at
     * 40+hazardLevel*(screenWidth-90); for example, level 2 with width 240 gives 340. A jump of
     * several levels adds only the bullet for the new level.
     */
    private void spawnHazards(boolean initial) {
        if (initial) {
            this.spawnBullet(0, 40 + 0 * (this.screenWidth - 80 - 10), this.scrollY, 10, 1000);
            this.spawnBullet(0, 40 + 1 * (this.screenWidth - 80 - 10), this.scrollY, 10, 1000);
            this.hazardsSpawned = 1;
        } else if (this.hazardsSpawned < this.hazardLevel) {
            this.spawnBullet(this.hazardLevel, 40 + this.hazardLevel * (this.screenWidth - 80 - 10), this.scrollY, 10, 1000);
            this.hazardsSpawned = this.hazardLevel;
        }

        // Bullets behind scrollX are deactivated, freeing their slots for reuse.
        for (int i = 0; i < this.bullets.length; ++i) {
            if (this.bullets[i].isActive() && (this.bullets[i].x < this.scrollX)) {
                this.bullets[i].deactivate();
            }
        }

    }

    /**
     * The request is dropped when x is already behind the view, or when all four bullet slots are
     * busy (findFree returns a negative value).
     */
    private void spawnBullet(int type, int x, int y, int speed, int attr) {
        if (x < this.scrollX) {
            return;
        }

        int slot;
        if ((slot = GameCanvas.findFree(this.bullets)) >= 0) {
            this.bullets[slot].launch(type, x, y, speed, attr);
        }

    }

    /**
     * Columns read from data: 0 id, 1 Entity.table row, 2 x, 3 y, 4 spawn delay, 6 interval, 7
     * enemy count.
     */
    private void spawnEnemy(int[] data) {
        int id = data[0];
        int tableRow = data[1];

        int x = data[2];
        int y = data[3];
        int spawnDelay = data[4];
        int spawnInterval = data[6];
        int enemyCount = data[7];

        short kind = Entity.table[tableRow * Entity.tableStride + 0];
        short dataIndex = Entity.table[tableRow * Entity.tableStride + 1];
        short width = Entity.table[tableRow * Entity.tableStride + 4];
        short height = Entity.table[tableRow * Entity.tableStride + 5];

        if (x < this.scrollX)
            return;

        int slot;
        for (slot = 0; slot < this.enemies.length; ++slot) {
            // An active enemy already at the same x and y blocks the spawn, so repeated data
            // cannot stack two enemies on one spot.
            if (this.enemies[slot].isActive() && (this.enemies[slot].x == x && this.enemies[slot].y == y)) {
                return;
            }
        }

        // When none of the 100 slots is free, the spawn is dropped without notice.
        if ((slot = GameCanvas.findFree(this.enemies)) >= 0) {
            short[][] modules = (short[][]) ((Vector) resourceCache.get(dataIndex + "")).elementAt(0);
            short[][][] frames = (short[][][]) ((Vector) resourceCache.get(dataIndex + "")).elementAt(1);
            short[][] hitTable = (short[][]) ((Vector) resourceCache.get(dataIndex + "")).elementAt(2);
            int[][] collideTable = (int[][]) ((Vector) resourceCache.get(dataIndex + "")).elementAt(3);
            int[][] actionTable = (int[][]) ((Vector) resourceCache.get(dataIndex + "")).elementAt(4);
            int[][] skillTable = (int[][]) ((Vector) resourceCache.get(dataIndex + "")).elementAt(5);
            int[] ai = (int[]) ((Vector) resourceCache.get(dataIndex + "")).elementAt(6);
            int[] callData = (int[]) ((Vector) resourceCache.get(dataIndex + "")).elementAt(7);
            Image[] images = (Image[]) ((Vector) resourceCache.get(dataIndex + "")).elementAt(8);
            this.enemies[slot].setSprites(modules, frames, hitTable, collideTable, actionTable, skillTable, ai, callData, images);

            this.enemies[slot].spawn(id, kind, x, y, width, height, spawnDelay, spawnInterval, enemyCount);
        }

    }

    public final void endGame() {
        this.alive = false;
    }

    /**
     * Builds all pools and the background, loads settings and the static tables, then syncs the
     * resource cache with the data indices needed by the player spawns and the current stage
     * pattern.
     */
    public final void initGame() {

        String resPrefix;
        String resExt;

        stageIndex = 0;
        player = new Player(this);
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Enemy(this);
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Bullet(this);
        }
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item(this);
        }
        background = new Background(this);

        Settings.load();
        Bullet.init();
        Item.init();

        Entity.tableStride = 6;
        // Each row holds kind, data index, start x, start y, width and height, as loadStage and
        // spawnEnemy read them.
        Entity.table = new short[]{
                0, 0, 40, 200, 15, 25,
                1, 1, 40, 200, 20, 31,
        };


        Player.spawnStride = 5;
        // One spawn row of five shorts; column 1 is the Entity.table row used to look up the
        // player's data index.
        Player.spawns = new short[]{

                0,
                0,
                10,
                100,
                -1
        };

        // 跟角色表相关
        Enemy.init();

        // 初始玩家的 的动画资源
        resPrefix = "/res/a/";
        resExt = ".bin";
        Vector vector = new Vector();
        int i;
        for (i = 0; i < Player.spawns.length / Player.spawnStride; ++i) {
            short tableRow = Player.spawns[i * Player.spawnStride + 1];
            short dataIndex = Player.table[tableRow * Entity.tableStride + 1];

            vector.addElement(dataIndex + "");
        }

        int j;
        int key;
        boolean found;
        for (i = 0; i < Enemy.patterns[this.stageIndex].length / Enemy.patternStride; ++i) {
            key = Enemy.patterns[this.stageIndex][i * Enemy.patternStride + 1];
            short dataIndex = Enemy.table[key * Enemy.tableStride + 1];
            vector.addElement(dataIndex + "");
        }


        // Evicts cached resources whose key is not among the needed indices; keys are compared as
        // integers.
        for (Enumeration keys = this.resourceCache.keys(); keys.hasMoreElements(); ) {
            Object element = keys.nextElement();
            key = Integer.parseInt(element.toString());
            found = false;

            for (j = 0; j < vector.size(); ++j) {
                if (key == Integer.parseInt(vector.elementAt(j).toString())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                this.resourceCache.remove(element);
            }
        }

        // 加载动画资源
        for (i = 0; i < vector.size(); ++i) {
            // Each needed key not yet cached is loaded from /res/a/<key>.bin. Duplicate keys in
            // vector load only once because of the containsKey check.
            key = Integer.parseInt(vector.elementAt(i).toString());
            if (!this.resourceCache.containsKey(key + "")) {
                this.resourceCache.put(key + "", Entity.loadRecords(resPrefix + key + resExt));
                System.out.println("new dataIndex=" + key);
            }
        }
        System.out.println("allActorRes.size=" + this.resourceCache.size());
    }
}
