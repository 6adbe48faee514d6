/*
 * Swing window that gathers files into a table and then copies or moves them into an output
 * directory under new names, or packs them into one zip archive. Every button and the rename
 * checkbox share one listener, which dispatches on the event source and then recounts the files
 * and their total size from the table. The table model is the only store of chosen files: getFiles
 * reads the paths from column 0 and calculateSums parses the sizes from column 2, so each row must
 * keep the order path, type, size. checkEntry validates the fields before startOperation or
 * zipFiles runs, and startOperation raises isRunning, which the window-closing handler reads
 * before it lets the window go.
 */
import filemaster.foldercleaner.FolderCleaner;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

class GUI extends JFrame{
    /**
     * Selectors passed to checkEntry, choosing whether the zip rules or the copy/move rules apply.
     */
    static final int ZIP_FILE = 0;
    static final int NORMAL_FILE = 1;
    /**
     * The leading html tag makes JLabel render these status texts bold and coloured; an unclosed
     * tag still renders.
     */
    static final String RUNNING = "<html><b><font color=\"red\">Running...";
    static final String DONE = "<html><b><font color=\"green\">Done";
    static final String FAILED = "<html><b><font color=\"red\">Failed";
    /**
     * Set and cleared by startOperation; windowClosing reads it to decide whether to ask before
     * disposing.
     */
    boolean isRunning = false;
    JPanel upperPanel = new JPanel(new BorderLayout());
    JPanel buttonPanel = new JPanel(new GridLayout(1,4));
    String[] headers={"File","Type","Size (bytes)"};
    /**
     * Columns are absolute path, type description and size as a decimal string; the model starts
     * with zero rows.
     */
    DefaultTableModel tableModel = new DefaultTableModel(headers,0);
    JTable fileTable = new JTable(tableModel);
    JScrollPane scrollPane = new JScrollPane(fileTable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    JButton addBTN = new JButton("Add Files");
    JButton removeBTN = new JButton("Remove File");
    JLabel filesLabel = new JLabel("Files: 0");
    JLabel sizeLabel = new JLabel("Total size: 0 bytes");
    JPanel lowerPanel = new JPanel(new BorderLayout(20,0));
    /**
     * The west, center and east grids have ten rows each, and components are added to them in
     * matching order so that row n of each column lines up; empty JLabels pad the rows that have
     * nothing in a side column.
     */
    JPanel westPanel = new JPanel(new GridLayout(10,1,9,5));
    JPanel eastPanel = new JPanel(new GridLayout(10,1,9,5));
    JPanel centerPanel = new JPanel(new GridLayout(10,1,9,5));
    JLabel outdirLabel = new JLabel("Output Directory");
    JTextField outdirField = new JTextField();
    JButton outdirBTN = new JButton("Browse");
    JLabel newnameLabel = new JLabel("New Name");
    JTextField newnameField = new JTextField();
    JCheckBox oldnameBox = new JCheckBox("Use old file name, you can add text before and after the old name");
    JLabel oldbeforeLabel = new JLabel("Before");
    JTextField oldbeforeField = new JTextField();
    JLabel oldafterLabel = new JLabel("After");
    JTextField oldafterField = new JTextField();
    JPanel optionPanel = new JPanel(new GridLayout(1,2));
    JCheckBox deleteBox = new JCheckBox("Delete original files");
    JCheckBox reportBox = new JCheckBox("Create transfer report");
    JPanel controlPanel = new JPanel(new GridLayout(1,2,0,0));
    JButton startBTN = new JButton("Start");
    JButton zipBTN = new JButton("Zip Files");
    JLabel statusLabel = new JLabel();
    /**
     * One chooser serves both file adding and directory browsing, so each branch sets the
     * multi-selection and selection mode again before it opens the dialog.
     */
    JFileChooser fc = new JFileChooser();
    JButton folderCleaner = new JButton("Start Folder Cleaner");
    GUI(){
        super("File Master 1.1");
        this.setIconImage(new ImageIcon(this.getClass().getResource("/FileMaster/icon.png")).getImage());
        filesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        buttonPanel.add(addBTN);
        buttonPanel.add(removeBTN);
        buttonPanel.add(filesLabel);
        buttonPanel.add(sizeLabel);
        upperPanel.add(scrollPane, BorderLayout.CENTER);
        upperPanel.add(buttonPanel, BorderLayout.SOUTH);
        westPanel.add(outdirLabel);
        centerPanel.add(outdirField);
        eastPanel.add(outdirBTN);
        westPanel.add(newnameLabel);
        centerPanel.add(newnameField);
        newnameField.setToolTipText("An index will be added after the file name");
        eastPanel.add(new JLabel());
        westPanel.add(new JLabel());
        centerPanel.add(oldnameBox);
        eastPanel.add(new JLabel());
        westPanel.add(oldbeforeLabel);
        // The before and after fields start disabled to match the unchecked oldnameBox, whose
        // handler toggles them.
        oldbeforeField.setEnabled(false);
        centerPanel.add(oldbeforeField);
        eastPanel.add(new JLabel());
        westPanel.add(oldafterLabel);
        centerPanel.add(oldafterField);
        oldafterField.setEnabled(false);
        eastPanel.add(new JLabel());
        optionPanel.add(deleteBox);
        optionPanel.add(reportBox);
        centerPanel.add(optionPanel);
        controlPanel.add(startBTN);
        controlPanel.add(zipBTN);
        centerPanel.add(controlPanel);
        centerPanel.add(folderCleaner);
        centerPanel.add(new JLabel());
        centerPanel.add(statusLabel);
        lowerPanel.setBorder(new EmptyBorder(0,20,0,20));
        lowerPanel.add(westPanel, BorderLayout.WEST);
        lowerPanel.add(centerPanel, BorderLayout.CENTER);
        lowerPanel.add(eastPanel, BorderLayout.EAST);
        // A single listener compares the event source with each component in turn; a source that
        // matches no branch still falls through to calculateSums.
        ActionListener buttonListener = new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                if(evt.getSource() == addBTN){
                    fc.setMultiSelectionEnabled(true);
                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    // Clears the last pick, so a cancelled dialog adds nothing.
                    fc.setSelectedFiles(null);
                    fc.showOpenDialog(null);
                    File[] files = fc.getSelectedFiles();
                    // The array is reused for every file; addRow builds its own row from the
                    // values, so later iterations do not change rows already added.
                    String[] toAdd= new String[3];
                    for(int i = 0; i < files.length; i++){
                        toAdd[0] = files[i].getAbsolutePath();
                        toAdd[1] = getFileType(files[i]);
                        toAdd[2] = Long.toString(files[i].length());
                        tableModel.addRow(toAdd);
                    }
                }
                else if(evt.getSource() == removeBTN){
                    // Only the lead selected row is removed; getSelectedRow gives -1 when nothing
                    // is selected, which the check turns into a no-op.
                    int selected = fileTable.getSelectedRow();
                    if(selected >= 0){
                        tableModel.removeRow(selected);
                    }
                }
                else if(evt.getSource() == outdirBTN){
                    fc.setMultiSelectionEnabled(false);
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    fc.setSelectedFile(null);
                    fc.showOpenDialog(null);
                    File selectedDir = fc.getSelectedFile();
                    if(selectedDir != null){
                        outdirField.setText(selectedDir.getAbsolutePath());
                    }
                }
                else if(evt.getSource() == oldnameBox){
                    // Checking the box switches naming from the typed new name to the original
                    // name with prefix and suffix, and checkEntry then accepts an empty new name
                    // for Start.
                    if(oldnameBox.isSelected()){
                        oldafterField.setEnabled(true);
                        oldbeforeField.setEnabled(true);
                        newnameField.setEnabled(false);
                    }
                    else{
                        oldafterField.setEnabled(false);
                        oldbeforeField.setEnabled(false);
                        newnameField.setEnabled(true);
                    }
                }
                else if(evt.getSource() == zipBTN){
                    // Zipping uses the new name as the archive name, so the ZIP_FILE check
                    // requires it even when oldnameBox is checked.
                    File[] files = getFiles();
                    boolean res = checkEntry(ZIP_FILE);
                    if(res == true){
                        zipFiles(files);
                    }
                    else{
                        JOptionPane.showMessageDialog(null, "Error, check input fields");
                    }
                }
                else if(evt.getSource() == startBTN){
                    File[] files = getFiles();
                    boolean res = checkEntry(NORMAL_FILE);
                    if(res == true){
                        startOperation(files);
                    }
                    else{
                        JOptionPane.showMessageDialog(null, "Error, check input fields");
                    }
                }
                else if(evt.getSource() == folderCleaner){
                    new FolderCleaner();
                }
                // Runs after every action, checkbox toggles included, so the count and size labels
                // always reflect the current table rows.
                calculateSums();
            }
        };
        addBTN.addActionListener(buttonListener);
        removeBTN.addActionListener(buttonListener);
        outdirBTN.addActionListener(buttonListener);
        oldnameBox.addActionListener(buttonListener);
        zipBTN.addActionListener(buttonListener);
        startBTN.addActionListener(buttonListener);
        folderCleaner.addActionListener(buttonListener);
        Container cp = getContentPane();
        cp.setLayout(new GridLayout(2,1,20,20));
        cp.add(upperPanel);
        cp.add(lowerPanel);
        WindowListener listener = new WindowListener(){
            public void windowOpened(WindowEvent event){}
            public void windowIconified(WindowEvent event){}
            public void windowDeiconified(WindowEvent event){}
            public void windowDeactivated(WindowEvent event){}
            // The window is disposed at once when idle; during an operation it is disposed only
            // after the user confirms with Yes.
            public void windowClosing(WindowEvent event){
                if(isRunning == true){
                    int i = JOptionPane.showConfirmDialog(null, "File Master is running an operation,\nEXITING MAY CAUSE DATA LOSS!\nAre you sure you want to exit?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null);
                    // Any answer but Yes, including closing the dialog, keeps the window open.
                    if (i == JOptionPane.YES_OPTION){
                        dispose();
                    }
                }
                else{
                    dispose();
                }
            }
            public void windowClosed(WindowEvent event){}
            public void windowActivated(WindowEvent event){}
        };
        this.addWindowListener(listener);
        pack();
        setVisible(true);
        // With DO_NOTHING_ON_CLOSE the window closes only through the dispose calls in
        // windowClosing, so the warning can still cancel the close.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }
    public static void main(String[] args){
        new GUI();
    }
    /**
     * Splits at the last dot and keeps the dot with the extension, e.g. "report.final.pdf" gives
     * {"report.final", ".pdf"} and ".bashrc" gives {"", ".bashrc"}.
     */
    protected String[] getNameAndExtension(String path){
        File f = new File(path);
        String name = f.getName();
        String[] ret = new String[2];
        int index = name.lastIndexOf(".");
        // files without an extension keep their whole name
        if(index < 0){
            ret[0] = name;
            ret[1] = "";
            return ret;
        }
        ret[0] = name.substring(0,index);
        ret[1] = name.substring(index,name.length());
        return ret;
    }
    /**
     * Copies or moves each file to the output directory under its new name, collects a line per
     * success and writes the optional report at the end.
     */
    protected void startOperation(File[] files){
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        statusLabel.setText(RUNNING);
        isRunning = true;
        // The confirmation dialog opens after the status already shows Running; Cancel restores an
        // empty status and returns before any file is touched.
        boolean confirm = showSummary();
        boolean report = reportBox.isSelected();
        boolean delete = deleteBox.isSelected();
        boolean useNewName = true;
        // The target path is the field text plus "/" plus the new name plus the original
        // extension.
        String outputDir = outdirField.getText() + "/";
        String preName = oldbeforeField.getText();
        String postName = oldafterField.getText();
        String newName = newnameField.getText();
        String fileName = null;
        int len;
        int copied = 0;
        byte[] buf = new byte[1024];
        ArrayList<String> reportList = new ArrayList<String>();
        reportList.add("File Master - Autogenerated Report");
        reportList.add("Starting time: " + dateFormat.format(date));
        reportList.add("ORIGINAL FILE\t\tNEW FILE");
        if(oldnameBox.isSelected()){
            useNewName = false;
        }
        if(confirm == false){
            isRunning = false;
            statusLabel.setText("");
            return;
        }
        for(int i=0; i<files.length;i++){
            String[] nameExt = getNameAndExtension(files[i].getAbsolutePath());
            if(useNewName == false){
                // Old-name mode, e.g. before "old_", after "_v2" and file a.txt gives
                // old_a_v2.txt.
                fileName = preName + nameExt[0] + postName;
            }
            else{
                // New-name mode appends the list index, e.g. "photo" for a.jpg, b.png, c.jpg gives
                // photo0.jpg, photo1.png, photo2.jpg, each keeping its own extension.
                fileName = newName.concat(Integer.toString(i));
            }
            if(delete == true){
                // Moving renames the file into the output directory instead of copying it. A file
                // that cannot be moved or copied is left out of the report.
                if(files[i].renameTo(new File(outputDir + fileName + nameExt[1])) == false){
                    continue;
                }
            }
            else{
                // FileOutputStream replaces an existing file of the same name in the output
                // directory; both streams are closed by the try-with-resources even when the copy
                // throws.
                try(InputStream is = new FileInputStream(files[i]);
                    OutputStream os = new FileOutputStream(new File(outputDir + fileName + nameExt[1]))){
                    while((len = is.read(buf)) > 0){
                        os.write(buf, 0, len);
                    }
                }
                catch(Exception e){e.printStackTrace(); continue;}
            }
            // A report line pairs the original absolute path with the new base name, which has no
            // extension.
            reportList.add(files[i]+" "+fileName);
            copied++;
        }
        reportList.add("");
        // The counter counts successful copies and moves alike, although the report labels it as
        // copied files.
        reportList.add("Finish time: " + dateFormat.format(new Date()));
        reportList.add("Copied Files: " + copied);
        if(report == true){
            try {
                // report.txt is written into the output directory after all files are processed,
                // replacing any existing file of that name.
                PrintWriter w = new PrintWriter(new File(outputDir + "report.txt"));
                for(int i = 0; i < reportList.size(); i++){
                    w.println(reportList.get(i));
                }
                w.flush();
                w.close();
            }
            catch (FileNotFoundException e) {e.printStackTrace();}
        }
        // DONE only when every file succeeded, e.g. 3 of 4 gives FAILED; an empty table gives 0 ==
        // 0 and so DONE.
        statusLabel.setText(copied == files.length ? DONE : FAILED);
        isRunning = false;
    }
    /**
     * Builds a summary of the chosen settings and returns true only when the user picks Ok.
     */
    private boolean showSummary(){
        StringBuilder builder = new StringBuilder();
        boolean returnVal = false;
        // JOptionPane splits the message text at each newline into separate lines, so every line
        // starts its own html tag to be rendered with formatting.
        builder.append("<html><b> - Output Directory: </b>"+outdirField.getText()+"\n");
        if(oldnameBox.isSelected() == false){
            builder.append("<html><b> - File Name(s): </b>" + newnameField.getText() + "\n");
        }
        else{
            builder.append("<html><b> - File Name(s): </b>" + oldbeforeField.getText() + "ORIGINAL FILE NAME" + oldafterField.getText() + "\n");
        }
        if(reportBox.isSelected()){
            builder.append("<html><b> - File Master will generate a transfer report</b>\n");
        }
        else{
            builder.append("<html><b> - File Master will not generate a report</b>\n");
        }
        if(deleteBox.isSelected()){
            builder.append("<html><b><font color=\"red\"> FILE MASTER WILL DELETE ORIGINAL FILES!</font>");
        }
        else{
            builder.append("<html><b> FILE MASTER WILL NOT DELETE ORIGINAL FILES!");
        }
        // Cancel sits at index 0 and is the default, Ok at index 1; closing the dialog returns -1,
        // which also yields false.
        Object[] options = {"Cancel", "Ok"};
        int ret = JOptionPane.showOptionDialog(null, builder, "Confirm", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        if(ret == 1){
            returnVal = true;
        }
        return returnVal;
    }
    protected File[] getFiles(){
        // Rebuilds File objects from the path strings in column 0, in table order, which
        // startOperation uses for its index suffixes.
        File[] files = new File[fileTable.getRowCount()];
        for(int i=0; i<fileTable.getRowCount(); i++){
            files[i] = new File((String)tableModel.getValueAt(i, 0));
        }
        return files;
    }
    /**
     * Requires an output directory for both modes; ZIP_FILE also requires a new name, while
     * NORMAL_FILE requires a new name unless the old-name box is checked. Any other status value
     * gives false.
     */
    protected boolean checkEntry(int status){
        boolean res = false;
        if(status == ZIP_FILE){
            if(outdirField.getText().equals("") == false && newnameField.getText().equals("") == false){
                res = true;
            }
        }
        else if(status == NORMAL_FILE){
            if(outdirField.getText().equals("") == false && (newnameField.getText().equals("") == false || oldnameBox.isSelected())){
                res = true;
            }
        }
        return res;
    }
    protected void zipFiles(File[] files){
        int BUFFER = 2048;
        FileInputStream fi;
        BufferedInputStream origin = null;
        statusLabel.setText(RUNNING);
        try{
            // The archive is named after the new name field with .zip added and replaces any
            // existing file of that name.
            FileOutputStream dest = new FileOutputStream(outdirField.getText() + "/" + newnameField.getText() + ".zip");
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];
            for(int i=0; i<files.length; i++){
                System.out.println("Adding: " + files[i]);
                fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER);
                // Entries are named by the full absolute path, so the archive records each file's
                // original location rather than just its name; putNextEntry closes the previous
                // entry before starting the next.
                ZipEntry entry = new ZipEntry(files[i].getAbsolutePath());
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.close();
            System.out.println("Done!");
        }
        catch(Exception e){e.printStackTrace(); statusLabel.setText(FAILED); return;}
        statusLabel.setText(DONE);
    }
    /**
     * Sums the size strings from column 2 and rounds up to thousands of bytes, e.g. 1500 and 200
     * give 1700 bytes, ceil(1.7) = 2.0 KB, shown as "2.0".
     */
    protected void calculateSums(){
        int files = fileTable.getRowCount();
        long size = 0;
        double kilobytes = 0;
        for(int i=0; i<files; i++){
            size += Long.parseLong((String)tableModel.getValueAt(i, 2));
        }
        kilobytes = Math.ceil(size/1000.0);
        filesLabel.setText("Files: " + files);
        sizeLabel.setText("Total size: "+size+" bytes, ("+kilobytes+" KB)");
    }
    /**
     * Takes the text after the last dot in the path and looks it up in the table below; the match
     * is case-sensitive, and an ending that is not listed is returned as is.
     */
    protected String getFileType(File file){
        String ending = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".")+1);
        String fileType = ending;
        String[][] fileTypes = {
            {"doc","MS Office Document"},
            {"docx","MS Office Document"},
            {"xls","MS Office Spreadsheet"},
            {"xlsx","MS Office Spreadsheet"},
            {"ppt","MS Office Presentation"},
            {"pptx","MS Office Presentation"},
            {"odt","ODF Document"},
            {"ods","ODF Spreadsheet"},
            {"odp","ODF Presentation"},
            {"pdf","Portable Document Format"},
            {"txt","Plain Text"},
            {"csv","Text CSV"},
            {"rtf","Rich Text"},
            {"jpg","Raster Image, jpeg"},
            {"jpeg","Raster Image, jpeg"},
            {"bmp","Raster Image, bmp"},
            {"png","Raster Image, png"},
            {"gif","Raster Image, gif"},
            {"svg","Vector Image, svg"},
            {"avi","Audio Video Interleave"},
            {"mpg","MPEG Video File"},
            {"mp4","MPEG Video File"},
            {"mkv","Matroska Media Container"},
            {"mov","QuickTime Media Container"},
            {"mp3","MPEG Audio File"},
            {"flac","Free Lossless Audio Codec"},
            {"ogg","Media Container"}
        };
        // A linear scan where the first exact match wins and ends the loop.
        for(int i=0; i < fileTypes.length; i++){
            if(ending.equals(fileTypes[i][0])){
                fileType=fileTypes[i][1];
                break;
            }
        }
        return fileType;
    }
}
