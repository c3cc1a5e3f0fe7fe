/*
 * Read-only FileSystemBase over resources bundled with the application, where the index resource
 * /fs.dat gives each file's size. openFile looks the final path component up in that index, opens
 * the full path as a resource and returns a new integer handle. fileSize, readFile and closeFile
 * then work through that handle, while writing and deleting always throw.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;

public class ResourceFileSystem extends FileSystemBase {
    private static class ResourceHandle {
        public InputStream stream;
        public int size;
    }

    public Hashtable handles;
	/**
	 * Handles count up from 1 and are never reused.
	 */
	public int nextHandle;

	public ResourceFileSystem() {
		handles = new Hashtable();
		nextHandle = 1;
	}

    final public int openFile(String name, int mode) throws IOException {
        if (mode == Connector.WRITE) {
            throw new IOException("не открывается файл для записи");
        }
        ResourceHandle h = new ResourceHandle();
        // Only the part after the last '/' is matched against the index, while the full name is
        // the resource opened below.
        String rn = name.substring(name.lastIndexOf('/')+1);
        // fs.dat lists one "name,size" entry per line
        InputStream inp = getClass().getResourceAsStream("/fs.dat");
        String r;
        // Scans until an empty line or the end of the stream, so r is "" when no entry matched. A
        // prefix alone does not match: looking up "a" skips "ab,5" because the character after "a"
        // is not a comma.
        while ((r = readLine(inp)).length() > 0) {
            if (r.startsWith(rn)) {
                if (r.charAt(rn.length()) == ',')
                    break;
            }
        }
        inp.close();
        if (r.length() < 1) {
            throw new IOException("Файл не найден");
        }
        // The size is the text between the comma and the line's last character, read in base 10.
        h.size = Integer.parseInt(r.substring(rn.length()+1,r.length()-1),10);
        h.stream = getClass().getResourceAsStream(name);
        if (h.stream == null) {
            throw new IOException("невозможно открыть файл");
        }
        handles.put(new Integer(nextHandle),h);
        nextHandle++;
        return nextHandle-1;
    }

    final public void closeFile(int fd) throws IOException {
        Integer ifd = new Integer(fd);
        ResourceHandle h = (ResourceHandle)handles.get(ifd);
        if (h == null) {
            throw new IOException("Файл не открыт");
        }
        handles.remove(ifd);
        h.stream.close();
    }

    final public int fileSize(int fd) throws IOException {
        Integer ifd = new Integer(fd);
        ResourceHandle h = (ResourceHandle)handles.get(ifd);
        if (h == null) {
            throw new IOException("Файл не открыт");
        }
        return h.size;
    }

	final public int readFile(int fd, byte [] data, int offset, int len) throws IOException {
		Integer ifd = new Integer(fd);
        ResourceHandle h = (ResourceHandle)handles.get(ifd);
        if (h == null) {
            throw new IOException("Файл не открыт");
        }
        return h.stream.read(data,offset,len);
	}

    final public void writeFile(int fd, byte [] data, int len) throws IOException {
        throw new IOException("Не поддерживается.");
	}

    final public String [] listFiles(String dirname) {
        if (dirname.equals("/")) {
            String [] sa = new String[1];
            sa[0] = "res/";
            return sa;
        }
        // Any path under "/res/" lists every index entry, whatever its subdirectory. Other paths
        // give null, as does any failure while reading the index.
        if (!dirname.startsWith("/res/")) return null;
        String [] sa = null;
        try {
            InputStream inp = getClass().getResourceAsStream("/fs.dat");
            Vector v = new Vector();
            String r;
            while ((r = readLine(inp)).length() > 0) {
                v.addElement(r.substring(0,r.lastIndexOf(',')));
            }
            inp.close();
            sa = new String[v.size()];
            v.copyInto(sa);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return sa;
    }

    final public void deleteFile(String name) throws IOException {
        throw new IOException("Не поддерживается.");
	}

    public static String readLine(InputStream inp) throws IOException {
        String r = "";
        int ir;
        // Returns the bytes before '\n' without the newline, casting each byte to a char. At the
        // end of the stream it returns what was read so far, so "" marks the end.
        while ((ir = inp.read()) != '\n') {
            if (ir == -1) return r; // End of stream
            r += (char)ir;
        }
        return r;
    }
}
