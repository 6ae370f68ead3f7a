package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless host and steps its frames from the test. */
class Phone {
    static GameMIDlet midlet;

    /** The MIDlet as the host starts it, its frame loop paused so that the test steps frames. */
    static GameCanvas start(String rms) throws Exception {
        Headless.main(new String[]{"--usesystemclassloader", "--rms", rms, "--resizableDevice", "240", "320", "unnamed.GameMIDlet"});
        // The cast holds because the arguments above start unnamed.GameMIDlet.
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        midlet.pauseApp();
        Thread.sleep(150);
        return midlet.canvas;
    }

    /** A new game from the menu's first entry. */
    static GameCanvas play() throws Exception {
        GameCanvas canvas = start("memory");
        press(canvas, Canvas.KEY_NUM5);
        return canvas;
    }

    static void press(GameCanvas canvas, int keyCode) {
        // Press and release both happen before the one tick that follows.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        canvas.tick();
    }

    static void ticks(GameCanvas canvas, int frames) {
        for (int i = 0; i < frames; i++) {
            canvas.tick();
        }
    }

    /** Waits 12 frames, clear of the first hazards, then jumps to the next lane. */
    static void jump(GameCanvas canvas) {
        ticks(canvas, 12);
        press(canvas, Canvas.KEY_NUM5);
        // Steps frames until the player's state leaves 5; with no frame limit, the test hangs if
        // it never does.
        while (canvas.world.player.state == 5) {
            canvas.tick();
        }
    }
}
