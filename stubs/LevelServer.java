// Stand-in for the level server, which can't be had here. It serves the .mrg files of a folder:
// the level list (/gdonlinelist2.php) and the files (/downloads/levels/<name>.mrg.mid).
// MicroEmulator reaches it as its HTTP proxy, so it gets the absolute URLs the MIDlet asks for.
// Start: java stubs/LevelServer.java <folder> <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

public class LevelServer {
    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String file = path.substring(path.lastIndexOf('/') + 1);
            if (path.equals("/gdonlinelist2.php")) {
                answer(exchange, 200, list(folder));
            } else if (path.startsWith("/downloads/levels/") && file.endsWith(".mrg.mid")
                    && new File(folder, file.substring(0, file.length() - 4)).isFile()) {
                answer(exchange, 200, Files.readAllBytes(new File(folder, file.substring(0, file.length() - 4)).toPath()));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("Level server stand-in on port " + args[1] + ", serving " + folder);
    }

    // "gdonline 1.1\n", the count of entries plus one, then per entry: size, URL-encoded display
    // name and file name without ".mrg", both zero-terminated.
    static byte[] list(File folder) throws IOException {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".mrg"));
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write("gdonline 1.1\n".getBytes("ISO-8859-1"));
        out.writeInt(files.length + 1);
        for (File f : files) {
            String name = f.getName().substring(0, f.getName().length() - 4);
            out.writeInt((int) f.length());
            out.write(URLEncoder.encode(name, "UTF-8").replace("+", "%20").getBytes("ISO-8859-1"));
            out.write(0);
            out.write(name.getBytes("ISO-8859-1"));
            out.write(0);
        }
        return bytes.toByteArray();
    }

    static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
