package filemaster.foldercleaner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Test helper: answers the modal dialogs that a pressed button opens, from another thread, as a
 * user would. Answers go in the order they are asked for, each to a dialog not answered before.
 */
public final class Answer {
    interface Act<T> {
        String on(T dialog) throws Exception;
    }
    private static final ExecutorService USER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "user");
        t.setDaemon(true);
        return t;
    });
    private static final Set<Window> ANSWERED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /** Types the text (unless null) into the next option pane, presses the button and gives the pane's message. */
    public static Future<String> press(String button, String typed) {
        return answer(JOptionPane.class, pane -> edt(() -> {
            if (typed != null)
                find(pane, JTextField.class).setText(typed);
            if (!click(pane, button)) {
                SwingUtilities.getWindowAncestor(pane).dispose();
                throw new AssertionError("no button " + button + " on: " + pane.getMessage());
            }
            return String.valueOf(pane.getMessage());
        }));
    }

    /**
     * In the next file chooser: opens the folder of the files, waits until its list shows them,
     * selects them and presses approve. With no files, or files it does not list, it presses Cancel.
     */
    public static Future<String> pick(File... files) {
        return answer(JFileChooser.class, chooser -> {
            boolean listed = false;
            if (files.length > 0)
                edt(() -> { chooser.setCurrentDirectory(files[0].getParentFile()); return null; });
            for (int i = 0; i < 100 && files.length > 0 && !listed; i++) {
                Thread.sleep(50);
                listed = edt(() -> Arrays.stream(files).allMatch(((BasicFileChooserUI) chooser.getUI()).getModel()::contains));
            }
            boolean approve = listed;
            return edt(() -> {
                if (approve && chooser.isMultiSelectionEnabled())
                    chooser.setSelectedFiles(files);
                else if (approve)
                    chooser.setSelectedFile(files[0]);
                click(chooser, approve ? chooser.getUI().getApproveButtonText(chooser) : "Cancel");
                return approve ? chooser.getDialogTitle() : "cancelled";
            });
        });
    }

    private static <T extends Component> Future<String> answer(Class<T> kind, Act<T> act) {
        return USER.submit(() -> {
            for (int i = 0; i < 200; i++) {
                T dialog = edt(() -> {
                    for (Window w : Window.getWindows()) {
                        T found = find(w, kind);
                        if (w.isShowing() && found != null && ANSWERED.add(w))
                            return found;
                    }
                    return null;
                });
                // A shown JOptionPane resets its value when its COMPONENT_SHOWN event is handled,
                // which can come after this find; an answer given before that is lost.
                if (dialog != null) {
                    Thread.sleep(200);
                    return act.on(dialog);
                }
                Thread.sleep(50);
            }
            throw new AssertionError("no " + kind.getSimpleName() + " was shown");
        });
    }

    private static <T> T edt(Callable<T> step) throws Exception {
        FutureTask<T> task = new FutureTask<>(step);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static boolean click(Container in, String text) {
        for (Component c : in.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing()) {
                ((AbstractButton) c).doClick();
                return true;
            }
            if (c instanceof Container && click((Container) c, text))
                return true;
        }
        return false;
    }

    private static <T> T find(Component c, Class<T> kind) {
        if (kind.isInstance(c))
            return kind.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, kind);
                if (found != null)
                    return found;
            }
        return null;
    }
}
