/*
 * Shows a Swing window where the user builds a table of rules, each pairing a file extension with
 * a target directory, and picks a root directory that starts as the user's home. Every button
 * reports to the one actionPerformed handler. That handler either edits the table or copies its
 * rows into a String[][] and passes them, with the root path and checkbox states, to a new
 * ScanDir. Scan runs ScanDir in preview mode without a report, while Start first asks for
 * confirmation and then lets ScanDir move the files.
 */
package filemaster.foldercleaner;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

public class FolderCleaner extends JFrame implements ActionListener {

    /*
     * TABLE CODE
     * */
    
    Object[] header = new Object [] {"File Extension (txt, docx)", "New Directory"};
    /**
     * Rows hold two String cells, extension first and directory path second, and getTableData
     * reads them back in that column order; the model starts with zero rows, so nothing runs until
     * a rule is added.
     */
    DefaultTableModel dm = new DefaultTableModel(header, 0);
    JTable ruleTable = new JTable(dm);
    JScrollPane scrollPanel  = new JScrollPane(ruleTable);
    /**
     * 
     * PANEL AND BUTTON CODE */
    JPanel              buttonPanel     = new JPanel(new GridLayout(4, 1, 5, 5));
    JPanel 				rootDirPanel    = new JPanel(new BorderLayout());
    JPanel              subBTNPanel3    = new JPanel(new GridLayout(1, 2, 10, 10));
    JPanel              subBTNPanel2    = new JPanel(new GridLayout(1, 2, 10, 10));
    JPanel              subBTNPanel1    = new JPanel(new GridLayout(1, 2, 10, 10));
    JButton             addBTN          = new JButton("Add Rule");
    JButton             removeBTN       = new JButton("Remove Rule");
    JButton             scanBTN         = new JButton("Scan");
    JButton             startBTN        = new JButton("Start");
    JCheckBox           recursivelyBox  = new JCheckBox("Scan recursively");
    JCheckBox 			reportBox 		= new JCheckBox("Generate report");
    JTextField			rootDirField 	= new JTextField(System.getProperty("user.home"));
    JButton 			rootBrowseBTN 	= new JButton("Root Directory");

    public FolderCleaner() {
        super("Folder Cleaner");
        subBTNPanel3.add(reportBox);
        subBTNPanel3.add(recursivelyBox);
        subBTNPanel2.add(removeBTN);
        subBTNPanel2.add(addBTN);
        subBTNPanel1.add(scanBTN);
        subBTNPanel1.add(startBTN);
        rootDirPanel.add(rootDirField, BorderLayout.CENTER);
        rootDirPanel.add(rootBrowseBTN, BorderLayout.EAST);
        buttonPanel.add(rootDirPanel);
        buttonPanel.add(subBTNPanel3);
        buttonPanel.add(subBTNPanel2);
        buttonPanel.add(subBTNPanel1);
        rootBrowseBTN.setToolTipText("Choose a directory to scan");
        reportBox.setToolTipText("The report file will be written to the root directory");

        /**
         * ACTION LISTENERS
         */
        addBTN.addActionListener(this);
        removeBTN.addActionListener(this);
        scanBTN.addActionListener(this);
        startBTN.addActionListener(this);
        rootBrowseBTN.addActionListener(this);

        /**
         * DEFAULT JFRAME CODE
         */
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add(scrollPanel, BorderLayout.CENTER);
        cp.add(buttonPanel, BorderLayout.SOUTH);
        // pack sizes the window to its contents, but the setBounds call below then fixes it at 470
        // by 500 pixels at position 300,100, and setResizable(false) keeps that size.
        pack();
        setVisible(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        setBounds(300,100,470,500);
    }
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(Exception e) {
            e.printStackTrace();
        }
        new FolderCleaner();
    }
    /**
     * Each branch tests the event source separately, and the sources are distinct buttons, so at
     * most one branch runs per click.
     */
    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource() == addBTN)
            addRule();
        // getSelectedRow returns -1 when nothing is selected, so the click then does nothing; with
        // no row sorter set, the view row is the same as the model row removed here.
        if(evt.getSource() == removeBTN && ruleTable.getSelectedRow() >= 0)
            dm.removeRow(ruleTable.getSelectedRow());
        if(evt.getSource() == startBTN) {
            // The rules are read before the confirm dialog, and the dialog appears even when the
            // table is empty; in that case the error message follows whatever the user answered.
            String[][] data = getTableData();
            int i = JOptionPane.showConfirmDialog(null, "Are you sure you want to continue?", "Confirm", JOptionPane.YES_NO_OPTION);
            // Any answer but Yes leaves the files alone.
            if (!(data.length == 0) && (i == JOptionPane.YES_OPTION)) {
                try {
                    // With preview false, ScanDir moves the files. A missing root directory makes
                    // its constructor throw, and that is only printed here, so the user sees no
                    // dialog for it.
                    new ScanDir(new File(rootDirField.getText()), data, recursivelyBox.isSelected(), reportBox.isSelected(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (data.length == 0) {
                JOptionPane.showMessageDialog(null, "You need to add at\nleast one rule!", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        if(evt.getSource() == scanBTN) {
            String[][] data = getTableData();
            if (!(data.length == 0)) {
                try {
                    // Preview mode only lists the matching files in a new window, and the report
                    // flag is forced to false, so the report checkbox has no effect on Scan.
                    new ScanDir(new File(rootDirField.getText()), data, recursivelyBox.isSelected(), false,true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (data.length == 0) {
                JOptionPane.showMessageDialog(null, "You need to add at\nleast one rule!", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        if (evt.getSource() == rootBrowseBTN){
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Choose a directory to scan");
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
                rootDirField.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }
    /**
     * Asks for the extension in a text dialog, then for the target directory in a chooser, and
     * adds a row only if both were given. The extension is stored exactly as typed and ScanDir
     * compares it with the text after a file name's last dot, so "txt" matches notes.txt but
     * ".txt" or "TXT" would not.
     */
    void addRule() {
        String[] data = new String[2];
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Output Directory");
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        data[0] = JOptionPane.showInputDialog(null, "File Type (txt,doc)", "Add Rule", JOptionPane.INFORMATION_MESSAGE);
        if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
            data[1] = fc.getSelectedFile().getAbsolutePath();
        // A cancelled dialog leaves its part null, and the rule is not added.
        if (data[0] != null && data[1] != null) {
            dm.addRow(data);
        }
    }
    /**
     * Copies the model into a fresh nRow by nCol array, so ScanDir works on a snapshot. The cast
     * expects every cell to hold a String, as addRule stores. An empty table gives a zero-length
     * array, which both callers check.
     */
    String[][] getTableData () {
        int nRow = dm.getRowCount(), nCol = dm.getColumnCount();
        String[][] tableData = new String[nRow][nCol];
        for (int i = 0 ; i < nRow ; i++)
            for (int j = 0 ; j < nCol ; j++)
                tableData[i][j] = (String) dm.getValueAt(i,j);
        return tableData;
    }
}
