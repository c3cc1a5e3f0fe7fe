/*
 * Tests the record-store file system, the resource file system and the screens that browse, open
 * and delete files through them. Emulator boots Micro only once, so every test shares one MIDlet
 * and its in-memory record stores. Each test therefore uses its own file names, and files one test
 * writes may still be present in the next. Screen tests press keys through the canvas or send
 * commands straight to the screens, then poll with waitFor for results that arrive on other
 * threads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class FilesTest {
    /**
     * Names in a listing are relative to dir, so "/rms/kept.mrg" shows up as "kept.mrg" under
     * "/rms/".
     */
    private static boolean lists(FileSystemBase fs, String dir, String name) {
        return Arrays.asList(fs.listFiles(dir)).contains(name);
    }

    @Test
    public void saveStoreWritesListsReadsAndDeletesFiles() throws Exception {
        SaveStore s = Emulator.micro().menuManager.saveStore;
        // The zero byte in the middle checks that the round trip returns every byte, not only the
        // bytes up to the first zero.
        byte[] data = {1, 2, 3, 0, 5};
        Emulator.write(s, "/rms/kept.mrg", data);
        assertTrue(lists(s, "/rms/", "kept.mrg"));
        assertArrayEquals(data, Emulator.read(s, "/rms/kept.mrg"));
        s.deleteFile("/rms/kept.mrg");
        assertFalse(lists(s, "/rms/", "kept.mrg"));
        try {
            s.openFile("/rms/kept.mrg", Connector.READ);
            fail("a deleted file was opened");
        } catch (IOException expected) {
        }
        // A registered file whose store is empty, as a write that never closed leaves it: reading
        // fails with an IOException and closes the store again, so the file can still be deleted.
        RmsNames.register("/rms/empty.mrg");
        // The store is named by the decimal hash code of the path, the key RmsNames registers it
        // under, and creating it without adding a record leaves it empty.
        RecordStore.openRecordStore("" + "/rms/empty.mrg".hashCode(), true).closeRecordStore();
        try {
            s.openFile("/rms/empty.mrg", Connector.READ);
            fail("a file with no record was read");
        } catch (IOException expected) {
        }
        s.deleteFile("/rms/empty.mrg");
        assertFalse(lists(s, "/rms/", "empty.mrg"));
    }

    @Test
    public void resourceFilesAreListedReadWithTheirIndexSizeAndNotWritten() throws Exception {
        ResourceFileSystem r = Emulator.micro().menuManager.resources;
        // The resource listing must be exactly these two names in this order, so adding a level
        // under src/main/resources/res changes the expected array.
        assertArrayEquals(new String[] {"start.mrg", "valley.mrg"}, r.listFiles("/res/"));
        // The relative path is read from the working directory, so this test must run from the
        // project root.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/res/valley.mrg")),
                Emulator.read(r, "/res/valley.mrg"));
        try {
            r.openFile("/res/new.mrg", Connector.WRITE);
            fail("a resource was opened for writing");
        } catch (IOException expected) {
        }
    }

    @Test
    public void levelFilesBrowserDeletesTheSelectedFile() throws Exception {
        Micro m = Emulator.atMainMenu();
        SaveStore s = m.menuManager.saveStore;
        Emulator.write(s, "/rms/old.mrg", new byte[] {7});
        // The next line reads browser right away, because itemAction's browse stores the new
        // browser before showing it.
        Emulator.fire(MenuManager.FILES);
        FileBrowser b = m.menuManager.browser;
        // The browser starts at the root, where the record stores appear as the folder "rms/".
        // Listings can fill in after a call returns, so every lookup waits first.
        Emulator.choose(b, "rms/");
        Emulator.waitFor(() -> Emulator.indexOf(b.list, "old.mrg") >= 0);
        b.list.setSelectedIndex(Emulator.indexOf(b.list, "old.mrg"), true);
        // The row's disappearance only shows that the list changed, so the listing check after it
        // confirms that the file itself is gone.
        b.commandAction(b.deleteCommand, b.list);
        Emulator.waitFor(() -> Emulator.indexOf(b.list, "old.mrg") < 0);
        assertFalse(lists(s, "/rms/", "old.mrg"));
    }

    @Test
    public void openedFileShowsItsPathAndSizeInTheMenu() throws Exception {
        Micro m = Emulator.atMainMenu();
        Emulator.write(m.menuManager.saveStore, "/rms/open.mrg", new byte[] {1, 2, 3, 4, 5});
        Emulator.fire(MenuManager.OPEN_SAVED);
        FileBrowser b = m.menuManager.browser;
        Emulator.choose(b, "rms/");
        Emulator.choose(b, "open.mrg");
        // takeBrowserResult runs only from the canvas thread's loop, about every 100 ms, so the
        // wait polls for up to 5 s (500 × 10 ms). For this file the expected text is the path plus
        // " (5 байт)".
        Emulator.waitFor(() -> m.menuManager.fileLine.text.equals("/rms/open.mrg (5 байт)"));

        Emulator.fire(MenuManager.OPEN_RES);
        FileBrowser r = m.menuManager.browser;
        Emulator.choose(r, "res/");
        Emulator.choose(r, "start.mrg");
        // The count 28 is the size of the packaged start.mrg, read whole by takeBrowserResult.
        Emulator.waitFor(() -> m.menuManager.fileLine.text.equals("/res/start.mrg (28 байт)"));

        Emulator.fire(MenuManager.OPEN_SAVED);
        FileBrowser back = m.menuManager.browser;
        // Back ends the browser with an empty selectedPath. takeBrowserResult then clears browser
        // but returns before touching fileLine, so the text from start.mrg stays.
        back.commandAction(back.backCommand, back.list);
        Emulator.waitFor(() -> m.menuManager.browser == null);
        assertEquals("/res/start.mrg (28 байт)", m.menuManager.fileLine.text);
    }

    @Test
    public void chosenFolderBecomesTheDownloadsFolder() throws Exception {
        Micro m = Emulator.atMainMenu();
        Emulator.fire(MenuManager.FOLDER);
        FileBrowser b = m.menuManager.browser;
        Emulator.waitFor(() -> Emulator.indexOf(b.list, "rms/") >= 0);
        // At the root, folderCommand chooses the current folder, so sDownloads becomes "/".
        b.commandAction(b.folderCommand, b.list);
        Emulator.waitFor(() -> Micro.sDownloads.equals("/"));

        Emulator.fire(MenuManager.FOLDER);
        FileBrowser rms = m.menuManager.browser;
        Emulator.choose(rms, "rms/");
        // "../" shows that the rms listing has loaded. Choosing this folder gives "/rms/", which
        // also puts sDownloads back to its starting value.
        Emulator.waitFor(() -> Emulator.indexOf(rms.list, "../") >= 0);
        rms.commandAction(rms.folderCommand, rms.list);
        Emulator.waitFor(() -> Micro.sDownloads.equals("/rms/"));
    }

    @Test
    public void savedGamesListsEachSlotOnceAndDeletesAWholeSlot() throws Exception {
        Micro m = Emulator.atMainMenu();
        SaveStore s = m.menuManager.saveStore;
        // Slot A holds two files, while B and AB hold one each. AB shares A's prefix, so deleting
        // slot A must leave AB/state in place.
        Emulator.write(s, "sav/A/state", new byte[] {1});
        Emulator.write(s, "sav/A/map", new byte[] {2});
        Emulator.write(s, "sav/B/state", new byte[] {3});
        Emulator.write(s, "sav/AB/state", new byte[] {4});
        SavedGamesScreen g = new SavedGamesScreen(m.GCanvas);
        // Three rows, A, B and AB, although there are four files: each slot is listed once.
        assertEquals(3, g.saveList.size());
        g.saveList.setSelectedIndex(Emulator.indexOf(g.saveList, "A"), true);
        g.commandAction(g.deleteCommand, g.saveList);
        assertEquals(2, g.saveList.size());
        assertEquals(-1, Emulator.indexOf(g.saveList, "A"));
        String[] left = s.listFiles("sav/");
        // The order of the listing isn't fixed by the test, so it is sorted before comparing.
        Arrays.sort(left);
        assertArrayEquals(new String[] {"AB/state", "B/state"}, left);
        g.commandAction(g.backCommand, g.saveList);
        Emulator.waitFor(() -> Micro.display.getCurrent() == m.GCanvas);
    }
}
