import java.util.Arrays;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots Micro once in MicroEmulator's headless host, with record stores in memory, and drives it.
 */
final class Emulator {
    private static Micro micro;

    static synchronized Micro micro() {
        if (micro == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Micro"});
            micro = (Micro) MIDletBridge.getCurrentMIDlet();
        }
        return micro;
    }

    // Shows the main menu from the top, as the program does at start.
    static Micro atMainMenu() throws Exception {
        Micro m = micro();
        m.menuManager.showMenu(m.menuManager.mainMenu, true);
        waitFor(() -> Micro.display.getCurrent() == m.GCanvas);
        return m;
    }

    static void press(int gameAction) {
        MainCanvas c = micro().GCanvas;
        c.keyPressed(c.getKeyCode(gameAction));
    }

    // Runs the main menu's item for action through the canvas's Fire key.
    static void fire(int action) {
        micro().menuManager.mainMenu.selected = action;
        press(Canvas.FIRE);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition c) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (c.holds()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static byte[] read(FileSystemBase fs, String path) throws Exception {
        int f = fs.openFile(path, Connector.READ);
        byte[] data = new byte[fs.fileSize(f)];
        int n = 0, r;
        while (n < data.length && (r = fs.readFile(f, data, n, data.length - n)) > 0) n += r;
        fs.closeFile(f);
        return Arrays.copyOf(data, n);
    }

    static void write(FileSystemBase fs, String path, byte[] data) throws Exception {
        int f = fs.openFile(path, Connector.WRITE);
        fs.writeFile(f, data, data.length);
        fs.closeFile(f);
    }

    static int indexOf(List list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(name)) return i;
        }
        return -1;
    }

    // Waits for the browser to list name, then selects it.
    static void choose(FileBrowser b, String name) throws Exception {
        waitFor(() -> indexOf(b.list, name) >= 0);
        b.list.setSelectedIndex(indexOf(b.list, name), true);
        b.commandAction(List.SELECT_COMMAND, b.list);
    }
}
