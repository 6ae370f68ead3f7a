/*
 * Checks that landing on the fifth lane starts a bonus, and that during a bonus a touching part is
 * knocked away for 50 points instead of ending the run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusTest {
    @Test
    public void fifthLaneStartsABonusThatKnocksPartsAway() throws Exception {
        GameCanvas canvas = Phone.play();
        GameWorld world = canvas.world;
        // All hazards and enemies are cleared before each jump so nothing hits the player in the
        // air. The stage goes from 1 to 6, and land starts the bonus when (6 - 1) % 5 == 0.
        for (int lane = 1; lane <= 5; lane++) {
            for (int i = 0; i < world.bullets.length; i++) {
                world.bullets[i].deactivate();
            }
            for (int i = 0; i < world.enemies.length; i++) {
                world.enemies[i].deactivate();
            }
            assertTrue(!world.player.bonusActive);
            Phone.jump(canvas);
            assertEquals(lane + 1, world.stage);
        }
        assertTrue(world.player.bonusActive);
        assertEquals(12, world.flashTimer);
        // Player.step lowers flashTimer by one each tick.
        canvas.tick();
        assertEquals(11, world.flashTimer);

        Player player = world.player;
        Enemy enemy = world.enemies[0];
        // The enemy must be active, because Player.step checks only the parts of active enemies.
        enemy.setStats(1, player.x, -100, 20, 31);
        enemy.parts[0].setStats(1, player.x, player.y - 20, 20, 31);
        int score = world.score;
        canvas.tick();
        assertEquals(GameCanvas.PLAY, canvas.state);
        assertEquals(score + 50, world.score);
        assertEquals(50, world.bonus);
        assertTrue(!enemy.parts[0].isActive());
        assertTrue(world.items[0].isActive());
    }
}
