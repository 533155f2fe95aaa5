import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.List;

/**
 * Exclusive list that browses file systems; each directory scan runs on its own thread so the UI
 * is not blocked.
 */
public class mLFileBrowser extends List implements Runnable {

    private String newcwd;
    // filechooser variables
    private String title;
    private String cwd; // must be dir
    private FileConnection fcon; // establish new connection
    private String path_sep;
    private String filter;

    public mLFileBrowser(String title, String filter) {
        super(title, List.EXCLUSIVE);
        this.title = title;  // filechooser

        newcwd = "";
        // Starting at the bare root makes run() list the file system roots instead of a directory.
        cwd = "file:///";  // get root filesystems entries
        this.filter = filter;
        //properties for correct "\" and "/" handling:
        this.path_sep = System.getProperty("file.separator");
        Thread t = new Thread(this);
        t.start(); // start scanning directory
    }

    /**
     * deletes all entries of the list
     */
    public void deleteAll() {
        for (int i = size() - 1; i >= 0; i--) {
            delete(i);
        }
    }

    public synchronized void run() {
        // change to new directory
        if (newcwd.length() > 0) {
            // Only directories become the new cwd, so choosing a file keeps the old listing.
            if (!isAFile(newcwd)) {
                cwd = newcwd;
            }
            // Cleared so later scans reuse cwd unless setcwd() supplies a new path.
            newcwd = "";
        }
        // delete list with all entries
        deleteAll();
        // get all file systems (drives)
        if (cwd.equals("file:///")) {
                // Root entries are appended as returned, so getCurrent() on a root yields cwd plus
                // that root name.
                Enumeration listRoots = FileSystemRegistry.listRoots();  
                setTitle(title + ": Systeme");
                while (listRoots.hasMoreElements()) {
                    append((String) listRoots.nextElement(), null);
                }
        }        // get all entries of a dir
        else {
            setTitle(title + ": Dateien");
            try {
                // Establish directory connection
                fcon = (FileConnection) Connector.open(cwd, Connector.READ);
                // get all entries, including hidden ones
                Enumeration chosenlist = fcon.list("*", true);
                // close connection
                fcon.close();
                // put it on screen
                while (chosenlist.hasMoreElements()) {
                    String currentListEntry = (String) chosenlist.nextElement();

                    // only add the choosen file extensions and directories
                    if (currentListEntry.endsWith(filter) || currentListEntry.endsWith(path_sep) || currentListEntry.endsWith(("/"))) {

                        // exclude current and parent directory entries
                        if (!currentListEntry.equals(".") && !currentListEntry.equals(".."))
                            append(currentListEntry, null);
                    }
                }

            } catch (IOException err) { // error message
                append("Unable to read directory.", null);
            }
        }
    }

    /**
     * Reports false for the root, for directories and whenever the connection cannot be opened;
     * the connection opened here is closed again.
     */
    public boolean isAFile(String path){
        try{
            // check if its root
            if(path.equals("file:///")) return false;
            //  Establish connection
            fcon = (FileConnection) Connector.open(path);
            if(fcon.isDirectory()) {
               fcon.close();
               return false; // it's a directory, not a file
            }
            fcon.close();
            return true; // worked, it's a file
        }catch (IOException err) { // error message
            System.err.println("Unable to open file.");
            return false;
        }
    }

    public boolean isCurrentAFile(){

        // get current file chosen from list
        String currentFile = getCurrent();
        return isAFile(currentFile);
    }

    /**
     * Returns the current working directory joined with the selected entry.
     * @return the selected path as a string
     */
    public String getCurrent() {

        // Joins without adding a separator, relying on directory entries already ending in one;
        // throws if nothing is selected, since the index is then -1.
        return cwd + getString(getSelectedIndex()); 
    }

    public String getcwd() {
        return cwd;
    }

    public void setcwd(String new_cwd) {
         // The listing is refreshed asynchronously, so getcwd() returns the old value until the
         // new thread has run.
         newcwd = new_cwd;
         // delete list with all entries
         deleteAll();
         append("Bitte warten...", null);
         // start scanning directory
         Thread t = new Thread(this);
         t.start();
    }

    public char getPathSeparator () {
        // Throws if the file.separator property is not set, because path_sep is then null.
        return this.path_sep.charAt(0);
    }
}
