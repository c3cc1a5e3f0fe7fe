/*
 * Tests the level downloader against two HTTP servers set as the emulator's proxy. Before the
 * tests, stubs/LevelServer.java starts in its own Java process on a free port and serves the .mrg
 * files of stubs/levels. The first test lists levels, shows one level's info, marks two levels and
 * checks their stored bytes. The second test starts a server inside the test that answers with
 * another version line, and expects an error with nothing stored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class LevelDownloadTest {
    private static Process standIn;
    private static int port;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Binding port 0 gets a free port from the system. The socket is closed at once so that
        // the child process can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The java launcher runs the source file directly, and the child's output and errors go to
        // a log under target. All paths are relative, so the tests must run from the project root.
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LevelServer.java",
                "stubs/levels", "" + port).redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
        // Tries to connect until the child accepts, for up to 5 s (500 × 10 ms).
        Emulator.waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception notYet) {
                return false;
            }
        });
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.destroy();
    }

    /**
     * These properties hold for the whole JVM, so each test that downloads sets its own port
     * before it starts.
     */
    private static void useProxy(int p) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + p);
    }

    private static boolean alertShown(String title) {
        return Micro.display.getCurrent() instanceof Alert && title.equals(Micro.display.getCurrent().getTitle());
    }

    /**
     * Selecting a row and sending SELECT_COMMAND marks that level for download.
     */
    private static void mark(LevelDownloader d, int i) {
        d.levelList.setSelectedIndex(i, true);
        d.commandAction(List.SELECT_COMMAND, d.levelList);
    }

    @Test
    public void listsMarksAndDownloadsLevelsIntoTheDownloadsFolder() throws Exception {
        Micro m = Emulator.atMainMenu();
        useProxy(port);
        Micro.sDownloads = "/rms/";
        LevelDownloader d = new LevelDownloader(m.menuManager.saveStore, m.GCanvas);
        d.show();
        Emulator.waitFor(() -> Micro.display.getCurrent() == d.levelList);
        // stubs/levels holds three .mrg files, and their sorted names put "hill climb" at index 2.
        assertEquals(3, d.levelList.size());
        assertEquals("hill climb", d.levelList.getString(2));

        d.levelList.setSelectedIndex(2, true);
        d.commandAction(d.infoCommand, d.levelList);
        // The info shows the size from the list, and hill climb.mrg is 37 bytes.
        assertEquals("Размер: 37", ((StringItem) d.infoForm.get(2)).getText());

        mark(d, 0);
        mark(d, 2);
        d.commandAction(d.okCommand, d.levelList);
        // The total is 74 for the two marked levels, so with hill climb at 37 bytes canyon.mrg is
        // also 37.
        assertTrue(d.confirmAlert.getString().startsWith("2 файлов выбрано. Общий размер 74."));
        d.commandAction(d.okCommand, d.confirmAlert);
        Emulator.waitFor(() -> alertShown("Success"));
        // The pause checks that the Success alert has no timeout and stays until it is dismissed.
        Thread.sleep(300);
        assertTrue("the alert stays until it is dismissed", alertShown("Success"));
        // Each level is stored under sDownloads as its name plus ".mrg", with exactly the server's
        // bytes.
        for (String name : new String[] {"canyon.mrg", "hill climb.mrg"}) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/levels", name).toPath()),
                    Emulator.read(m.menuManager.saveStore, "/rms/" + name));
        }
    }

    @Test
    public void aWrongServerVersionShowsTheErrorAndDownloadsNothing() throws Exception {
        Micro m = Emulator.atMainMenu();
        HttpServer wrong = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        wrong.createContext("/", x -> {
            // LevelServer sends "gdonline 1.1", so this version line must be turned down before
            // any file is written.
            byte[] b = "gdonline 1.0\n".getBytes("ISO-8859-1");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        wrong.start();
        try {
            useProxy(wrong.getAddress().getPort());
            int stored = m.menuManager.saveStore.listFiles("/rms/").length;
            LevelDownloader d = new LevelDownloader(m.menuManager.saveStore, m.GCanvas);
            d.show();
            Emulator.waitFor(() -> alertShown("Ошибка"));
            assertEquals(0, d.levelList.size());
            assertEquals(stored, m.menuManager.saveStore.listFiles("/rms/").length);
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            wrong.stop(0);
        }
    }
}
