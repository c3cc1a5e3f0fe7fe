import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Maps the hash code of a path back to the path. The table is record 1 of the store "names", whose
 * name is not a number, so the file listings skip it.
 */
public final class RmsNames {
    private static final String STORE = "names";
    private static Hashtable names;

    // Reads the table on first use. A table that can't be read counts as empty.
    private static Hashtable table() {
        if (names == null) {
            names = new Hashtable();
            try {
                RecordStore rs = RecordStore.openRecordStore(STORE, true);
                if (rs.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                    int n = in.readInt();
                    for (int i = 0; i < n; i++) {
                        String path = in.readUTF();
                        names.put(new Integer(path.hashCode()), path);
                    }
                }
                rs.closeRecordStore();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return names;
    }

    private static void save() throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(names.size());
        for (Enumeration e = names.elements(); e.hasMoreElements();) {
            out.writeUTF((String)e.nextElement());
        }
        byte[] ba = bo.toByteArray();
        RecordStore rs = RecordStore.openRecordStore(STORE, true);
        if (rs.getNumRecords() < 1) rs.addRecord(ba, 0, ba.length);
        else rs.setRecord(1, ba, 0, ba.length);
        rs.closeRecordStore();
    }

    // Returns null when no path is registered under hash.
    public static synchronized String nameOf(int hash) {
        return (String)table().get(new Integer(hash));
    }

    public static synchronized void register(String path) throws Exception {
        table().put(new Integer(path.hashCode()), path);
        save();
    }

    public static synchronized void unregister(int hash) throws Exception {
        table().remove(new Integer(hash));
        save();
    }
}
