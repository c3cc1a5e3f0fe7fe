import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A line of text. With a target it is selectable and Fire runs its action there; without one it
 * is a line of small text that only informs.
 */
public final class TextMenuItem implements MenuItem {
    public String text;
    public MenuManager target;
    public int action;

    public TextMenuItem(String t, MenuManager tg, int a) {
        text = t;
        target = tg;
        action = a;
    }

    public boolean isSelectable() {
        return target != null;
    }

    public void keyHit(int k) {
        if (k == 1 && target != null) target.itemAction(action);
    }

    public void paint(Graphics g, int y, int x) {
        Font f = g.getFont();
        if (target == null) g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
        g.setFont(f);
    }
}
