import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints the current menu and turns keys into its moves. While shown it repaints about ten times
 * a second, so the cursor animates, and hands a finished file browser's result to the menus.
 */
public final class MainCanvas extends Canvas implements Runnable {
    public Micro owner;
    public MenuScreen menu;
    // sprites[0][5] is the cursor's sheet of 6 x 6 frames
    public Image[][] sprites = new Image[1][6];
    public int cursorWidth, cursorHeight;

    public MainCanvas(Micro ow) {
        owner = ow;
        try {
            sprites[0][5] = Image.createImage("/cursor.png");
            cursorWidth = sprites[0][5].getWidth()/6;
            cursorHeight = sprites[0][5].getHeight()/6;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            if (isShown()) {
                owner.menuManager.takeBrowserResult();
                repaint();
            }
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (menu != null) menu.paint(g);
    }

    protected void keyPressed(int keyCode) {
        if (menu == null) return;
        switch (getGameAction(keyCode)) {
            case UP: menu.moveUp(); break;
            case DOWN: menu.moveDown(); break;
            case FIRE: menu.keyHit(1); break;
            case RIGHT: menu.keyHit(2); break;
            case LEFT: menu.keyHit(3); break;
        }
        repaint();
    }
}
