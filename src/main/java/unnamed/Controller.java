/*
 * Keeps a reference to the world; it has no behaviour.
 */
package unnamed;

public class Controller {
    GameWorld world;

    public Controller(GameWorld world) {
        this.world = world;
    }
}
