/*
 * Static drawing and helper routines for the game: a non-negative random helper, clipped
 * sprite-sheet drawing with the four mirror and 180-degree transforms, digit-strip rendering of
 * numbers, outlined text, image loading that returns null on failure, and nearest-neighbour image
 * scaling. drawSprite, drawSpriteFlipped and drawDigits all route through drawRegionClip.
 * drawRegionClip leaves the Graphics clip set to the last drawn region, so callers reset the clip
 * before any full-screen drawing.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameUtil {
    public static String helpText = "操作说明：\n数字键2、8或方向键上、下，选择游戏菜单中的选项。\n数字键5或确认键，控制熊猫跳跃，\n左软键确定，右软键返回或弹出游戏菜单";
    public static String aboutText = "内容提供：示例工作室\n客服邮箱：\nsupport@studio.example.\n客服电话：0000-00000000.\n发行商：示例发行公司\n客服电话：000-00000000";
    private static Random random = new Random();

    /**
     * Masking off the sign bit makes the nextInt value non-negative before the modulo, so the
     * result is 0..bound-1. For example, randomInt(110) yields 0..109. A bound of zero throws
     * ArithmeticException.
     */
    public static int randomInt(int bound) {
        return (random.nextInt() & Integer.MAX_VALUE) % bound;
    }

    /**
     * rect holds the source x, y, width and height within the sheet, in that order.
     */
    static void drawSprite(Graphics g, short[] rect, int x, int y, int type, Image image) {
        drawRegionClip(g, rect[0], rect[1], rect[2], rect[3], x, y, type, image);
    }

    /**
     * With the MIDP Sprite constants this maps 0 (TRANS_NONE) to 1 (TRANS_MIRROR_ROT180) and back,
     * and 2 (TRANS_MIRROR) to 3 (TRANS_ROT180) and back. A type outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    static void drawSpriteFlipped(Graphics g, short[] rect, int x, int y, int type, Image image) {
        byte[] flipped = new byte[]{1, 0, 3, 2};
        drawRegionClip(g, rect[0], rect[1], rect[2], rect[3], x, y, flipped[type], image);
    }

    /**
     * Draws the width×height region at (x, y) of buf onto (dstX, dstY). The clip is narrowed to
     * the destination rectangle and is not restored afterwards. Transform values other than the
     * four handled cases draw nothing. Any exception is logged and swallowed.
     */
    public static void drawRegionClip(Graphics graphics, int x, int y, int width, int height, int dstX, int dstY, int type, Image buf) {

        try {
            graphics.setClip(dstX, dstY, width, height);
            switch (type) {
                case Sprite.TRANS_NONE:
                    // The untransformed case avoids drawRegion: the whole image is drawn shifted
                    // by (-x, -y) so the source region lands on the destination, and the clip
                    // hides the rest.
                    graphics.drawImage(buf, dstX - x, dstY - y, Graphics.LEFT | Graphics.TOP);
                    break;
                case Sprite.TRANS_MIRROR:
                    graphics.clipRect(dstX, dstY, width, height);
                    // A TRANS_MIRROR request is drawn here with TRANS_MIRROR_ROT180, and below a
                    // TRANS_MIRROR_ROT180 request is drawn with TRANS_MIRROR, so callers' type
                    // values map crosswise for the two mirror cases.
                    graphics.drawRegion(buf, x, y, width, height, Sprite.TRANS_MIRROR_ROT180, dstX, dstY, Graphics.LEFT | Graphics.TOP);
                    break;
                case Sprite.TRANS_ROT180:
                    graphics.clipRect(dstX, dstY, width, height);
                    graphics.drawRegion(buf, x, y, width, height, Sprite.TRANS_ROT180, dstX, dstY, Graphics.LEFT | Graphics.TOP);
                    break;
                case Sprite.TRANS_MIRROR_ROT180:
                    graphics.clipRect(dstX, dstY, width, height);
                    graphics.drawRegion(buf, x, y, width, height, Sprite.TRANS_MIRROR,
                            dstX, dstY, Graphics.LEFT | Graphics.TOP);
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("drawclip error  = " + e);
        }
    }

    /**
     * Renders a decimal string from a horizontal strip in which digit d sits at source x =
     * d*digitWidth. Every character must be 0-9. Anything else, including a minus sign, makes
     * parseInt throw NumberFormatException, which is not caught here.
     */
    static final void drawDigits(Graphics g, String digits, int digitWidth, int digitHeight, int x, int y, Image image, boolean centered) {
        int length = digits.length();
        byte[] values = new byte[length];

        int i;
        for (i = 0; i < length; ++i) {
            values[i] = (byte) Integer.parseInt(digits.substring(i, i + 1));
        }

        i = 0;

        while (i <= length - 1) {
            // Centered mode spaces digits digitWidth+1 apart and shifts the run left by half its
            // total width. For example, "123" with width 13 spans 42 px, so the digits start at
            // x-21, x-7 and x+7. Left mode packs the digits with no gap.
            if (centered) {
                drawRegionClip(g, values[i] * digitWidth, 0, digitWidth, digitHeight, x + i * (digitWidth + 1) - (length * (digitWidth + 1) >> 1), y, Sprite.TRANS_NONE, image);
            } else {
                drawRegionClip(g, values[i] * digitWidth, 0, digitWidth, digitHeight, x + i * digitWidth, y, Sprite.TRANS_NONE, image);
            }

            ++i;
        }

    }

    static void drawGlowText(String text, int x, int y, int w, int h, Graphics g) {
        // Resets the clip to the whole canvas, since earlier drawRegionClip calls may have
        // narrowed it.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        // Four copies offset by one pixel left, right, up and down are drawn in 0xFFFF00, then one
        // centred copy in 0xFF0000 on top, giving a one-pixel halo.
        g.setColor(16776960);
        g.drawString(text, x + 1, 20, 20);
        g.drawString(text, x, 21, 20);
        g.drawString(text, x - 1, 20, 20);
        g.drawString(text, x, 19, 20);
        g.setColor(16711680);
        g.drawString(text, x, 20, 20);
    }

    public static void drawOutlineText(Graphics g, String text, int style, int color, int x, int y, int anchor) {
        // Eight black copies at every one-pixel neighbour form the outline, then the text is drawn
        // in color on top. Every draw passes anchor 20 (TOP|LEFT).
        g.setColor(0);
        g.drawString(text, x - 1, y - 1, 20);
        g.drawString(text, x - 1, y + 1, 20);
        g.drawString(text, x + 1, y - 1, 20);
        g.drawString(text, x + 1, y + 1, 20);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(color);
        g.drawString(text, x, y, 20);
    }

    /**
     * Returns null when the resource cannot be created; the failure is only logged, so callers
     * must check the result.
     */
    public static Image loadImage(String pathName) {
        Image img;
        try {
            img = Image.createImage(pathName);
        } catch (Exception e) {
            img = null;
            System.out.println("createImage error = " + e + pathName);
        }
        return img;
    }

    /**
     * Nearest-neighbour resize to w×h. Two index maps are built by an error-accumulator walk:
     * rgbnewx gives the source column for each output column, and rgbnewy the source row for each
     * output row. For example, doubling 2 columns to 4 yields rgbnewx = {0, 0, 1, 1}. The result
     * is created with alpha processing enabled.
     */
    public static Image scaleImage(Image buf, int w, int h) {
        int wi = buf.getWidth();
        int hi = buf.getHeight();
        int rgbback[] = new int[wi * hi];
        buf.getRGB(rgbback, 0, wi, 0, 0, wi, hi);
        // Opaque white (-1, i.e. 0xFFFFFFFF) becomes 0x00FFFFFF, which has zero alpha, so white
        // pixels turn fully transparent in the scaled image.
        for (int i = 0; i < rgbback.length; i++)
            if (rgbback[i] == -1) rgbback[i] = 0xffffff;
        int rgbnewy[] = new int[h];
        int rgbnewx[] = new int[w];
        int rgbback_xi = 0;
        int rgbnewx_xi = 0;

        int x_bak = 0;
        int x_new = 0;
        // Both accumulators step over the larger of the two widths. Each time one passes nw its
        // index advances, so the source index moves wi/nw per step and the destination index w/nw.
        int nw = wi > w ? wi : w;
        for (int i = 0; i <= nw; i++) {
            rgbnewx[rgbnewx_xi] = rgbback_xi;
            x_bak += wi;
            x_new += w;
            if (x_bak > nw) {
                x_bak -= nw;
                rgbback_xi++;
            }
            if (x_new > nw) {
                x_new -= nw;
                rgbnewx_xi++;
            }
        }
        rgbback_xi = 0;
        int rgbnewy_xi = 0;
        int y_bak = 0;
        int y_new = 0;
        // The same walk is repeated for rows, reusing rgbback_xi as the source-row counter.
        nw = hi > h ? hi : h;
        for (int i = 0; i <= nw; i++) {
            rgbnewy[rgbnewy_xi] = rgbback_xi;
            y_bak += hi;
            y_new += h;
            if (y_bak > nw) {
                y_bak -= nw;
                rgbback_xi++;
            }
            if (y_new > nw) {
                y_new -= nw;
                rgbnewy_xi++;
            }
        }

        int RgbDatas[] = new int[w * h];
        int RgbDatas_xi = 0;
        // -1 matches no row, so the first output row is always sampled.
        int srcY = -1;
        for (int j = 0; j < h; j++) {
            // When consecutive output rows map to the same source row, as when upscaling, the
            // previous output row is copied rather than resampled.
            if (srcY == rgbnewy[j]) {
                System.arraycopy(RgbDatas, RgbDatas_xi - w, RgbDatas, RgbDatas_xi, w);
            } else {
                // Reads from the source row that the row map gives.
                int tmp_xi = rgbnewy[j] * wi;
                for (int k = 0; k < w; k++) {
                    RgbDatas[RgbDatas_xi + k] = rgbback[tmp_xi + rgbnewx[k]];
                }
            }
            srcY = rgbnewy[j];
            RgbDatas_xi += w;
        }
        return Image.createRGBImage(RgbDatas, w, h, true);
    }

}
