/*
 * File system over MIDP record stores, where each file's data is record 1 of its store and
 * RmsNames maps the hash back to the path. Reads copy the whole record into memory when the file
 * opens. Writes collect in a buffer that only reaches the store in closeFile, so data written
 * without a close is lost. Handles are integers counting up from 1, kept in handles until closed.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;

// Files are kept in record stores named after the hash code of their path.
public class SaveStore extends FileSystemBase {
    private static class RecordHandle {
        public int mode;
        public RecordStore store;
        public ByteArrayInputStream input;
        public ByteArrayOutputStream output;
    }

    public Hashtable handles;
	public int nextHandle;

	public SaveStore() {
		handles = new Hashtable();
		nextHandle = 1;
	}

    final public int openFile(String name, int mode) throws IOException {
        RecordHandle h = new RecordHandle();
        try {
            h.input = null;
            h.output = null;
            h.mode = mode;
            // Reading needs the path to be registered in RmsNames, and it opens the store without
            // creating it.
            if (mode == Connector.READ) {
                String rn = RmsNames.nameOf(name.hashCode());
                if (rn == null) {
                    throw new IOException("Файл не найден");
                }

                h.store = RecordStore.openRecordStore(""+name.hashCode(),false);
                byte[] ba = h.store.getRecord(1);
                h.input = new ByteArrayInputStream(ba);
            }
            else if (mode == Connector.WRITE) {
                String rn = RmsNames.nameOf(name.hashCode());
                if (rn == null) {
                    RmsNames.register(name);
                }
                h.store = RecordStore.openRecordStore(""+name.hashCode(),true);
                h.output = new ByteArrayOutputStream();
            }
            else {
                throw new IOException("Неизвестный способ");
            }
            handles.put(new Integer(nextHandle),h);
            nextHandle++;
            return nextHandle-1;
        }
        catch (Exception e) {
            e.printStackTrace();
            // A store opened before the failure is closed again.
            if (h.store != null) {
                try { h.store.closeRecordStore(); } catch (Exception x) { }
            }
            // Every failure reaches the caller as an IOException carrying the original message.
            throw new IOException(e.getMessage());
        }
    }

    final public void closeFile(int fd) throws IOException {
        RecordHandle h = null;
        try {
            Integer ifd = new Integer(fd);
            h = (RecordHandle)handles.get(ifd);
            if (h == null) {
                throw new IOException("Файл не открыт");
            }
            // The handle is removed first, so the descriptor is gone even if closing fails.
            handles.remove(ifd);
            if (h.mode == Connector.READ) {
                h.input.close();
                h.input = null;
                h.store.closeRecordStore();
            }
            else if (h.mode == Connector.WRITE) {
                byte[] ba = h.output.toByteArray();
                // A new store has no records yet, so its first write adds record 1 and later
                // writes replace it.
                if (h.store.getNumRecords()<1) h.store.addRecord(ba,0,ba.length);
                else h.store.setRecord(1,ba,0,ba.length);
                h.store.closeRecordStore();
            }
        }
        catch (Exception e) {
            // The store is closed even when writing its record fails.
            if (h != null) {
                try { h.store.closeRecordStore(); } catch (Exception x) { }
            }
            throw new IOException(e.getMessage());
        }
    }

    final public int fileSize(int fd) throws IOException {
        try {
            Integer ifd = new Integer(fd);
            RecordHandle h = (RecordHandle)handles.get(ifd);
            if (h == null) {
                throw new IOException("Файл не открыт");
            }
            // Reports the stored record, not bytes buffered by writeFile since the open; a store
            // with no record yet fails with IOException.
            return h.store.getRecordSize(1);
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

	final public int readFile(int fd, byte [] data, int offset, int len) throws IOException {
		try {
            Integer ifd = new Integer(fd);
            RecordHandle h = (RecordHandle)handles.get(ifd);
            if (h == null) {
                throw new IOException("Файл не открыт");
            }
            return h.input.read(data,offset,len);
		}
        catch (Exception e) {
            throw (IOException)e;
		}
	}

    final public void writeFile(int fd, byte [] data, int len) throws IOException {
		try {
            Integer ifd = new Integer(fd);
            RecordHandle h = (RecordHandle)handles.get(ifd);
            if (h == null) {
                throw new IOException("Файл не открыт");
            }
            // Appends the first len bytes of data to the in-memory buffer.
            h.output.write(data,0,len);
		}
        catch (Exception e) {
            throw (IOException)e;
		}
	}

    final public String [] listFiles(String pathname) {
        if (pathname.equals("/")) {
            String [] sa = new String[1];
            sa[0] = "rms/";
            return sa;
        }
        String [] sa = RecordStore.listRecordStores();
        // A suite with no record stores yet gets null.
        if (sa == null) return new String[0];
        // Each integer-named store is mapped back to its path and kept when the path starts with
        // pathname, with that prefix removed. Example: pathname "sav/AB/" and path
        // "sav/AB/map.dat" give "map.dat".
        Vector v = new Vector();
		for (int i=0; i<sa.length; i++) {
            int ifn = -1;
            try {
                ifn = Integer.parseInt(sa[i]);
            }
            catch (NumberFormatException e) {
                // This isn't from us
                continue;
            }
            String fn = RmsNames.nameOf(ifn);
            if (fn.startsWith(pathname)) {
                v.addElement(fn.substring(pathname.length()));
            }
		}
        String [] files = new String[v.size()];
        v.copyInto(files);
        return files;
    }

    final public void deleteFile(String name) throws IOException {
        try {
            String rn = RmsNames.nameOf(name.hashCode());
            if (rn == null) {
                throw new IOException("Файл не существует");
            }
            // The store is deleted before the name is unregistered, so a failed delete leaves the
            // registration in place.
            RecordStore.deleteRecordStore(""+name.hashCode());
            RmsNames.unregister(name.hashCode());
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
