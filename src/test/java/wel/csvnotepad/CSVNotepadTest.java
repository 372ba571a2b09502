/*
 * Drives the application end to end through its Swing windows: start builds the main window on the
 * event thread and keeps the showing frame, most tests open temporary CSV files through File >
 * Open and act on the grid of the window that opens, and stop disposes the frame. Work on
 * components runs on the event dispatch thread through invokeAndWait or onEdt. Actions that show a
 * dialog are started with invokeLater and answered by the answer helpers, which poll for the
 * showing JDialog and set its JOptionPane value. find walks the component tree by type, so tests
 * reach choosers, option panes and fields without holding references.
 */
package wel.csvnotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static javax.swing.SwingUtilities.invokeAndWait;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of CSVNotepad, each from its main window as a user runs it; dialogs are answered as a
 * user would. Needs a display (Xvfb).
 */
public class CSVNotepadTest {
    /**
     * Gives each test a fresh folder for its CSV files, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private JFrame frame;

    @Before
    public void start() throws Exception {
        // The window is built on the event thread, so start returns only after the constructor has
        // run there.
        invokeAndWait(() -> new CSVNotepad());
        // If several frames are showing, the last one found is kept.
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing()) {
                frame = (JFrame) f;
            }
        }
    }

    @After
    public void stop() throws Exception {
        invokeAndWait(() -> frame.dispose());
    }

    @Test
    public void startShowsMenusWithIcons() {
        assertEquals("CSVNotepad - a usable CSV editor", frame.getTitle());
        JMenuBar bar = frame.getJMenuBar();
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("Open", bar.getMenu(0).getItem(0).getText());
        assertEquals("Quit", bar.getMenu(0).getItem(2).getText());
        assertEquals(16, bar.getMenu(0).getItem(2).getIcon().getIconWidth());
        assertEquals("About ...", bar.getMenu(1).getItem(0).getText());
    }

    @Test
    public void openShowsGridOrError() throws Exception {
        // The second line has one cell, so the model pads it to the width of three with empty
        // cells; that is why (1, 2) reads "".
        File file = csv("a,b,c\nd\n");
        InnerFrame inner = open(file);
        assertEquals(file.getAbsolutePath(), inner.getTitle());
        JTable table = inner.getSpreadsheet().getTable();
        // translateColumn(2) starts at n = 3 and gives 'A' + 2, which is "C".
        assertEquals("C", table.getColumnName(2));
        assertEquals("d", table.getValueAt(1, 0).toString());
        assertEquals("", table.getValueAt(1, 2).toString());

        // Choosing a file that does not exist is expected to bring up an error dialog in place of
        // a window.
        JDialog error = answer(() -> frame.getJMenuBar().getMenu(0).getItem(0).doClick(), d -> choose(d, new File(folder.getRoot(), "missing.csv")));
        assertTrue(message(error).startsWith("Error opening file: "));
        answer(error, JOptionPane.OK_OPTION);
    }

    @Test
    public void reopenReplacesWindow() throws Exception {
        File file = csv("a\n");
        InnerFrame first = open(file);
        InnerFrame second = open(file);
        // Opening the same file again is expected to close the first window and leave one on the
        // desktop.
        assertTrue(first.isClosed());
        assertEquals(1, desktop().getAllFrames().length);
        assertEquals("a", second.getSpreadsheet().getTable().getValueAt(0, 0).toString());
    }

    @Test
    public void editMarksWindowChanged() throws Exception {
        InnerFrame inner = open(csv("a,b\n"));
        edit(inner, 0, 1, "x");
        assertEquals("x", inner.getSpreadsheet().getTable().getValueAt(0, 1).toString());
        assertTrue(inner.getTitle().startsWith("+"));
    }

    @Test
    public void formulasShowResults() throws Exception {
        // The three-column grid gives the formulas of row 3 two full rows to read.
        InnerFrame inner = open(csv("2,4,9\nx,,1\n,,\n"));
        JTable table = inner.getSpreadsheet().getTable();
        edit(inner, 2, 0, "=SUM(A1:C1)");
        // A1:C2 holds 2, 4, 9, "x", an empty cell and 1; getNumber gives null for "x" and the
        // empty cell, getValues drops the nulls, and the count is 4.
        edit(inner, 2, 1, "=COUNT(A1:C2)");
        edit(inner, 2, 2, "=AVERAGE(A1:C1)");
        assertEquals("15.0", table.getValueAt(2, 0).toString());
        assertEquals("4", table.getValueAt(2, 1).toString());
        assertEquals("5.0", table.getValueAt(2, 2).toString());
        // Each edit recalculates every formula, so SUM picks up the new A1: 5 + 4 + 9 = 18.0,
        // shown as a Float.
        edit(inner, 0, 0, "5");
        assertEquals("18.0", table.getValueAt(2, 0).toString());
        // The editor must show the typed text with its "=", not the result that the grid shows.
        onEdt(() -> table.editCellAt(2, 0));
        assertEquals("=SUM(A1:C1)", ((JTextField) table.getEditorComponent()).getText());
        invokeAndWait(() -> table.getCellEditor().cancelCellEditing());
    }

    @Test
    public void saveWritesGridAndClearsMark() throws Exception {
        File file = csv("a,b,c\nd\n1,2\n");
        InnerFrame inner = open(file);
        edit(inner, 2, 2, "=SUM(A3:B3)");
        invokeAndWait(() -> inner.getJMenuBar().getMenu(0).getItem(0).doClick());
        // The third row was padded to three cells, and the formula is written as its text, not as
        // its result 3.0.
        assertEquals("a,b,c\nd\n1,2,=SUM(A3:B3)\n", read(file));
        assertEquals(file.getAbsolutePath(), inner.getTitle());
    }

    @Test
    public void saveAsWritesChosenFile() throws Exception {
        InnerFrame inner = open(csv("a,b\n"));
        File copy = new File(folder.getRoot(), "copy.csv");
        answer(() -> inner.getJMenuBar().getMenu(0).getItem(1).doClick(), d -> choose(d, copy));
        assertEquals("a,b\n", read(copy));
        assertEquals(copy.getAbsolutePath(), inner.getTitle());
    }

    @Test
    public void closeAsksFirstWithUnsavedChanges() throws Exception {
        InnerFrame saved = open(csv("a\n"));
        invokeAndWait(() -> saved.doDefaultCloseAction());
        assertTrue(saved.isClosed());

        InnerFrame inner = open(csv("b\n"));
        edit(inner, 0, 0, "x");
        // The first answer, given null, only waits for the confirm dialog and returns it; the
        // second picks the option, and Cancel keeps the window open.
        answer(answer(() -> inner.getJMenuBar().getMenu(0).getItem(3).doClick(), null), JOptionPane.CANCEL_OPTION);
        assertFalse(inner.isClosed());
        answer(answer(() -> inner.doDefaultCloseAction(), null), JOptionPane.OK_OPTION);
        assertTrue(inner.isClosed());
    }

    @Test
    public void undoAndRedoCellChanges() throws Exception {
        InnerFrame inner = open(csv("a,b\nc,d\n"));
        JTable table = inner.getSpreadsheet().getTable();
        edit(inner, 0, 0, "x");
        select(table, 0, 0, 1, 1);
        // Delete of A1:B2 posts one edit, so one undo restores all four cells and the next undo
        // the single typed "x".
        run(table, "delete");
        run(table, "undo");
        assertEquals("x,b\nc,d\n", inner.getContents());
        run(table, "undo");
        assertEquals("a,b\nc,d\n", inner.getContents());
        run(table, "redo");
        assertEquals("x,b\nc,d\n", inner.getContents());
    }

    @Test
    public void cutCopyPasteThroughClipboard() throws Exception {
        InnerFrame inner = open(csv("1,=SUM(A1)\n3,4\n,\n"));
        JTable table = inner.getSpreadsheet().getTable();
        select(table, 0, 0, 0, 1);
        run(table, "copy");
        // Copy puts "1\t=SUM(A1)\n" on the clipboard as text.
        select(table, 1, 1, 1, 1);
        run(table, "paste");
        // Pasting from B2 writes "1" there; the formula would go to C2, which is outside the
        // two-column grid, so it is left out.
        assertEquals("1,=SUM(A1)\n3,1\n\n", inner.getContents());
        run(table, "undo");
        assertEquals("1,=SUM(A1)\n3,4\n\n", inner.getContents());
        select(table, 0, 0, 1, 0);
        // Cut copies "1\n3\n" and then empties A1:A2 as its own edit.
        run(table, "cut");
        assertEquals(",=SUM(A1)\n,4\n\n", inner.getContents());
        select(table, 2, 1, 2, 1);
        run(table, "paste");
        // The pasted rows start at B3: "1" goes to B3, and "3" falls below the last row and is
        // left out.
        assertEquals(",=SUM(A1)\n,4\n,1\n", inner.getContents());
    }

    @Test
    public void deleteEmptiesSelection() throws Exception {
        InnerFrame inner = open(csv("a,b,c\n"));
        JTable table = inner.getSpreadsheet().getTable();
        select(table, 0, 1, 0, 2);
        run(table, "delete");
        // Deleting B1:C1 writes empty texts, and the saved text is expected to end at "a".
        assertEquals("a\n", inner.getContents());
    }

    @Test
    public void preferencesReloadWithNewSeparator() throws Exception {
        File file = csv("a.b.c\nd,e\n");
        InnerFrame inner = open(file);
        JTable table = inner.getSpreadsheet().getTable();
        answer(() -> inner.getJMenuBar().getMenu(1).getItem(9).doClick(), d -> {
            find(d, JTextField.class).setText(".");
            find(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
        });
        assertEquals("b", table.getValueAt(0, 1).toString());
        assertEquals(file.getAbsolutePath(), inner.getTitle());
        // After reloading with "." the first line splits into three cells, and the text written
        // back with that separator is expected to match the file, with no change mark in the
        // title.
        assertEquals("a.b.c\nd,e\n", inner.getContents());
    }

    @Test
    public void arrowKeysGrowGrid() throws Exception {
        InnerFrame inner = open(csv("a,b\n"));
        JTable table = inner.getSpreadsheet().getTable();
        // B1 is in the last column and the last row, so Right is expected to add a column and Down
        // a row.
        select(table, 0, 1, 0, 1);
        press(table, KeyEvent.VK_RIGHT);
        press(table, KeyEvent.VK_DOWN);
        assertEquals(3, table.getColumnCount());
        assertEquals(2, table.getRowCount());
        assertTrue(inner.getTitle().startsWith("+"));
    }

    @Test
    public void quitAsksFirstWithUnsavedChanges() throws Exception {
        edit(open(csv("a\n")), 0, 0, "x");
        Integer[] status = new Integer[1];
        // checkPermission grants everything, so only System.exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            // Throwing here stops the exit, so the test process survives while the status it asked
            // for is recorded.
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            // Cancel must leave status null, proving quit does not exit while changes are unsaved.
            answer(answer(() -> frame.getJMenuBar().getMenu(0).getItem(2).doClick(), null), JOptionPane.CANCEL_OPTION);
            assertNull(status[0]);
            assertTrue(frame.isShowing());
            answer(answer(() -> frame.getJMenuBar().getMenu(0).getItem(2).doClick(), null), JOptionPane.OK_OPTION);
            assertEquals(Integer.valueOf(0), status[0]);
        } finally {
            // Removing the manager in finally keeps later tests from having System.exit
            // intercepted.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void aboutShowsDialog() throws Exception {
        JDialog about = answer(() -> frame.getJMenuBar().getMenu(1).getItem(0).doClick(), null);
        assertEquals("About ...", about.getTitle());
        answer(about, JOptionPane.OK_OPTION);
    }

    private File csv(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private JDesktopPane desktop() {
        return find(frame, JDesktopPane.class);
    }

    // File > Open with the file chosen; returns the window it opened
    private InnerFrame open(File file) throws Exception {
        answer(() -> frame.getJMenuBar().getMenu(0).getItem(0).doClick(), d -> choose(d, file));
        return onEdt(() -> (InnerFrame) desktop().getSelectedFrame());
    }

    /**
     * approveSelection closes the chooser as if the user pressed its approve button.
     */
    private static void choose(JDialog chooserDialog, File file) {
        JFileChooser chooser = find(chooserDialog, JFileChooser.class);
        chooser.setSelectedFile(file);
        chooser.approveSelection();
    }

