/*
 * Drives the canvas with key presses: moving through the menu, help and about and back, continuing
 * a paused game, quitting, and keeping the best score across a restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameCanvasTest {
    private static void paint(GameCanvas canvas) {
        canvas.paint(Image.createImage(GameCanvas.width, GameCanvas.height).getGraphics());
    }

    @Test
    public void menuKeysChooseAndHelpAndAboutComeBack() throws Exception {
        GameCanvas canvas = Phone.start("memory");
        assertEquals(GameCanvas.MENU, canvas.state);
        Phone.press(canvas, Canvas.KEY_NUM8);
        // Codes -2 and -1 are not matched directly, so they go through getGameAction; the asserts
        // expect down (to 2) and then up (to 1).
        Phone.press(canvas, -2);
        assertEquals(2, canvas.choice);
        Phone.press(canvas, -1);
        assertEquals(1, canvas.choice);
        // Choice 1 is help, so the select code -5 must map to fire.
        Phone.press(canvas, -5);
        assertEquals(GameCanvas.HELP, canvas.state);
        paint(canvas);
        Phone.press(canvas, -7);
        assertEquals(GameCanvas.MENU, canvas.state);
        Phone.press(canvas, Canvas.KEY_NUM8);
        Phone.press(canvas, -6);
        assertEquals(GameCanvas.ABOUT, canvas.state);
        paint(canvas);
        Phone.press(canvas, -7);
        // Three ups from choice 2 go 1, 0 and then wrap to 3.
        Phone.press(canvas, Canvas.KEY_NUM2);
        Phone.press(canvas, Canvas.KEY_NUM2);
        Phone.press(canvas, Canvas.KEY_NUM2);
        assertEquals(3, canvas.choice);
    }

    @Test
    public void menuInPlayContinuesTheGame() throws Exception {
        GameCanvas canvas = Phone.play();
        Phone.jump(canvas);
        // The right soft key leaves play with choice 0, and -6 then continues without initializing
        // again, so the stage stays 2.
        Phone.press(canvas, -7);
        assertEquals(GameCanvas.MENU, canvas.state);
        paint(canvas);
        Phone.press(canvas, -6);
        assertEquals(GameCanvas.PLAY, canvas.state);
        assertEquals(2, canvas.world.stage);
        paint(canvas);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        GameCanvas canvas = Phone.start("memory");
        // Up from 0 wraps to 3, the quit entry, and 5 selects it.
        Phone.press(canvas, Canvas.KEY_NUM2);
        Phone.press(canvas, Canvas.KEY_NUM5);
        assertFalse(canvas.running);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void highScoreOutlivesARestart() throws Exception {
        GameCanvas canvas = Phone.start("file");
        // listRecordStores returns null when there are none; otherwise the old store is deleted so
        // the run starts with no saved best.
        if (RecordStore.listRecordStores() != null) {
            RecordStore.deleteRecordStore("settings");
        }
        Phone.press(canvas, Canvas.KEY_NUM5);
        Phone.jump(canvas);
        Phone.ticks(canvas, 60);
        assertEquals(GameCanvas.GAME_OVER, canvas.state);
        // The expected best is the 10 points from the one landing before the run ended.
        assertEquals(10, canvas.world.highScore);
        paint(canvas);
        Phone.press(canvas, Canvas.KEY_NUM5);
        assertEquals(GameCanvas.MENU, canvas.state);

        // A second start selects entry 0, and select merges the saved 10 into the new world's
        // best.
        canvas = Phone.start("file");
        Phone.press(canvas, Canvas.KEY_NUM5);
        assertEquals(10, canvas.world.highScore);
        assertTrue(canvas.inGame);
    }
}
