/*
 * Entry point: startApp creates the canvas once, shows it and starts its loop; pausing or
 * destroying only clears the canvas's running flag.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    GameCanvas canvas;

    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
        this.canvas.start();
    }

    protected void pauseApp() {
        this.canvas.running = false;
    }

    protected void destroyApp(boolean unconditional) {
        this.canvas.running = false;
    }
}
