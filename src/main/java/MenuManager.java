import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;

/**
 * Builds the menus, shows them on the canvas and runs the actions of their items.
 */
public final class MenuManager {
    // Actions, each the index of its item in the main menu. Row 0 is the line of the opened file.
    public static final int NAME = 1, DOWNLOAD = 2, FILES = 3, OPEN_SAVED = 4, OPEN_RES = 5,
        FOLDER = 6, SAVES = 7;

    public Micro owner;
    public MenuScreen mainMenu, nameEditor;
    public byte[] name = {'A', 'A', 'A'};
    public TextMenuItem fileLine;
    public SaveStore saveStore = new SaveStore();
    public ResourceFileSystem resources = new ResourceFileSystem();
    // The file browser whose result is still to be taken
    public FileBrowser browser;

    public MenuManager(Micro ow) {
        owner = ow;
        mainMenu = new MenuScreen("Меню", owner, null, null);
        fileLine = new TextMenuItem("Файл не открыт", null, 0);
        mainMenu.addItem(fileLine);
        mainMenu.addItem(new TextMenuItem("Имя игрока", this, NAME));
        mainMenu.addItem(new TextMenuItem("Загрузить уровни", this, DOWNLOAD));
        mainMenu.addItem(new TextMenuItem("Файлы уровней", this, FILES));
        mainMenu.addItem(new TextMenuItem("Открыть уровень", this, OPEN_SAVED));
        mainMenu.addItem(new TextMenuItem("Уровни игры", this, OPEN_RES));
        mainMenu.addItem(new TextMenuItem("Папка загрузок", this, FOLDER));
        mainMenu.addItem(new TextMenuItem("Сохр. игры", this, SAVES));
        nameEditor = new MenuScreen("Имя", owner, mainMenu, name);
    }

    // Puts m on the canvas; reset starts it from the top (in the editor, from the first letter).
    public void showMenu(MenuScreen m, boolean reset) {
        if (reset) m.updateScroll();
        owner.GCanvas.menu = m;
        Micro.display.setCurrent(owner.GCanvas);
    }

    public void itemAction(int action) {
        switch (action) {
            case NAME: showMenu(nameEditor, true); break;
            case DOWNLOAD: new LevelDownloader(saveStore, owner.GCanvas).show(); break;
            case FILES: browse(new FileBrowser(owner.GCanvas, saveStore)); break;
            case OPEN_SAVED: browse(new FileBrowser(owner.GCanvas, saveStore, FileBrowser.FILE_MODE)); break;
            case OPEN_RES: browse(new FileBrowser(owner.GCanvas, resources, FileBrowser.FILE_MODE)); break;
            case FOLDER: browse(new FileBrowser(owner.GCanvas, saveStore, FileBrowser.FOLDER_MODE)); break;
            case SAVES: new SavedGamesScreen(owner.GCanvas); break;
        }
    }

    private void browse(FileBrowser b) {
        browser = b;
        b.show();
    }

    /**
     * Called while the canvas is shown. A chosen folder becomes the downloads folder; a chosen
     * file is read whole and its path and size go into the file line. Back chooses nothing.
     */
    public void takeBrowserResult() {
        FileBrowser b = browser;
        if (b == null || !b.finished) return;
        browser = null;
        if (b.selectedPath.length() == 0) return;
        if (b.mode == FileBrowser.FOLDER_MODE) {
            Micro.sDownloads = b.selectedPath;
        } else if (b.mode == FileBrowser.FILE_MODE) {
            try {
                int f = b.fileSystem.openFile(b.selectedPath, Connector.READ);
                byte[] data = new byte[b.fileSystem.fileSize(f)];
                int n = 0, r;
                while (n < data.length && (r = b.fileSystem.readFile(f, data, n, data.length-n)) > 0) n += r;
                b.fileSystem.closeFile(f);
                fileLine.text = b.selectedPath+" ("+n+" байт)";
            }
            catch (IOException x) {
                Micro.display.setCurrent(new Alert("Ошибка", x.toString(), null, null), owner.GCanvas);
            }
        }
    }
}
