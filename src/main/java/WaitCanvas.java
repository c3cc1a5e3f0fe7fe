/*
 * Draws a load screen on white: the status line at the top, the detail line below it and, while
 * waiting, "Ждите..." further down. setStatus turns the wait sign on, stop turns it off, and each
 * setter repaints at once.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while something loads: a status line and a detail line, and a wait sign until stop.
 */
public final class WaitCanvas extends Canvas {
    private String status = "", detail = "";
    private boolean waiting;

    public void setStatus(String s) {
        status = s;
        waiting = true;
        repaint();
    }

    public void setDetail(String s) {
        detail = s;
        repaint();
    }

    public void stop() {
        waiting = false;
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        // Rows sit at y 4, 4+h and 4+3h, so with a 12-pixel font the wait sign lands at 40 and one
        // blank row separates it from the detail.
        int h = g.getFont().getHeight();
        g.drawString(status, 4, 4, Graphics.LEFT | Graphics.TOP);
        g.drawString(detail, 4, 4+h, Graphics.LEFT | Graphics.TOP);
        if (waiting) g.drawString("Ждите...", 4, 4+h*3, Graphics.LEFT | Graphics.TOP);
    }
}
