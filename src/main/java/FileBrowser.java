/*
 * Lets the user walk a folder tree from a FileSystemBase in an MIDP List and pick a folder or a
 * file, then hands control back to a parent screen. Each path change calls refresh, which refills
 * the list on a background thread. commandAction reads the chosen entry and treats names ending in
 * "/" as folders. When the user leaves, it sets finished, and selectedPath holds the pick when one
 * was made.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class FileBrowser implements  CommandListener{
	
	/**
	 * Mode values for the three-argument constructor. The two-argument one leaves mode at 0, which
	 * offers delete instead of a pick command.
	 */
	public static int FOLDER_MODE = 1;
	public static int FILE_MODE = 2;

	public Command backCommand = new Command("Назад", Command.BACK, 1);
	public Command okCommand = new Command("ОК", Command.OK, 1);
	public Command deleteCommand = new Command("Удалить", Command.SCREEN, 1);
	public Command folderCommand = new Command("Эта папка", Command.SCREEN, 1);
	public Command fileCommand = new Command("Этот файл", Command.SCREEN, 1);

	
	public FileSystemBase fileSystem;
	public Displayable parentScreen;
	public String currentPath;
	public List list;
	/**
	 * Stays empty when the user leaves with Back. A folder pick ends in "/", and a file pick is
	 * the folder path plus the file name.
	 */
	public String selectedPath = "";
	
	public boolean finished; 
	// set to true once the browser returns to the parent screen;
	// selectedPath is filled only when a folder or file was chosen
	
	public int mode = 0;
	

        public FileBrowser(Displayable parent, FileSystemBase fileSystem) {
        	parentScreen = parent;
        	this.fileSystem = fileSystem;
        	
        	list = new List("Уровни", Choice.IMPLICIT);
        	list.addCommand(okCommand);
		list.addCommand(backCommand);
		list.addCommand(deleteCommand);
		list.setCommandListener(this);
		
		
            currentPath = "/";
		finished = false;
		selectedPath = "";
		refresh();
		
		
        }

        /**
         * Picker variant: FOLDER_MODE adds a command that returns the current folder, and
         * FILE_MODE adds one that returns the selected file. Any other value adds neither, and no
         * delete command is offered here.
         */
        public FileBrowser(Displayable parent, FileSystemBase fileSystem, int mode) {
        	this.mode = mode;
        	
        		parentScreen = parent;
        		this.fileSystem = fileSystem;
        	
        		list = new List("Уровни", Choice.IMPLICIT);
        		list.addCommand(okCommand);
			list.addCommand(backCommand);
			
			if (this.mode == FOLDER_MODE) list.addCommand(folderCommand);
			else if (this.mode == FILE_MODE) list.addCommand(fileCommand);
			
			list.setCommandListener(this);
		
		
            currentPath = "/";
		finished = false;
		refresh();
		
		
        }
        
        
        
        /**
         * Expects a path that starts and ends with "/", since navigation appends folder names and
         * strips the last segment.
         */
        public final void setPath(String path) {
        	currentPath = path;
		refresh();
	}

	public final void show() {
            Micro.display.setCurrent(list);
        }

	/**
	 * Returns at once while the new thread refills the list, so callers must not read the list
	 * right after this call.
	 */
	public final void refresh() {
		Thread getFiles = new Thread() {
			
			public void run(){
			
			// One refresh at a time, so two quick ones don't mix their entries.
			synchronized (list) {
		list.deleteAll();
		// The parent entry is shown everywhere but at the root, so the user cannot climb above
		// "/". A null listing leaves only that entry.
		if (!currentPath.equals("/"))
			list.append("../", null);
            String[] filelist = fileSystem.listFiles(currentPath);
            if (filelist!=null) {
            for (int i=0;i<filelist.length;i++)
                list.append(filelist[i], null);
            }
			}
			}
		};
		getFiles.start();
        } 

	public final void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND || c == okCommand) {
			int selected = list.getSelectedIndex();
			if (selected < 0) return;
			String filename = list.getString(selected);
			if (filename.endsWith("/")) {
				if (filename.equals("../")) {
					// Two cuts drop the trailing slash and then the last folder: "/a/b/" becomes
					// "/a/b", then "/a/". From "/a/" the result is "/".
					currentPath = currentPath.substring(0, currentPath.lastIndexOf('/'));
					currentPath = currentPath.substring(0, currentPath.lastIndexOf('/'))+"/";
					refresh();
				} else {
					// Folder names carry their own slash, so "/a/" plus "b/" gives "/a/b/".
					currentPath += filename;
					refresh();
				}
			} else {
				// Choosing a file only ends the browser in FILE_MODE. In other modes it does
				// nothing.
				if (mode == FILE_MODE) {
					selectedPath = currentPath+filename;
					Micro.display.setCurrent(parentScreen);
					finished = true;
				}
				return;
			}
		} else if (c == deleteCommand) {
			Thread deleteThread = new Thread() {
				public void run() {
					try {
            		// Nothing is deleted at the root. Any exception from the lookup or the delete
            		// is shown in an alert that returns to the list.
            		if (!currentPath.equals("/")) {
						fileSystem.deleteFile(currentPath+list.getString(list.getSelectedIndex()));
						refresh();
					}
					} catch (Exception x) {
						Alert a = new Alert("Error", x.toString(), null, null);
						Micro.display.setCurrent(a, list);
						x.printStackTrace();
					}
				}
			};
			deleteThread.start();
		} else if (c == backCommand) {
			Micro.display.setCurrent(parentScreen);
			finished = true;
		} else if (c == folderCommand) {
			// Returns the folder being shown, not the highlighted entry.
			selectedPath = currentPath;
			Micro.display.setCurrent(parentScreen);
			finished = true;
		} else if (c == fileCommand) {
			int selected = list.getSelectedIndex();
			if (selected < 0) return;
			String filename = list.getString(selected);
			// Folders, including "../", cannot be returned as a file.
			if (filename.endsWith("/")) return;
			else selectedPath = currentPath+filename;
			Micro.display.setCurrent(parentScreen);
			finished = true;
		}
	
	}// commandAction(Command,Displayable)	
    }
