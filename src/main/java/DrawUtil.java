import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Interface sprites, read from /spriteN.png. Sprites 2 and 3 are the scroll arrows; the height of
 * sprite 5 is the least height of a non-selectable menu row. The art is a blank placeholder.
 */
public final class DrawUtil {
    public static Image[] sprites = new Image[6];
    public static int[] spriteHeights = new int[6];

    static {
        load(2);
        load(3);
        load(5);
    }

    private static void load(int n) {
        try {
            sprites[n] = Image.createImage("/sprite"+n+".png");
            spriteHeights[n] = sprites[n].getHeight();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawSprite(Graphics g, int n, int x, int y) {
        g.drawImage(sprites[n], x, y, Graphics.LEFT | Graphics.TOP);
    }
}
