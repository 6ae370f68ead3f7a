package unnamed;

public class Player extends Entity {
    /** Spawn rows, spawnStride shorts each; column 1 is the actor table row. Set by initGame. */
    public static short[] spawns;
    public static int spawnStride;
    /** 1 on a lane (reads keys), 5 jumping, 0 no input (after death). */
    public int state;
    public int lastDir;
    public int dx;
    public int dy;
    public boolean bonusActive = false;
    public int bonusTimer;
    public int bonusMax = 100;

    public Player(GameWorld world) {
        super(world);
    }

    void setStats(int kind, int x, int y, int width, int height) {
        super.setStats(kind, x, y, width, height);
        this.setState(1);
        // Every spawn refills the bonus timer to bonusMax, 100.
        this.bonusTimer = this.bonusMax;
    }

    /**
     * On a lane the jump speeds are set up: the arc climbs from dy = -14 and gains 2 a frame, so
     * after 15 moves it is back at the height it left, and dx carries it one lane to the right.
     */
    public void setState(int state) {
        this.state = state;
        if (state == 1) {
            // Lanes are screenWidth - 90 apart. Integer division may fall short, so land sets x
            // exactly. With width 240: 150 / 15 = 10 px a move.
            this.dx = (this.world.screenWidth - 90) / 15;
            this.dy = -14;
        }
    }

    /** Moves by (dx, dy); the view follows so that the player stays at screen x 40. */
    public void move(int dx, int dy) {
        this.x += dx;
        this.y += dy;
        // Scrolls by the difference, so x - scrollX ends at 40.
        this.world.scroll(this.x - 40 - this.world.scrollX, 0);
    }

    public void step() {
        if (this.state == 0) {
            return;
        }
        if (this.world.flashTimer > 0) {
            --this.world.flashTimer;
        }
        if (this.state == 5) {
            // dy grows before each move: -12, -10 ... 12 sum to 0. A jump from the lane height is
            // back at it after 13 moves.
            this.dy += 2;
            this.move(this.dx, this.dy);
            // table[3] is the start y of actor table row 0.
            if (this.y >= table[3]) {
                this.land();
            }
        }

        for (int i = 0; i < this.world.enemies.length; i++) {
            Enemy enemy = this.world.enemies[i];
            // Parts of an inactive enemy are not checked, even while they still fall.
            for (int j = 0; enemy.isActive() && j < enemy.parts.length; j++) {
                Entity part = enemy.parts[j];
                if (part.isActive() && this.hits(part)) {
                    if (!this.bonusActive) {
                        this.die();
                        // Returns at once; with state 0, later steps do nothing.
                        return;
                    }
                    // During a bonus a touched part is knocked away for points.
                    part.reset();
                    this.world.score += 50;
                    this.world.bonus += 50;
                    int slot = GameCanvas.findFree(this.world.items);
                    if (slot >= 0) {
                        this.world.items[slot].show(part.x, part.y, 50);
                    }
                }
            }
        }
        for (int i = 0; i < this.world.bullets.length; i++) {
            // Hazards are never knocked away; outside a bonus they end the run.
            if (!this.bonusActive && this.world.bullets[i].isActive() && this.hits(this.world.bullets[i])) {
                this.die();
                return;
            }
        }
    }

    /** Stands on the next lane at the start height; every fifth lane starts a bonus. */
    private void land() {
        this.world.stage++;
        this.world.hazardLevel++;
        this.world.score += 10;
        // Lane n stands at 40 + (n - 1) * (screenWidth - 90); with width 240, lane 2 is at 190.
        this.x = 40 + (this.world.stage - 1) * (this.world.screenWidth - 90);
        this.y = table[3];
        this.move(0, 0);
        this.setState(1);
        // Stages 6, 11, 16 and so on start a bonus.
        if ((this.world.stage - 1) % 5 == 0) {
            this.bonusActive = true;
            this.world.flashTimer = 12;
        }
    }

    private void die() {
        this.world.endGame();
        this.setState(0);
    }
}
