import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the canvas, the wait screen and the menus, and shows the main menu.
 */
public class Micro extends MIDlet {
    public static Display display;
    public static WaitCanvas waitCanvas;
    // Folder of the level storage that downloaded levels are written to
    public static String sDownloads = "/rms/";

    public MainCanvas GCanvas;
    public MenuManager menuManager;

    protected void startApp() {
        // Resuming after pauseApp keeps what is on the screen.
        if (menuManager != null) return;
        display = Display.getDisplay(this);
        waitCanvas = new WaitCanvas();
        GCanvas = new MainCanvas(this);
        menuManager = new MenuManager(this);
        menuManager.showMenu(menuManager.mainMenu, true);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
