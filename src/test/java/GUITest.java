/*
 * Drives the GUI window as a user would: each test clicks its buttons and fields, while Answer, on
 * its own thread, answers the file choosers and option panes those clicks open. Setup writes a
 * 1000-byte a.txt and a 3-byte b.png into a temporary folder beside an empty out folder, so table
 * sizes, totals and copied contents can be checked exactly. The tests cover adding and removing
 * files, the naming fields, copying or moving to the output folder with an optional report,
 * zipping, rejected input and closing the window. After each test every window is disposed, so no
 * dialog or frame carries over into the next test, where Answer could find it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import filemaster.foldercleaner.Answer;
import filemaster.foldercleaner.FolderCleaner;

public class GUITest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A dialog that is never answered blocks the test thread, so the timeout turns it into a
     * failure after 60 seconds instead of a hang.
     */
    @Rule public Timeout timeout = Timeout.seconds(60);
    GUI gui;
    File a, b, out;

    @Before
    public void openWindow() throws Exception {
        a = tmp.newFile("a.txt");
        // Zero bytes are enough, because later checks use only the length, 1000.
        Files.write(a.toPath(), new byte[1000]);
        b = tmp.newFile("b.png");
        Files.write(b.toPath(), "png".getBytes());
        out = tmp.newFolder("out");
        gui = new GUI();
    }

    @After
    public void closeWindows() {
        // This also closes the frames opened by main and by the Folder Cleaner button, and any
        // dialog still up, because Answer searches every showing window.
        for (Window w : Window.getWindows())
            w.dispose();
    }

    /**
     * The answer must be scheduled before the click, because a click that opens a modal dialog
     * does not return until that dialog is closed; get then waits for Answer to finish and passes
     * on its result or its failure.
     */
    static String press(AbstractButton button, Future<String> answer) throws Exception {
        button.doClick();
        return answer.get();
    }

    void addFiles(File... files) throws Exception {
        // With no files, pick presses Cancel in the chooser.
        press(gui.addBTN, Answer.pick(files));
    }

    String[] outFiles() {
        String[] names = out.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void mainOpensTheWindowWithItsIcon() {
        GUI.main(new String[0]);
        // Excludes the frame built in setup, so only the window opened by main can match.
        Frame started = Arrays.stream(Frame.getFrames()).filter(f -> f instanceof GUI && f != gui && f.isShowing()).findFirst().get();
        assertEquals("File Master 1.1", started.getTitle());
        assertTrue(started.getIconImage() != null);
    }

    @Test
    public void browsePicksTheOutputDirectoryAndCancelKeepsIt() throws Exception {
        press(gui.outdirBTN, Answer.pick(out));
        assertEquals(out.getAbsolutePath(), gui.outdirField.getText());
        gui.outdirField.setText("typed");
        // An empty pick cancels the chooser, and the text typed before it must survive.
        press(gui.outdirBTN, Answer.pick());
        assertEquals("typed", gui.outdirField.getText());
    }

    @Test
    public void addFilesAfterBrowseAddsPathTypeAndSize() throws Exception {
        File c = tmp.newFile("c.xyz");
        press(gui.outdirBTN, Answer.pick(out));
        addFiles(a, b, c);
        assertEquals(3, gui.tableModel.getRowCount());
        // Each row holds the absolute path, a type description and the size in bytes as text.
        assertEquals(Arrays.asList(a.getAbsolutePath(), "Plain Text", "1000"), gui.tableModel.getDataVector().get(0));
        assertEquals(Arrays.asList(b.getAbsolutePath(), "Raster Image, png", "3"), gui.tableModel.getDataVector().get(1));
        // An extension with no known description shows as the bare extension.
        assertEquals("xyz", gui.tableModel.getValueAt(2, 1));
        addFiles();
        assertEquals(3, gui.tableModel.getRowCount());
        assertEquals("Files: 3", gui.filesLabel.getText());
        // The expected KB figures fit each file being counted in whole units of 1000 bytes,
        // rounded up: 1000 gives 1 and 3 gives 1, so 2.0; with the 3000000000-byte file added,
        // 3000000 + 1 + 1 = 3000002.0.
        assertEquals("Total size: 1003 bytes, (2.0 KB)", gui.sizeLabel.getText());
        File big = tmp.newFile("big.iso");
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            // This length is past the int range, so the check shows that sizes and totals are
            // summed as long; setLength extends the file without writing its contents.
            sparse.setLength(3000000000L);
        }
        addFiles(big);
        assertEquals("Total size: 3000001003 bytes, (3000002.0 KB)", gui.sizeLabel.getText());
    }

    @Test
    public void removeFileRemovesOnlyTheSelectedRow() throws Exception {
        addFiles(a, b);
        // No row is selected, so Remove must leave both rows.
        gui.removeBTN.doClick();
        assertEquals(2, gui.tableModel.getRowCount());
        gui.fileTable.setRowSelectionInterval(1, 1);
        gui.removeBTN.doClick();
        assertEquals(1, gui.tableModel.getRowCount());
        assertEquals(a.getAbsolutePath(), gui.tableModel.getValueAt(0, 0));
        // Removing a row also lowers the total.
        assertEquals("Total size: 1000 bytes, (1.0 KB)", gui.sizeLabel.getText());
    }

    @Test
    public void oldNameBoxSwitchesTheNamingFields() {
        gui.oldnameBox.doClick();
        assertTrue(gui.oldbeforeField.isEnabled() && gui.oldafterField.isEnabled());
        assertFalse(gui.newnameField.isEnabled());
        gui.oldnameBox.doClick();
        assertFalse(gui.oldbeforeField.isEnabled() || gui.oldafterField.isEnabled());
        assertTrue(gui.newnameField.isEnabled());
    }

    @Test
    public void startCopiesUnderTheNewNameAndWritesTheReport() throws Exception {
        addFiles(a, b);
        gui.outdirField.setText(out.getPath());
        gui.newnameField.setText("img");
        gui.reportBox.doClick();
        // The answer confirms the summary pane, whose message must name the output folder.
        String summary = press(gui.startBTN, Answer.press("Ok", null));
        assertTrue(summary.contains(out.getPath()));
        // Each new name is the typed name plus the row index, keeping the original extension; the
        // names are sorted so the check does not depend on listing order.
        assertArrayEquals(new String[] {"img0.txt", "img1.png", "report.txt"}, outFiles());
        assertEquals(1000, new File(out, "img0.txt").length());
        assertEquals("png", new String(Files.readAllBytes(new File(out, "img1.png").toPath())));
        // Without the delete box the originals stay.
        assertTrue(a.exists() && b.exists());
        List<String> report = Files.readAllLines(new File(out, "report.txt").toPath());
        assertEquals("File Master - Autogenerated Report", report.get(0));
        assertEquals(Arrays.asList("ORIGINAL FILE\t\tNEW FILE", a.getAbsolutePath() + " img0", b.getAbsolutePath() + " img1"), report.subList(2, 5));
        assertEquals("Copied Files: 2", report.get(report.size() - 1));
        assertEquals(GUI.DONE, gui.statusLabel.getText());
    }

    @Test
    public void startInOldNameModeWithDeleteMovesTheFiles() throws Exception {
        addFiles(a, b);
        gui.outdirField.setText(out.getPath());
        gui.oldnameBox.doClick();
        gui.oldbeforeField.setText("x_");
        gui.oldafterField.setText("_y");
        gui.deleteBox.doClick();
        press(gui.startBTN, Answer.press("Ok", null));
        // In old-name mode the prefix and suffix wrap the original base name, and with delete
        // checked the sources are gone afterwards.
        assertArrayEquals(new String[] {"x_a_y.txt", "x_b_y.png"}, outFiles());
        assertFalse(a.exists() || b.exists());
    }

    @Test
    public void startCancelledChangesNothing() throws Exception {
        addFiles(a, b);
        gui.outdirField.setText(out.getPath());
        gui.newnameField.setText("img");
        press(gui.startBTN, Answer.press("Cancel", null));
        assertEquals(0, out.list().length);
        // Cancelling the confirmation leaves the status label empty.
        assertEquals("", gui.statusLabel.getText());
    }

    @Test
    public void startLeavesFilesItCouldNotCopyOrMoveOutOfTheReport() throws Exception {
        File gone = tmp.newFile("gone.txt");
        // gone is in the table but is deleted before Start, so its copy or move fails.
        addFiles(a, gone);
        gone.delete();
        gui.outdirField.setText(out.getPath());
        gui.newnameField.setText("img");
        gui.reportBox.doClick();
        // The first run copies; the delete box is toggled at the end of that run, so the second
        // run moves a, which the final check confirms.
        for (int run = 0; run < 2; run++) {
            press(gui.startBTN, Answer.press("Ok", null));
            List<String> report = Files.readAllLines(new File(out, "report.txt").toPath());
            // The line for a is followed by an empty line where gone would be, and the count of 1
            // and the FAILED status reflect the one failure.
            assertEquals(Arrays.asList(a.getAbsolutePath() + " img0", ""), report.subList(3, 5));
            assertEquals("Copied Files: 1", report.get(report.size() - 1));
            assertEquals(GUI.FAILED, gui.statusLabel.getText());
            gui.deleteBox.doClick();
        }
        assertFalse(a.exists());
    }

    @Test
    public void emptyOutputDirectoryOrNewNameIsRejected() throws Exception {
        addFiles(a, b);
        gui.newnameField.setText("pack");
        // The output folder is still empty here, so both Zip and Start refuse.
        assertEquals("Error, check input fields", press(gui.zipBTN, Answer.press("OK", null)));
        assertEquals("Error, check input fields", press(gui.startBTN, Answer.press("OK", null)));
        gui.outdirField.setText(out.getPath());
        gui.newnameField.setText("");
        assertEquals("Error, check input fields", press(gui.zipBTN, Answer.press("OK", null)));
        gui.outdirField.setText("");
        gui.oldnameBox.doClick();
        // Old-name mode needs no new name, but an empty output folder is still refused.
        assertEquals("Error, check input fields", press(gui.startBTN, Answer.press("OK", null)));
        assertEquals(0, out.list().length);
    }

    @Test
    public void zipFilesPacksEveryFileUnderItsAbsolutePath() throws Exception {
        addFiles(a, b);
        gui.outdirField.setText(out.getPath());
        gui.newnameField.setText("pack");
        gui.zipBTN.doClick();
        try (ZipFile zip = new ZipFile(new File(out, "pack.zip"))) {
            List<? extends ZipEntry> entries = Collections.list(zip.entries());
            assertEquals(2, entries.size());
            // Entries follow table order and are named by the full absolute path.
            assertEquals(a.getAbsolutePath(), entries.get(0).getName());
            assertEquals(1000, entries.get(0).getSize());
            assertEquals(b.getAbsolutePath(), entries.get(1).getName());
            assertEquals("png", new String(zip.getInputStream(entries.get(1)).readAllBytes()));
        }
        assertEquals(GUI.DONE, gui.statusLabel.getText());
        // An output folder that does not exist makes zipping fail and sets FAILED.
        gui.outdirField.setText(new File(out, "missing").getPath());
        gui.zipBTN.doClick();
        assertEquals(GUI.FAILED, gui.statusLabel.getText());
    }

    @Test
    public void folderCleanerButtonOpensItsWindow() {
        gui.folderCleaner.doClick();
        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof FolderCleaner && f.isShowing()));
    }

    @Test
    public void closingDisposesAndAsksFirstWhileRunning() throws Exception {
        gui.isRunning = true;
        // Scheduled before the event is dispatched, because handling a close that opens a modal
        // question does not return until the question is answered.
        Future<String> no = Answer.press("No", null);
        gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
        no.get();
        // Answering No keeps the window open.
        assertTrue(gui.isDisplayable());
        gui.isRunning = false;
        gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
        // While nothing runs, closing disposes the window without asking.
        assertFalse(gui.isDisplayable());
    }

    @Test
    public void getNameAndExtensionSplitsAtTheLastDot() {
        // Only the last dot of the file name counts, and the dot in the folder name x.d is
        // ignored.
        assertArrayEquals(new String[] {"a.tar", ".gz"}, gui.getNameAndExtension("/x.d/a.tar.gz"));
        assertArrayEquals(new String[] {"README", ""}, gui.getNameAndExtension("/x.d/README"));
        // A name whose only dot comes first yields an empty base, with the whole name as
        // extension.
        assertArrayEquals(new String[] {"", ".bashrc"}, gui.getNameAndExtension("/x.d/.bashrc"));
    }
}
