/*
 * Fetches a catalogue of downloadable levels over HTTP, lets the user mark entries in a list and
 * downloads the marked files into local storage. show starts loadLevelList, which parses a mixed
 * text-and-binary list on a worker thread into LevelEntry objects and mirrors their names into
 * levelList. After a load completes, row i of the list and element i of levels are the same entry.
 * commandAction dispatches on the screen that raised the command: the list marks levels and asks
 * for confirmation, the confirm alert starts a second worker thread that downloads each marked
 * entry in turn, and the info form returns to the list.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class LevelDownloader implements CommandListener {

    public FileSystemBase storage;
    public Displayable parentScreen;

    public List levelList;
    public Form loadingForm;
    public Form infoForm;
    public Gauge progressGauge;
    public Alert confirmAlert;

    public Command okCommand = new Command("ОК", Command.OK, 1);
    public Command backCommand = new Command("Назад", Command.BACK, 1);
    public Command infoCommand = new Command("Инфо", Command.SCREEN, 2);

    public Vector levels;
    /**
     * Filled only when the user confirms. It holds the LevelEntry objects whose list rows carry
     * the selection icon.
     */
    public Vector selectedLevels;
    /**
     * A non-null row image is the only record of which levels are marked.
     */
    public Image selectedIcon;

    public LevelDownloader(FileSystemBase storage, Displayable parentScreen) {
        // Any exception here is printed, and the object keeps whatever fields were set before it.
        // The icon is loaded last.
        try {
            this.storage = storage;
            this.parentScreen = parentScreen;

            infoForm = new Form("Инфо");
            infoForm.addCommand(backCommand);
            infoForm.setCommandListener(this);

            progressGauge = new Gauge("Файл", false, 100, 0);

            loadingForm = new Form("Загрузка");
            loadingForm.append(progressGauge);

            levelList = new List("Уровни", Choice.IMPLICIT);
            levelList.addCommand(infoCommand);
            levelList.addCommand(backCommand);
            levelList.addCommand(okCommand);
            levelList.setCommandListener(this);

            levels = new Vector();
            selectedLevels = new Vector();

            selectedIcon = Image.createImage("/sel.png");
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public final void show() {
        Micro.display.setCurrent(Micro.waitCanvas);
        loadLevelList();
    }

    private void loadLevelList() {
        Micro.display.setCurrent(Micro.waitCanvas);
        Thread thread = new Thread() {

            public final void run() {
                try {
                    System.out.println("Соединение с gdonline...");
                    Micro.waitCanvas.setStatus("Подключение...");
                    HttpConnection conn = (HttpConnection) Connector.open("http://levelhost.example/gdonlinelist2.php");
                    DataInputStream dis = conn.openDataInputStream();

                    // The first line must match the expected version text exactly, and readLine
                    // keeps a carriage return. On a mismatch the load stops with an alert, and the
                    // finally block still stops the wait canvas.
                    String version = readLine(dis);
                    System.out.println(version);

                    if (!version.equals("gdonline 1.1")) {
                        Alert msgBox = new Alert("Ошибка", "Версия сервера недоступна", null, null);
                        Micro.display.setCurrent(msgBox, parentScreen);
                        dis.close();
                        conn.close();
                        return;
                    }

                    Micro.waitCanvas.setStatus("gdonline 1.1 binary");

                    // The count is a four-byte big-endian value, and one less than it is used as
                    // the number of entries, so a header of 5 yields 4 entries.
                    int howmuch = readInt(dis);
                    howmuch--;

                    Micro.waitCanvas.setStatus(howmuch + " уровней");
                    System.out.println(howmuch);

                    // Reloading replaces the previous catalogue rather than adding to it.
                    levels.removeAllElements();

                    Micro.waitCanvas.setStatus("Parsing list...");

                    for (int i = 0; i < howmuch; i++) {
                        LevelEntry l = new LevelEntry();

                        l.size = readInt(dis);

                        // each entry: size, display name and file name, both zero-terminated
                        l.name = urlDecode(readCString(dis));
                        // Only spaces in the stored file name are encoded before it goes into the
                        // download URL, while the display name is URL-decoded.
                        l.url = urlEncode(readCString(dis));
                        l.url = "http://levelhost.example/downloads/levels/" + l.url + ".mrg.mid";
                        // The list format carries no date, so every entry shows the same
                        // placeholder.
                        l.added = "unknown";

                        levels.addElement(l);

                        Micro.waitCanvas.setDetail(i + " из " + howmuch);
                    }

                    Micro.waitCanvas.setDetail("Почти готово...");

                    // The list is rebuilt from levels in the same order, which lets commandAction
                    // look entries up by row index.
                    levelList.deleteAll();
                    for (int i = 0; i < levels.size(); i++) {
                        LevelEntry l = (LevelEntry) levels.elementAt(i);
                        levelList.append(l.name, null);
                    }

                    Micro.display.setCurrent(levelList);

                    dis.close();
                    conn.close();
                } catch (Exception x) {
                    x.printStackTrace();
                    Alert msgBox = new Alert("Ошибка", x.toString() + ":" + x.getMessage(), null, null);
                    Micro.display.setCurrent(msgBox, parentScreen);
                } finally {
                    Micro.waitCanvas.stop();
                }
            }
        };
        thread.start();
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == levelList) {
            // Marked rows are those with an icon, and their sizes are summed for the confirmation
            // text: sizes 1000 and 2500 give a total of 3500.
            if (c == okCommand) {
                selectedLevels.removeAllElements();

                int size = 0;
                for (int i = 0; i < levelList.size(); i++) {
                    if (levelList.getImage(i) != null) {
                        selectedLevels.addElement(levels.elementAt(i));
                        size += ((LevelEntry) levels.elementAt(i)).size;
                    }
                }

                // A new alert is built each time, and commandAction recognises it by identity, so
                // confirmAlert must hold the alert currently shown.
                confirmAlert = new Alert("Подтвердить", selectedLevels.size() + " файлов выбрано. " + "Общий размер " + size + ". Продолжить загрузку?", null, null);
                confirmAlert.addCommand(okCommand);
                confirmAlert.addCommand(backCommand);
                confirmAlert.setCommandListener(this);
                Micro.display.setCurrent(confirmAlert);
            } else if (c == List.SELECT_COMMAND) {
                int i = levelList.getSelectedIndex();
                if (i < 0) {
                    return; // empty list or no selection
                }
                // the icon marks a level as selected for download
                if (levelList.getImage(i) != null) {
                    // Selecting toggles the mark: a marked row loses its icon, and an unmarked one
                    // gains it.
                    levelList.set(i, levelList.getString(i), null);
                } else {
                    levelList.set(i, levelList.getString(i), selectedIcon);
                }
            } else if (c == infoCommand) {
                int i = levelList.getSelectedIndex();
                if (i < 0) {
                    return; // empty list or no selection
                }
                // The row index doubles as the index into levels.
                LevelEntry l = (LevelEntry) levels.elementAt(i);
                infoForm.deleteAll();
                infoForm.append("Название: " + l.name + "\n");
                infoForm.append("Добавлен: " + l.added + "\n");
                infoForm.append("Размер: " + l.size);
                Micro.display.setCurrent(infoForm);
            } else if (c == backCommand) {
                Micro.display.setCurrent(parentScreen);
            }
        } else if (d == infoForm) {
            if (c == backCommand) {
                Micro.display.setCurrent(levelList);
            }
        } else if (d == confirmAlert) {
            if (c == okCommand) {
                Micro.display.setCurrent(loadingForm);
                // The gauge counts files, not bytes. Before each download it is set to the index
                // of the file being fetched.
                progressGauge.setMaxValue(selectedLevels.size());
                progressGauge.setValue(0);
                Thread download = new Thread() {

                    public final void run() {
                        try {
                            System.out.println("Downloading " + selectedLevels.size() + " files:");
                            for (int i = 0; i < selectedLevels.size(); i++) {
                                LevelEntry l = (LevelEntry) selectedLevels.elementAt(i);
                                System.out.print("Downloading " + l.url + "...");

                                // The local name comes from the URL: for ".../my%20level.mrg.mid"
                                // the last segment loses ".mid" and is decoded to "my level.mrg".
                                // Anything up to the last "/" or "\" is then dropped, so only the
                                // final segment is kept.
                                String name = l.url.substring(l.url.lastIndexOf('/') + 1);

                                if (name.endsWith(".mid")) {
                                    name = name.substring(0, name.length() - 4);
                                }

                                name = LevelDownloader.urlDecode(name);
                                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                                // An empty, "." or ".." name stops the whole batch with an
                                // IOException.
                                if (name.length() == 0 || name.equals(".") || name.equals("..")) {
                                    throw new IOException("Invalid file name");
                                }

                                progressGauge.setLabel(name);
                                progressGauge.setValue(i);

                                HttpConnection conn = (HttpConnection) Connector.open(l.url);
                                DataInputStream is = conn.openDataInputStream();
                                System.out.println("OK");
                                // Exactly the advertised size is read. readFully fails if the
                                // stream ends sooner, and any extra bytes are ignored.
                                byte[] data = new byte[l.size];
                                is.readFully(data);

                                // The handle from openFile is passed to writeFile and then to
                                // closeFile.
                                int f = storage.openFile(Micro.sDownloads + name, Connector.WRITE);
                                storage.writeFile(f, data, data.length);
                                storage.closeFile(f);

                                is.close();
                                conn.close();
                            }

                            Alert a = new Alert("Success", "Done", null, null);
                            Micro.display.setCurrent(a, parentScreen);
                        } catch (Exception x) {
                            System.out.println(x);
                            Alert a = new Alert("Error", x.toString() + ": " + x.getMessage(), null, null);
                            Micro.display.setCurrent(a, levelList);
                            x.printStackTrace();
                        }
                    }
                };
                download.start();
            } else if (c == backCommand) {
                Micro.display.setCurrent(levelList);
            }
        }
    }

    /**
     * One catalogue row: the display name, the full download URL, a date placeholder and the size
     * in bytes read from the list.
     */
    private static class LevelEntry {

        String name;
        String url;
        String added;
        int size;
    }

    /**
     * Reads bytes up to a newline or the end of the stream, turning each byte into one char
     * without charset decoding. The newline is dropped but a carriage return is kept, and the end
     * of the stream gives the text read so far, possibly empty.
     */
    public static String readLine(InputStream is)
            throws IOException {
        String s = "";
        int c;
        while ((c = is.read()) != '\n' && c != -1) {
            s += (char) c;
        }
        return s;

    }

    /**
     * Works like readLine but stops at a zero byte, which ends each name in the level list.
     */
    public static String readCString(InputStream is)
            throws IOException {
        String s = "";
        int c;
        while ((c = is.read()) != '\0' && c != -1) {
            s += (char) c;
        }
        return s;

    }

    /**
     * Big-endian: bytes 00 00 01 02 give 258. At the end of the stream read returns -1, which
     * masks to 0xFF, so missing bytes become 0xFF rather than raising an error.
     */
    public static int readInt(InputStream is)
            throws IOException {
        int b1 = (is.read() & 0xFF) << 24;
        int b2 = (is.read() & 0xFF) << 16;
        int b3 = (is.read() & 0xFF) << 8;
        int b4 = (is.read() & 0xFF);
        return b1 | b2 | b3 | b4;
    }

    /**
     * Each "%" must be followed by two hex digits, which become one char, so "a%20b" gives "a b".
     * The index moves to the first digit, both digits are parsed, then the index steps onto the
     * second digit so the loop increment moves past it. Fewer than two chars after "%", or a
     * non-hex pair, throws an unchecked exception.
     */
    public static String urlDecode(String s) {
        String out = "";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%') {
                i++;
                out += (char) Integer.parseInt(s.substring(i, i + 2), 16);
                i++;
            } else {
                out += c;
            }
        }
        return out;
    }

    /**
     * Only spaces are encoded, as "%20". Every other char, including "%", passes through
     * unchanged.
     */
    public static String urlEncode(String s) {
        String out = "";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ') {
                out += "%20";
            } else {
                out += c;
            }
        }
        return out;
    }
}
