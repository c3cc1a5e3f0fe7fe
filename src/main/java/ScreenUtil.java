import javax.microedition.lcdui.Font;

/**
 * Screen measures shared by the screens: the font of small text and the screen size.
 */
public final class ScreenUtil {
    private static Font font;
    private static int screenWidth, screenHeight;

    public static void setFont(Font f) {
        font = f;
    }

    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    public static int getLineHeight() {
        return font.getHeight();
    }
}
