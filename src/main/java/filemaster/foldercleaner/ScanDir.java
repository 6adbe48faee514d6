/*
 * Does all its work inside the constructor: it records a start time, throws FileNotFoundException
 * for a missing root, and has checkRec collect the readable, writable files whose extension
 * matches a rule. Matches go into two parallel lists, where the same index pairs a source path
 * with its target directory. Then either showPreview lists the sources in a window, or moveFiles
 * renames each file into its target and, when asked, createReport writes a summary into the root
 * directory.
 */
package filemaster.foldercleaner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class ScanDir {
    /**
     * checkRec adds to this list and to newDirectory together, and moveFiles relies on that shared
     * index to pair each file with its target.
     */
    ArrayList <String> filesToMove   = new ArrayList<>();
    ArrayList <String> newDirectory  = new ArrayList<>();
    String [][] rules;
    String extension;
    File startDir;
    boolean recursively;
    boolean report;
    boolean preview;
    long startTime;
    long stopTime;
    int filesMoved;


    public ScanDir (File startDir, String[][] rules, boolean recursively, boolean report, boolean preview) throws Exception {
        this.rules          = rules;
        this.recursively    = recursively;
        this.report         = report;
        this.preview        = preview;
        this.startDir       = startDir;
        Calendar cal        = Calendar.getInstance();
        // Taken before scanning, so the report's elapsed time covers both the scan and the moves,
        // in milliseconds.
        startTime = cal.getTimeInMillis();
        if (!startDir.exists())
            throw new FileNotFoundException("Root directory not found, aborting!");
        checkRec(startDir.getAbsolutePath());
        for (int i = 0 ; i < filesToMove.size(); i++)
            System.out.println(filesToMove.get(i));
        if (!preview) {
            moveFiles();
            stopTime = Calendar.getInstance().getTimeInMillis();
            if (report)
                createReport();
        } else showPreview();
    }

    /**
     * Scans one directory level and descends into subdirectories only when recursively is set;
     * each subdirectory path is printed after its contents have been scanned.
     */
    public void checkRec(String path) {
        File root = new File(path);
        File[] list = root.listFiles();
        // Unreadable directories yield no listing
        if (list == null)
            return;
        for (File f : list) {
            if (f.isFile())
                for (int i = 0; i < rules.length; i++) {
                    try {
                        // Takes the text after the last dot, so "notes.backup.txt" gives "txt";
                        // with no dot, lastIndexOf is -1, so the whole name, such as "Makefile",
                        // becomes the extension. The comparison below is exact and case-sensitive.
                        extension = f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length());
                        if (extension.equals(rules[i][0]))
                            if (f.canRead() && f.canWrite()) {
                                // Every rule is tested, so a file matched by two rows is queued
                                // twice; the first move takes the file away, so the later entry
                                // fails and is logged as skipped.
                                filesToMove.add(f.getAbsolutePath());
                                newDirectory.add(rules[i][1]);
                            } else {
                                    System.err.println("Folder Cleaner could not read / write this file: " + f.getAbsolutePath());
                            }
                    } catch(Exception e) {}
                }
            if (f.isDirectory())
                if (recursively) {
                    checkRec(f.getAbsolutePath());
                    System.out.println(f.getAbsolutePath());
                }
        }
    }

    public void moveFiles() {
        if (filesToMove.size() == 0) {
            JOptionPane.showMessageDialog(null, "No Files Moved");
            return;
        }
        for (int i = 0; i < filesToMove.size(); i++) {
            File originalFile = new File(filesToMove.get(i));
            // Joins the rule's directory and the bare file name with "/", so same-named files from
            // different subfolders share one target path, and only the first of them gets past the
            // exists check.
            File newFile = new File(newDirectory.get(i) + "/" + originalFile.getName());
            if (newFile.exists()){
                System.err.println("File already exists: " + newFile + ", skipping to next file!");
                continue;
            }
            // renameTo signals failure by returning false rather than throwing, so failed moves
            // are only logged and are not counted in filesMoved.
            if (!originalFile.renameTo(newFile)) {
                System.err.println("Could not move " + originalFile + " to " + newFile + ", skipping to next file!");
                continue;
            }
            System.out.println(newFile.getAbsolutePath());
            filesMoved++;
        }
    }

    /**
     * Lists only the source paths, not their targets, and moves nothing.
     */
    public void showPreview() {
        StringBuilder sb    = new StringBuilder();
        JFrame window       = new JFrame("Preview - " + startDir.getAbsolutePath());
        JTextArea ta        = new JTextArea();
        JScrollPane sp      = new JScrollPane(ta);
        ta.setEditable(false);
        for (int i = 0; i < filesToMove.size(); i++) {
            sb.append(filesToMove.get(i));
            sb.append("\n");
        }
        ta.setText(sb.toString());
        window.getContentPane().add(sp);
        window.pack();
        window.setVisible(true);
        window.setBounds(350, 200, 400, 500);
        window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public void createReport() {
        StringBuilder sb = new StringBuilder();
        // stopTime is set only after moveFiles, and this method is called only on that non-preview
        // path, so the difference is always taken after the moves.
        long elapsedTime = stopTime - startTime;
        String nl = "\n";
        sb.append("Folder Cleaner - Report" + nl);
        sb.append("-----------------------" + nl);
        sb.append("Date: " + Calendar.getInstance().getTime() + nl);
        sb.append("Elapsed time: " + elapsedTime + nl);
        sb.append("Files moved: " + filesMoved + nl);
        sb.append("Root directory: " + startDir + nl);
        sb.append("Recursive: " + recursively + nl);
        sb.append("-----------------------" + nl);
        sb.append("Rules: " + nl + nl);
        for (int i = 0; i < rules.length; i++)
            sb.append(rules[i][0] + "    " + rules[i][1] + nl);
        sb.append(nl + "Files found: " + nl);
        for (int i = 0; i < filesToMove.size(); i++) {
            sb.append(filesToMove.get(i));
            sb.append("\n");
        }
        try {
            // The report is written under a fixed name in the root directory; FileOutputStream
            // truncates an existing file, so each run replaces the previous report, and write
            // failures are only printed.
            FileOutputStream os = new FileOutputStream(new File(startDir + "/" + "File Cleaner Report.txt"));
            PrintWriter pw      = new PrintWriter(os);
            pw.println(sb.toString()); pw.flush(); pw.close();
            os.flush();
            os.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