    // types text into a cell through the table's editor, then Enter
    private static void edit(InnerFrame inner, int row, int col, String text) throws Exception {
        JTable table = inner.getSpreadsheet().getTable();
        invokeAndWait(() -> {
            table.editCellAt(row, col);
            JTextField field = (JTextField) table.getEditorComponent();
            field.setText(text);
            field.postActionEvent();
        });
    }

    /**
     * The second call extends the selection from the anchor of the first, giving the rectangle
     * between both cells.
     */
    private static void select(JTable table, int row1, int col1, int row2, int col2) throws Exception {
        invokeAndWait(() -> {
            table.changeSelection(row1, col1, false, false);
            table.changeSelection(row2, col2, false, true);
        });
    }

    // runs the action that setupJTableShortcut bound in the table
    private static void run(JTable table, String tag) throws Exception {
        // The actions are called with a null event, as no key or menu is involved.
        invokeAndWait(() -> table.getActionMap().get(tag).actionPerformed(null));
    }

    /**
     * The event goes straight to the table's key listeners, without needing keyboard focus.
     */
    private static void press(JTable table, int keyCode) throws Exception {
        invokeAndWait(() -> {
            KeyEvent event = new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener listener : table.getKeyListeners()) {
                listener.keyPressed(event);
            }
        });
    }

    /**
     * Runs the action on the event thread and waits for the dialog it shows. A null reply leaves
     * that dialog open and returns it; else reply answers it, and the dialog showing after that,
     * if any, is returned.
     */
    private static JDialog answer(Runnable action, Consumer<JDialog> reply) throws Exception {
        // invokeLater, not invokeAndWait, because a modal dialog keeps the action from returning
        // until it closes, which would block this thread.
        SwingUtilities.invokeLater(action);
        JDialog dialog = null;
        // Polls every 100 ms, giving up after 100 tries, about ten seconds.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            dialog = onEdt(CSVNotepadTest::showingDialog);
        }
        assertNotNull("no dialog", dialog);
        if (reply == null) {
            return dialog;
        }
        JDialog shown = dialog;
        invokeAndWait(() -> reply.accept(shown));
        // Looks once, so a dialog that shows later than this is not returned.
        return onEdt(CSVNotepadTest::showingDialog);
    }

    /**
     * Setting the JOptionPane value is what makes the showing dialog close with that option.
     */
    private static void answer(JDialog dialog, int option) throws Exception {
        invokeAndWait(() -> find(dialog, JOptionPane.class).setValue(option));
        // The empty task waits until the events queued before it, such as those from the dialog
        // closing, have run.
        invokeAndWait(() -> { });
    }

    private static String message(JDialog dialog) {
        return find(dialog, JOptionPane.class).getMessage().toString();
    }

    private static JDialog showingDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                return (JDialog) window;
            }
        }
        return null;
    }

    /**
     * Depth first; returns the first component of the type, or null when there is none.
     */
    static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the task on the event thread and returns its result; an exception from the task reaches
     * the caller wrapped by FutureTask.get.
     */
    static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        invokeAndWait(future);
        return future.get();
    }
}
