/*
 * Lists saved-game slots on a List screen and lets the player delete one. A slot is the path
 * segment after "sav/" in any path registered with RmsNames. The Delete command removes every
 * store under the selected slot and rebuilds the list, while Back shows the screen passed in. The
 * constructor makes the list current itself.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

final public class SavedGamesScreen implements CommandListener {
    public Command backCommand = new Command("Назад", Command.BACK, 1);
    public Command deleteCommand = new Command("Удалить", Command.SCREEN, 1);
    public List saveList = new List("Сохр. игры",List.IMPLICIT);

    public Displayable previousScreen;

    public SavedGamesScreen(Displayable prev) {
        previousScreen = prev;

        saveList.addCommand(backCommand);
        saveList.addCommand(deleteCommand);
        saveList.setCommandListener(this);
        refreshSaves();

        Micro.display.setCurrent(saveList);
    }

    private void refreshSaves() {
        saveList.deleteAll();
        String [] sa = RecordStore.listRecordStores();
        // A suite with no record stores yet gets null.
        if (sa == null) return;
        Hashtable t = new Hashtable();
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
            if (fn.startsWith("sav/")) {
                // The slot name is the text between "sav/" and the next '/'; for "sav/ABC/map.dat"
                // it is "ABC".
                fn = fn.substring(4);
                fn = fn.substring(0,fn.indexOf('/'));
                // The table makes each slot appear once even when it holds several files.
                if (t.get(fn) == null) {
                    t.put(fn,fn);
                    saveList.append(fn,null);
                }
            }
		}
    }

    /**
     * Removes every store whose registered path starts with "sav/" plus the slot name and '/'. The
     * first failure ends the loop, and stores deleted before it stay deleted.
     */
    private static void deleteSave(String sn) {
        try {
            String [] sa = RecordStore.listRecordStores();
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
                if (fn.startsWith("sav/"+sn+"/")) {
                    RecordStore.deleteRecordStore(""+ifn);
                    // Each deleted store is also removed from RmsNames so later listings skip it.
                    RmsNames.unregister(fn.hashCode());
                }
            }
        }
        catch (Exception e) {
            System.out.println("Невозможно удалить сохр. игру");
        }
    }

    public final void commandAction(Command com, Displayable dis) {
        if (com == deleteCommand) {
            int sel = saveList.getSelectedIndex();
            // -1 when the list is empty.
            if (sel < 0) return;
            deleteSave(saveList.getString(sel));
            refreshSaves();
        } else if(com == backCommand) {
            Micro.display.setCurrent(previousScreen);
        }
    }
}
