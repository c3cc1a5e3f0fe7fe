import javax.microedition.lcdui.Graphics;

/**
 * One row of a MenuScreen.
 */
public interface MenuItem {
    boolean isSelectable();

    // k is 1 for Fire, 2 for Right and 3 for Left.
    void keyHit(int k);

    void paint(Graphics g, int y, int x);
}
