/*
 * Runs the game screen as a state machine over menu, help, about, play and game over. The thread
 * started by start calls tick and then repaints, once per frame of about 60 ms, until running is
 * cleared. Key events arrive on the event thread and only set bits in held and fresh; tick turns
 * fresh into pressed, so each state reads a stable set of keys for the whole frame. In play, tick
 * hands input and the update to the world, and paint hands drawing to world.render.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
    static final int MENU = 0;
    static final int HELP = 1;
    static final int ABOUT = 2;
    static final int PLAY = 3;
    static final int GAME_OVER = 5;
    public static int width;
    public static int height;
    /**
     * Entity.draw picks the animation frame as frameCount modulo the length of the action.
     */
    public static int frameCount = 0;
    /**
     * Keys are bits: 1 up, 2 down, 4 left, 16 fire, 32 left soft key, 64 right soft key, 1024 the
     * 0 key. held has the keys that are down, pressed those that went down before this frame.
     */
    private static int held;
    private static int pressed;
    /**
     * Bits gathered by keyPressed since the last tick; a tap shorter than a frame still shows up
     * in the next tick's pressed.
     */
    private static int fresh;
    private GameMIDlet midlet;
    GameWorld world;
    int state = MENU;
    int choice = 0;
    /** A game is under way: the menu's first entry continues it. */
    boolean inGame = false;
    /**
     * Volatile because the MIDlet's lifecycle calls clear it on another thread; the loop sees the
     * change and stops after the frame it is in.
     */
    volatile boolean running = false;

    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        width = this.getWidth();
        height = this.getHeight();
        this.world = new GameWorld(this);
    }

    public static boolean isPressed(int key) {
        return (pressed & key) != 0;
    }

    public static boolean isHeld(int key) {
        return (held & key) != 0;
    }

    /** Index of the first inactive entity in the pool, or -1. */
    public static int findFree(Entity[] pool) {
        for (int i = 0; i < pool.length; i++) {
            if (!pool[i].isActive()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Entering game over clears inGame, so the menu's first entry starts a fresh game, and saves
     * the world's best score.
     */
    public void setState(int state) {
        this.state = state;
        if (state == GAME_OVER) {
            this.inGame = false;
            Settings.save(this.world.highScore);
        }
    }

    /**
     * The guard keeps a second startApp from starting a second loop thread while one is running.
     */
    void start() {
        if (!this.running) {
            this.running = true;
            new Thread(this).start();
        }
    }

    public void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            this.tick();
            this.repaint();
            this.serviceRepaints();
            // A frame budget of 60 ms: if tick and repaint took 45 ms the thread sleeps 15, and if
            // they took 70 it still sleeps 1 ms.
            long wait = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame: the keys that went down since the last frame count as pressed in this one. */
    void tick() {
        pressed = fresh;
        fresh = 0;
        switch (this.state) {
            case MENU:
                if (isPressed(1)) {
                    // Adding 3 modulo 4 moves the cursor up one and wraps: from 0 it goes to 3.
                    this.choice = (this.choice + 3) % 4;
                } else if (isPressed(2)) {
                    this.choice = (this.choice + 1) % 4;
                } else if (isPressed(16 | 32)) {
                    this.select();
                }
                break;
            case HELP:
            case ABOUT:
                if (isPressed(64)) {
                    this.state = MENU;
                }
                break;
            case PLAY:
                // Leaving play for the menu keeps inGame true, and choice 0 puts the cursor on the
                // entry that continues.
                if (isPressed(64)) {
                    this.state = MENU;
                    this.choice = 0;
                } else {
                    this.world.handleInput();
                    this.world.update();
                }
                break;
            case GAME_OVER:
                // Only a mapped key ends game over, since keyBit gives 0 for any other key and 0
                // sets no bit.
                if (pressed != 0) {
                    this.state = MENU;
                }
                break;
        }
    }

    private void select() {
        switch (this.choice) {
            case 0:
                // Only a new game initializes the world and loads the stage; continuing keeps the
                // stage, score and actors as they were. A larger stored best from Settings
                // replaces the world's value.
                if (!this.inGame) {
                    this.world.initGame();
                    if (Settings.highScore > this.world.highScore) {
                        this.world.highScore = Settings.highScore;
                    }
                    this.world.loadStage();
                    this.inGame = true;
                }
                this.state = PLAY;
                break;
            case 1:
                this.state = HELP;
                break;
            case 2:
                this.state = ABOUT;
                break;
            default:
                // The last entry quits: destroyApp clears running so the loop ends, then
                // notifyDestroyed hands the MIDlet back to the platform.
                this.midlet.destroyApp(true);
                this.midlet.notifyDestroyed();
                break;
        }
    }

    protected void paint(Graphics g) {
        // Play draws only through the world, without the flat fill the other screens get.
        if (this.state == PLAY) {
            this.world.render(g);
            return;
        }
        g.setClip(0, 0, width, height);
        g.setColor(0x204060);
        g.fillRect(0, 0, width, height);
        switch (this.state) {
            case MENU:
                this.drawTitle(g, "游戏菜单");
                String[] entries = {this.inGame ? "继续游戏" : "开始游戏", "游戏帮助", "关于游戏", "退出游戏"};
                for (int i = 0; i < entries.length; i++) {
                    // The chosen entry is drawn in yellow and the rest in white, 30 px apart from
                    // y 80.
                    GameUtil.drawOutlineText(g, entries[i], 0, i == this.choice ? 0xffff00 : 0xffffff, width / 2 - 24, 80 + i * 30, 20);
                }
                break;
            case HELP:
                this.drawTitle(g, "游戏帮助");
                this.drawLines(g, GameUtil.helpText);
                break;
            case ABOUT:
                this.drawTitle(g, "关于游戏");
                this.drawLines(g, GameUtil.aboutText);
                break;
            case GAME_OVER:
                this.drawTitle(g, "游戏结束");
                GameUtil.drawOutlineText(g, "得分", 0, 0xffffff, width / 2 - 12, 70, 20);
                GameUtil.drawOutlineText(g, "最高分：" + this.world.highScore, 0, 0xffffff, width / 2 - 40, 140, 20);
                GameUtil.drawDigits(g, "" + this.world.score, 13, 20, width / 2, 95, this.world.hudImages[2], true);
                break;
        }
    }

    private void drawTitle(Graphics g, String title) {
        // The title is centred using the width of the current font.
        GameUtil.drawGlowText(title, (width - g.getFont().stringWidth(title)) / 2, 20, 0, 0, g);
    }

    /** Draws the text one line under another, a line for each '\n'. */
    private void drawLines(Graphics g, String text) {
        int y = 50;
        int start = 0;
        // The test is <= so that a text ending in '\n' still draws a last, empty line. For "a\nb"
        // the passes draw "a" (0 to 1) and "b" (2 to 3), and start becomes 4, which stops the
        // loop.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            GameUtil.drawOutlineText(g, text.substring(start, end), 0, 0xffffff, 4, y, 20);
            y += 20;
            start = end + 1;
        }
    }

    protected void keyPressed(int keyCode) {
        int key = this.keyBit(keyCode);
        // Both sets get the bit, but keyReleased clears only held, so a press survives until tick
        // takes it from fresh.
        held |= key;
        fresh |= key;
    }

    protected void keyReleased(int keyCode) {
        held &= ~this.keyBit(keyCode);
    }

    private int keyBit(int keyCode) {
        // Number keys and the soft key codes -6 and -7 are matched first; any other code goes
        // through getGameAction, so arrow keys give the same bits as 2, 8, 4 and 5.
        switch (keyCode) {
            case KEY_NUM2:
                return 1;
            case KEY_NUM8:
                return 2;
            case KEY_NUM4:
                return 4;
            case KEY_NUM5:
                return 16;
            case -6:
                return 32;
            case -7:
                return 64;
            case KEY_NUM0:
                return 1024;
        }
        switch (this.getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case FIRE:
                return 16;
        }
        return 0;
    }
}
