/*
 * Checks the world through ticks and direct calls: landing on the next lane, the run ending on a
 * part or a hazard, the switch of pattern tables at stage six, the timing of released parts, the
 * hazard's return to the top, and two GameUtil image helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class GameWorldTest {
    private static int activeEnemies(GameWorld world) {
        int n = 0;
        for (int i = 0; i < world.enemies.length; i++) {
            if (world.enemies[i].isActive()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void jumpLandsOnTheNextLane() throws Exception {
        GameCanvas canvas = Phone.play();
        GameWorld world = canvas.world;
        Phone.jump(canvas);
        assertEquals(1, world.player.state);
        assertEquals(2, world.stage);
        assertEquals(2, world.hazardLevel);
        assertEquals(10, world.score);
        // land puts the player at 40 + (stage - 1) * (screenWidth - 90); with screenWidth 240 that
        // is 190 on stage 2.
        assertEquals(40 + (world.screenWidth - 90), world.player.x);
        // move scrolls the view so that the player stays at screen x 40.
        assertEquals(40, world.player.x - world.scrollX);
        Image screen = Image.createImage(GameCanvas.width, GameCanvas.height);
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 45, world.player.y + 5, 1, 1);
        assertEquals(0xf0f0f0, pixel[0] & 0xffffff);
        boolean nextGap = false;
        for (int i = 0; i < world.enemies.length; i++) {
            nextGap |= world.enemies[i].isActive() && world.enemies[i].x > world.player.x;
        }
        assertTrue(nextGap);
        boolean nextLane = false;
        for (int i = 0; i < world.bullets.length; i++) {
            // After the landing, a hazard must stand one lane further on, at 40 + 2 * (screenWidth
            // - 90).
            nextLane |= world.bullets[i].isActive() && world.bullets[i].x == 40 + 2 * (world.screenWidth - 90);
        }
        assertTrue(nextLane);
    }

    @Test
    public void aPartEndsTheRun() throws Exception {
        GameCanvas canvas = Phone.play();
        Player player = canvas.world.player;
        Entity part = canvas.world.enemies[0].parts[0];
        // The part spans y - 20 to y + 11 at the player's x, so hits finds an overlap and the
        // player dies on the next tick.
        part.setStats(1, player.x, player.y - 20, 20, 31);
        canvas.tick();
        assertEquals(0, player.state);
        assertEquals(GameCanvas.GAME_OVER, canvas.state);
    }

    @Test
    public void aHazardEndsTheRun() throws Exception {
        GameCanvas canvas = Phone.play();
        // With no input, a hazard reaches the player within 30 ticks, and bullets[0] is the one
        // that hits.
        Phone.ticks(canvas, 30);
        assertEquals(GameCanvas.GAME_OVER, canvas.state);
        assertTrue(canvas.world.player.hits(canvas.world.bullets[0]));
    }

    @Test
    public void patternTableSwitchesFromStageSix() throws Exception {
        GameWorld world = Phone.play().world;
        int before = activeEnemies(world);
        world.stage = 5;
        world.update();
        // Each pattern row spawns one enemy per update: table [0] has 16 / 8 = 2 rows and table
        // [1] has 24 / 8 = 3.
        assertEquals(before + Enemy.patterns[0].length / Enemy.patternStride, activeEnemies(world));
        before = activeEnemies(world);
        world.stage = 6;
        world.update();
        assertEquals(before + Enemy.patterns[1].length / Enemy.patternStride, activeEnemies(world));
    }

    @Test
    public void partsFollowDelayIntervalAndCount() throws Exception {
        GameWorld world = Phone.play().world;
        Enemy enemy = new Enemy(world);
        // With delay 3, interval 4 and count 2, parts leave when timer is 3 and 7. At timer 11
        // released equals count, so no third part leaves.
        enemy.spawn(0, 1, 100, 0, 20, 31, 3, 4, 2);
        int[] released = new int[12];
        for (int frame = 0; frame < released.length; frame++) {
            enemy.step();
            for (int i = 0; i < enemy.parts.length; i++) {
                released[frame] += enemy.parts[i].isActive() ? 1 : 0;
            }
        }
        assertEquals(0, released[2]);
        assertEquals(1, released[3]);
        assertEquals(1, released[6]);
        assertEquals(2, released[7]);
        assertEquals(2, released[11]);
        // The first part falls 5 px in the step that releases it and in each step after, frames 3
        // to 11, so 9 moves.
        assertEquals(enemy.y + 5 * 9, enemy.parts[0].y);
    }

    @Test
    public void hazardStartsAgainFromTheTop() throws Exception {
        GameWorld world = Phone.play().world;
        Bullet hazard = world.bullets[0];
        assertEquals(world.scrollY, hazard.y);
        int frames = 0;
        do {
            hazard.step();
            frames++;
        } while (hazard.y != world.scrollY);
        // The expected count matches a step of 10 px: the hazard must pass strictly below
        // screenHeight before it returns to scrollY.
        assertEquals(world.screenHeight / 10 + 1, frames);
    }

    @Test
    public void rotate180KeepsTheRegionsShape() throws Exception {
        Phone.start("memory");
        // The 3 by 2 image holds the values 1 to 6 row by row; turned 180 degrees it reads 6 down
        // to 1 in the same order.
        Image sprite = Image.createRGBImage(new int[]{0xff000001, 0xff000002, 0xff000003, 0xff000004, 0xff000005, 0xff000006}, 3, 2, false);
        Image screen = Image.createImage(5, 5);
        GameUtil.drawRegionClip(screen.getGraphics(), 0, 0, 3, 2, 1, 1, Sprite.TRANS_ROT180, sprite);
        int[] drawn = new int[6];
        screen.getRGB(drawn, 0, 3, 1, 1, 3, 2);
        for (int i = 0; i < drawn.length; i++) {
            assertEquals(6 - i, drawn[i] & 0xffffff);
        }
    }

    @Test
    public void scaledImageTakesTheMappedRows() throws Exception {
        Phone.start("memory");
        Image strip = Image.createRGBImage(new int[]{0xff000001, 0xff000002, 0xff000003, 0xff000004}, 1, 4, false);
        int[] rows = new int[2];
        // Scaling the 1 by 4 strip down to 2 rows must keep the second and fourth source rows.
        GameUtil.scaleImage(strip, 1, 2).getRGB(rows, 0, 1, 0, 0, 1, 2);
        assertEquals(2, rows[0] & 0xffffff);
        assertEquals(4, rows[1] & 0xffffff);
    }
}
