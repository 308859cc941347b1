/*
 * File choosers for loading and saving, plus helpers that open a stream on the chosen file and
 * pass it to a caller-supplied operation. The last load and save directories are kept in static
 * fields, so each dialog opens where the previous successful choice was made. Both helpers report
 * I/O failures in an error message and return null. A null result can therefore mean a cancelled
 * dialog or a failed operation.
 */
package solvitix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import palio.application.util.Messages;

public class FileOperation
{
    /**
     * The two directories are tracked separately, so loading from one folder does not move the
     * save dialog. A null value makes JFileChooser start in its default directory.
     */
    private static File lastLoadDirectory = null;
    private static File lastSaveDirectory = null;

    public static File getFileToOpen (JFrame parent)
    {
        JFileChooser chooser = new JFileChooser (lastLoadDirectory);
        
        chooser.setDialogTitle (Language.getText ("FileOperation.select-file-to-load"));
    
        // Cancelling or an error returns null and leaves the remembered directory unchanged.
        if (JFileChooser.APPROVE_OPTION != chooser.showOpenDialog (parent)) return null;
    
        File toLoad = chooser.getSelectedFile ();
    
        if (toLoad == null) return null;

        lastLoadDirectory = chooser.getCurrentDirectory ();
    
        return toLoad;
    }
    
    public static File[] getFilesToOpen (JFrame parent)
    {
        JFileChooser chooser = new JFileChooser (lastLoadDirectory);
        
        chooser.setDialogTitle (Language.getText ("FileOperation.select-files-to-load"));
    
        chooser.setMultiSelectionEnabled (true);
    
        if (JFileChooser.APPROVE_OPTION != chooser.showOpenDialog (parent)) return null;
    
        File[] filesToLoad = chooser.getSelectedFiles ();
    
        // An empty selection is treated like cancelling, so callers get either null or at least
        // one file.
        if (filesToLoad == null || filesToLoad.length == 0) return null;

        lastLoadDirectory = chooser.getCurrentDirectory ();
    
        return filesToLoad;
    }

    public static interface FileLoadOperation {
    
        public Object perform (InputStream in, File file) throws IOException;

    }

    public static Object performFileOperation (JFrame parent, FileLoadOperation operation)
    {
        File toLoad = getFileToOpen (parent);
        
        if (toLoad == null) return null;
        
        InputStream in = null;
        
        try
        { 
            in = new BufferedInputStream (new FileInputStream (toLoad), 8192);
            
            // The operation receives a stream with an 8192-byte buffer. It must not keep the
            // stream after returning, because the finally block closes it.
            return operation.perform (in, toLoad);
        }
        catch (IOException exception)
        {
            // The error names only the file's short name, not its full path.
            Messages.showErrorMessage (Language.getText ("FileOperation.cannot-load-file", 
                toLoad.getName ()), exception);
            
            return null;
        }
        finally
        {
            if (in != null) try { in.close (); } catch (IOException e) {}
        }
    }

    public static interface SaveFileOperation {

        public Object perform (OutputStream out, File file) throws IOException;

    }

    public static Object performFileOperation (JFrame parent, SaveFileOperation operation)
    {
        return performFileOperation (parent, null, operation);
    }

    public static Object performFileOperation (JFrame parent, String proposedName, SaveFileOperation operation)
    {
        JFileChooser chooser = new JFileChooser (lastSaveDirectory);
    
        chooser.setDialogTitle (Language.getText ("FileOperation.select-file-to-save"));
        
        // The proposed name is placed in the chooser's starting directory. For example,
        // "export.xml" becomes that directory plus "export.xml".
        if (proposedName != null)
        {
            chooser.setSelectedFile (
                new File (chooser.getCurrentDirectory (), proposedName)
            );
        } // end if
    
        if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog (parent)) return null;
    
        File toSave = chooser.getSelectedFile ();
    
        if (toSave == null) return null;
         
        lastSaveDirectory = chooser.getCurrentDirectory ();
         
        OutputStream out = null;
         
        try
        { 
            // FileOutputStream truncates an existing file at this point, before the operation
            // writes anything.
            out = new BufferedOutputStream (new FileOutputStream (toSave), 8192);
            
            Object result = operation.perform (out, toSave);
            out.flush ();
            return result;
        }
        catch (IOException exception)
        {
            Messages.showErrorMessage (Language.getText ("FileOperation.cannot-save-file",
                toSave.getName ()), exception);
        
            return null;
        }
        finally
        {
            // The buffer was flushed above, so a failed write is reported; a failure of the close
            // itself is ignored.
            if (out != null) try { out.close (); } catch (IOException exception) { }
        }
    }

}
