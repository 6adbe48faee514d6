/*
 * Drives the FolderCleaner window and its ScanDir scanner: each rule pairs a file extension with a
 * destination folder, Scan previews the files in the root folder that match a rule, and Start
 * moves them. Setup creates empty root, texts and images folders and points the root field at
 * root; each test fills root with named files and then checks what moved, what stayed and what the
 * report says. Dialogs are answered through Answer, whose futures must be created before the click
 * that opens them and are handled one at a time in the order they were created. Every window is
 * disposed after each test.
 */
package filemaster.foldercleaner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class FolderCleanerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * An unanswered dialog would block forever, so the timeout ends the test after 60 seconds.
     */
    @Rule public Timeout timeout = Timeout.seconds(60);
    FolderCleaner cleaner;
    File root, texts, images;

    @Before
    public void openWindow() throws Exception {
        root = tmp.newFolder("root");
        texts = tmp.newFolder("texts");
        images = tmp.newFolder("images");
        cleaner = new FolderCleaner();
        cleaner.rootDirField.setText(root.getPath());
    }

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows())
            w.dispose();
    }

    File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        // Each file's content is its own name; for these files only existence and location are
        // checked.
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    static String[] sorted(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    static String press(AbstractButton button, Future<String> answer) throws Exception {
        button.doClick();
        return answer.get();
    }

    /**
     * Add shows an option pane for the extension and then a folder chooser; the pane's answer is
     * queued first, and the test relies on the pane appearing before the chooser, with typed.get
     * confirming the extension was entered.
     */
    void addRule(String extension, File dir) throws Exception {
        Future<String> typed = Answer.press("OK", extension);
        press(cleaner.addBTN, Answer.pick(dir));
        typed.get();
    }

    @Test
    public void mainOpensTheWindowOnTheHomeDirectory() {
        FolderCleaner.main(new String[0]);
        // The cast is needed to read the root field of the started window.
        FolderCleaner started = (FolderCleaner) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof FolderCleaner && f != cleaner && f.isShowing()).findFirst().get();
        assertEquals("Folder Cleaner", started.getTitle());
        // Started from main, the root field holds the user's home folder.
        assertEquals(System.getProperty("user.home"), started.rootDirField.getText());
    }

    @Test
    public void addRuleAsksForExtensionAndDirectory() throws Exception {
        addRule("txt", texts);
        // Cancelling the extension pane and then picking images must add no rule, and neither must
        // typing png and then cancelling the chooser.
        Future<String> cancelled = Answer.press("Cancel", null);
        press(cleaner.addBTN, Answer.pick(images));
        cancelled.get();
        Future<String> typed = Answer.press("OK", "png");
        press(cleaner.addBTN, Answer.pick());
        typed.get();
        assertArrayEquals(new String[][] {{"txt", texts.getAbsolutePath()}}, cleaner.getTableData());
    }

    @Test
    public void removeRuleRemovesTheSelectedRow() throws Exception {
        addRule("txt", texts);
        addRule("png", images);
        cleaner.removeBTN.doClick();
        // With no row selected, Remove keeps both rules.
        assertEquals(2, cleaner.dm.getRowCount());
        cleaner.ruleTable.setRowSelectionInterval(1, 1);
        cleaner.removeBTN.doClick();
        assertArrayEquals(new String[][] {{"txt", texts.getAbsolutePath()}}, cleaner.getTableData());
    }

    @Test
    public void rootDirectoryPicksTheDirectoryToScan() throws Exception {
        press(cleaner.rootBrowseBTN, Answer.pick(texts));
        assertEquals(texts.getAbsolutePath(), cleaner.rootDirField.getText());
        // Cancelling the chooser keeps the root chosen before.
        press(cleaner.rootBrowseBTN, Answer.pick());
        assertEquals(texts.getAbsolutePath(), cleaner.rootDirField.getText());
    }

    @Test
    public void scanPreviewsFilesMatchingByLastDotAndCaseWithoutMoving() throws Exception {
        File a = file(root, "a.txt"), c = file(root, "c.tar.txt");
        file(root, "b.TXT");
        file(root, "d.txt.gz");
        file(root, "notes");
        file(root, "sub/e.txt");
        // Only a.txt and c.tar.txt may match, because the text after the last dot must equal txt
        // exactly: b.TXT, d.txt.gz and notes fail that test, and sub/e.txt lies in a subfolder.
        addRule("txt", texts);
        cleaner.scanBTN.doClick();
        // The preview is a frame titled with the root's absolute path, and its text area lists one
        // path per line.
        JFrame preview = (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && f.getTitle().equals("Preview - " + root.getAbsolutePath())).findFirst().get();
        JTextArea listed = (JTextArea) ((JScrollPane) preview.getContentPane().getComponent(0)).getViewport().getView();
        assertEquals(new HashSet<>(Arrays.asList(a.getAbsolutePath(), c.getAbsolutePath())), new HashSet<>(Arrays.asList(listed.getText().split("\n"))));
        // Five files plus the sub folder: a scan moves nothing.
        assertEquals(6, root.list().length);
        assertEquals(0, texts.list().length);
    }

    @Test
    public void recursiveScanEntersEverySubfolder() throws Exception {
        File a = file(root, "a.txt"), e = file(root, "sub/deeper/e.txt");
        // Built directly, so that a file two folders down can be checked; filesToMove holds
        // absolute paths.
        ScanDir scan = new ScanDir(root, new String[][] {{"txt", texts.getPath()}}, true, false, true);
        assertEquals(new HashSet<>(Arrays.asList(a.getAbsolutePath(), e.getAbsolutePath())), new HashSet<>(scan.filesToMove));
    }

    @Test
    public void startMovesByRuleSkipsExistingTargetsAndWritesTheReport() throws Exception {
        file(root, "a.txt");
        file(root, "b.png");
        file(root, "c.doc");
        file(root, "e.txt");
        // An e.txt that already exists in texts must block the move of root's e.txt rather than be
        // overwritten.
        Files.write(new File(texts, "e.txt").toPath(), "kept".getBytes());
        addRule("txt", texts);
        addRule("png", images);
        File gone = tmp.newFolder("gone");
        // The doc rule points to a folder that is deleted right afterwards, so c.doc cannot be
        // moved and stays in root.
        addRule("doc", gone);
        gone.delete();
        cleaner.reportBox.doClick();
        assertEquals("Are you sure you want to continue?", press(cleaner.startBTN, Answer.press("Yes", null)));
        assertArrayEquals(new String[] {"a.txt", "e.txt"}, sorted(texts));
        assertArrayEquals(new String[] {"b.png"}, sorted(images));
        assertEquals("kept", new String(Files.readAllBytes(new File(texts, "e.txt").toPath())));
        // The report is written into root, next to the files that stayed.
        assertArrayEquals(new String[] {"File Cleaner Report.txt", "c.doc", "e.txt"}, sorted(root));
        String report = new String(Files.readAllBytes(new File(root, "File Cleaner Report.txt").toPath()));
        assertTrue(report.startsWith("Folder Cleaner - Report"));
        // Each rule line gives the extension, four spaces and the destination path.
        assertTrue(report.contains("png    " + images.getAbsolutePath()));
        assertTrue(report.contains("Files moved: 2"));
    }

    @Test
    public void startWithNothingToMoveSaysSo() throws Exception {
        file(root, "c.doc");
        addRule("txt", texts);
        // Start asks its question and then shows a message, so both answers are queued in that
        // order.
        Future<String> question = Answer.press("Yes", null), message = Answer.press("OK", null);
        press(cleaner.startBTN, question);
        assertEquals("No Files Moved", message.get());
        assertFalse(new File(root, "File Cleaner Report.txt").exists());
    }

    @Test
    public void missingRootThrowsAndMovesNothing() throws Exception {
        File missing = new File(root, "missing");
        // ScanDir refuses a root that does not exist.
        assertThrows(FileNotFoundException.class, () -> new ScanDir(missing, new String[][] {{"txt", texts.getPath()}}, true, true, false));
        file(root, "a.txt");
        addRule("txt", texts);
        cleaner.rootDirField.setText(missing.getPath());
        // Only the confirmation is answered, and a.txt must stay where it is because the root
        // cannot be scanned.
        press(cleaner.startBTN, Answer.press("Yes", null));
        assertTrue(new File(root, "a.txt").exists());
    }

    @Test
    public void noRuleIsAnErrorForScanAndForStartAfterTheQuestion() throws Exception {
        // Scan reports a missing rule at once.
        assertEquals("You need to add at\nleast one rule!", press(cleaner.scanBTN, Answer.press("OK", null)));
        Future<String> question = Answer.press("Yes", null), error = Answer.press("OK", null);
        // Start asks its question first and only then reports the missing rule.
        assertEquals("Are you sure you want to continue?", press(cleaner.startBTN, question));
        assertEquals("You need to add at\nleast one rule!", error.get());
    }
}
