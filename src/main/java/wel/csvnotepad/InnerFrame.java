/*
 * Internal window that shows one CSV file as an editable JSpreadsheet and writes it back. The
 * constructor builds a menu bar and a toolbar from the Action inner classes, loads the file into
 * the spreadsheet, and then binds those actions' accelerator keys on the table, which needs the
 * spreadsheet to exist first. A table-model listener marks the window as changed and adds a '+'
 * before its title; a successful save clears the flag and restores the title. Undo and redo go
 * through one UndoManager that is fed by the spreadsheet's undoable edits. The separator character
 * is shared by loading, saving and the preferences dialog, which re-reads the file with a new
 * separator.
 */
package wel.csvnotepad;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.undo.UndoManager;

public class InnerFrame extends JInternalFrame {
    /**
     * Path the window loads from and that save() writes to; setFileName also makes it the window
     * title.
     */
    private String fileName;

    /**
     * Cell separator used both to split the file on load and to join cells on save; it starts as
     * ',' and changes only through the preferences dialog.
     */
    private char separator;

    private JSpreadsheet spreadsheet;

    /**
     * Becomes true on the first table-model change after load or after the last successful save;
     * it drives the '+' title prefix and the close prompt.
     */
    private boolean changed;

    /**
     * Collects the undoable edits the spreadsheet posts; the menu, toolbar and key-bound Undo and
     * Redo instances all act on this one manager.
     */
    private UndoManager undoManager = new UndoManager();

    public boolean hasChanged() {
        return changed;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Setting the title to the bare name also drops any '+' prefix added by TableChangeAdapter.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        setTitle(fileName);
    }

    public JSpreadsheet getSpreadsheet() {
        return spreadsheet;
    }

    /**
     * Only the reference is replaced; the listeners, key bindings and content-pane entry set up in
     * the constructor stay on the earlier spreadsheet.
     */
    public void setSpreadsheet(final JSpreadsheet spreadsheet) {
        this.spreadsheet = spreadsheet;
    }

    public InnerFrame(final String fileName) throws IOException {
        // The four flags make the frame resizable, closable, maximizable and iconifiable.
        super(fileName, true, true, true, true);
        this.fileName = fileName;
        separator = ',';

        addInternalFrameListener(new InnerFrameListener());
        // Closing is left to InnerFrameListener, so the close button goes through the
        // unsaved-changes prompt instead of disposing the window at once.
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        setVisible(true);
        setOpaque(true);

        buildMenu();
        buildToolbar();
        // The spreadsheet must exist before buildShortcuts, which binds keys on its table; the
        // menu and toolbar actions reach the spreadsheet only when they fire.
        buildSpreadsheet(fileName);
        buildShortcuts();
    }

    /**
     * Reads the file line by line and follows each line, the last one included, with the platform
     * line separator, whatever endings the file had; an empty file gives an empty string.
     */
    private String loadFile(String fileName) throws IOException {
        StringBuilder content = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        String line;

        while ((line = reader.readLine()) != null) {
            content.append(line);
            content.append(System.getProperty("line.separator"));
        }
        reader.close();
        return content.toString();
    }

    /**
     * Re-reads the file from disk and hands its text to setContents with the current separator,
     * then attaches a change listener to the table model it gets back.
     */
    private void reloadFile(String fileName) throws IOException {
        spreadsheet.setContents(loadFile(fileName), separator);
        spreadsheet.getTableModel().addTableModelListener(new TableChangeAdapter());
    }

    /**
     * The table model listener sets the changed flag, the key listener grows the table at its
     * edges, and the UndoManager receives the edits.
     */
    private void buildSpreadsheet(String fileName) throws IOException {
        spreadsheet = new JSpreadsheet(loadFile(fileName), separator);
        spreadsheet.getTableModel().addTableModelListener(new TableChangeAdapter());
        spreadsheet.getTable().addKeyListener(new TableKeyListener());
        spreadsheet.addUndoableEditListener(undoManager);
        getContentPane().add(spreadsheet, BorderLayout.CENTER);
    }

    /**
     * Each menu item gets its own new Action instance; the instances share state only through this
     * frame's fields.
     */
    private void buildMenu() {
        JMenuBar bar = new JMenuBar();
        setJMenuBar(bar);

        // File menu
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        fileMenu.add(new SaveAction());
        fileMenu.add(new SaveAsAction());
        fileMenu.addSeparator();
        fileMenu.add(new CloseWindowAction());
        bar.add(fileMenu);

        // Edit menu
        JMenu editMenu = new JMenu("Edit");
        editMenu.setMnemonic(KeyEvent.VK_E);
        editMenu.add(new UndoAction());
        editMenu.add(new RedoAction());
        editMenu.addSeparator();
        editMenu.add(new CutAction());
        editMenu.add(new CopyAction());
        editMenu.add(new PasteAction());
        editMenu.addSeparator();
        editMenu.add(new DeleteAction());
        editMenu.addSeparator();
        editMenu.add(new PreferencesAction());
        bar.add(editMenu);
    }

    /**
     * The tags "copy", "cut" and "paste" are also the names of the table's built-in transfer
     * actions, so putting them in the action map replaces those as well.
     */
    private void buildShortcuts() {
        setupJTableShortcut("delete", new DeleteAction());
        setupJTableShortcut("copy", new CopyAction());
        setupJTableShortcut("cut", new CutAction());
        setupJTableShortcut("paste", new PasteAction());
        setupJTableShortcut("undo", new UndoAction());
        setupJTableShortcut("redo", new RedoAction());
    }

    /**
     * The action must carry an ACCELERATOR_KEY; the table's focused input map sends that key
     * stroke to the tag, and the action map sends the tag to the action.
     */
    private void setupJTableShortcut(String tag, AbstractAction action) {
        JTable table = spreadsheet.getTable();
        table.getInputMap().put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), tag);
        table.getActionMap().put(tag, action);
    }

    /**
     * Close, Delete and Preferences appear only in the menu, not on the toolbar.
     */
    private void buildToolbar() {
        JToolBar toolbar = new JToolBar();
        toolbar.add(new SaveAction());
        toolbar.add(new SaveAsAction());
        toolbar.addSeparator();
        toolbar.add(new UndoAction());
        toolbar.add(new RedoAction());
        toolbar.addSeparator();
        toolbar.add(new CutAction());
        toolbar.add(new CopyAction());
        toolbar.add(new PasteAction());
        toolbar.addSeparator();
        getContentPane().add(toolbar, BorderLayout.NORTH);
    }

    /**
     * With unsaved changes, the window is hidden and disposed only on OK; Cancel or dismissing the
     * dialog leaves it open and unchanged.
     */
    public void close() {
        if (hasChanged()) {
            int result = JOptionPane.showConfirmDialog(this, "There are unsaved changes, do you want to proceed?",
                    "Warning", JOptionPane.OK_CANCEL_OPTION);
            if (result == JOptionPane.OK_OPTION) {
                setVisible(false);
                dispose();
            }
        } else {
            setVisible(false);
            dispose();
        }
    }

    public String getContents() {
        String contents = spreadsheet.getContents(separator);
        Pattern trailingCommas;
        // A regex metacharacter such as '|' or '.' is escaped to match the literal character.
        if ("\\^$.|?*+()[]{}".indexOf(separator) >= 0)
            trailingCommas = Pattern.compile("\\" + separator + "+\n");
        else
            trailingCommas = Pattern.compile(separator + "+\n");
        // Removes runs of separators that sit just before a newline: with ',' the text
        // "a,b,,\nc,,\n" becomes "a,b\nc\n", while separators elsewhere stay.
        Matcher m = trailingCommas.matcher(contents);
        return m.replaceAll("\n");
    }

    /**
     * Writes back under the current file name.
     */
    public void save() throws IOException {
        saveAs(getFileName());
    }

    /**
     * The file is opened before the try, so a failure to open it throws with nothing to close; the
     * name and the changed flag update only after the write and close succeed, so a failed save
     * keeps the '+' marker.
     */
    public void saveAs(String fileName) throws IOException {
        FileWriter output = new FileWriter(fileName);
        try {
            String contents = getContents();
            output.write(contents);
        } finally {
            output.close();
        }
        setFileName(fileName);
        changed = false;
    }

    /**
     * Clears the cells of the spreadsheet's current selection; the Delete action runs this.
     */
    public void clearSelectedRange() {
        spreadsheet.clear(spreadsheet.getSelectedRange());
    }

    /**
     * Only the first model event after a load or save sets the flag and adds '+', so "data.csv"
     * becomes "+data.csv" once, however many edits follow.
     */
    private class TableChangeAdapter implements TableModelListener {
        @Override
        public void tableChanged(TableModelEvent e) {
            if (!changed) {
                changed = true;
                setTitle("+" + getTitle());
            }
        }
    }

    /**
     * The window's close button runs close(), which asks first when there are unsaved changes.
     */
    private class InnerFrameListener extends InternalFrameAdapter {
        @Override
        public void internalFrameClosing(InternalFrameEvent e) {
            close();
        }
    }

    /**
     * Arrow Down on the last row adds an empty row, arrow Right on the last column an empty column.
     * The table's own arrow action then moves into it.
     */
    private class TableKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            JTable table = spreadsheet.getTable();
            int row = table.getSelectionModel().getLeadSelectionIndex();
            int col = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
            // Lead indices give the focused cell. With 5 rows, Down on row 4 (4 == 5 - 1) adds a
            // row before the table's own move runs; a lead index of -1 matches only when the count
            // is 0.
            if (e.getKeyCode() == KeyEvent.VK_DOWN && row == table.getRowCount() - 1) {
                spreadsheet.getTableModel().addRow();
            } else if (e.getKeyCode() == KeyEvent.VK_RIGHT && col == table.getColumnCount() - 1) {
                spreadsheet.getTableModel().addColumn();
                // The new columns come without a selection, so the cell is selected again.
                table.changeSelection(row, col, false, false);
            }
        }
    }

    class SaveAction extends AbstractAction {
        public SaveAction() {
            putValue(Action.NAME, "Save");
            putValue(Action.SMALL_ICON, SwingUtil.getIcon("document-save"));
            // getMenuShortcutKeyMask gives the platform's menu modifier, so the same code binds
            // each system's usual shortcut modifier.
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            putValue(Action.SHORT_DESCRIPTION, "Save file in selected window");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // On failure the error dialog appears and changed stays true, because saveAs resets it
            // only after the write.
            try {
                InnerFrame.this.save();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(null,
                        "Error writing file: " + getFileName(), "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * It has no accelerator, so it is not among the table shortcuts.
     */
    class SaveAsAction extends AbstractAction {
        public SaveAsAction() {
            putValue(Action.NAME, "Save as");
            putValue(Action.SMALL_ICON, SwingUtil.getIcon("document-save-as"));
            putValue(Action.SHORT_DESCRIPTION, "Save file in selected window as ...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A null result means nothing is written and the window keeps its name.
            File file = SwingUtil.showSelectFileDialog();
            if (file != null) {
                String fileName = file.getAbsolutePath();
                try {
                    // On success saveAs also retitles the window with the new absolute path.
                    saveAs(fileName);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(null,
                            "Error writing file: " + fileName, "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    class CloseWindowAction extends AbstractAction {
        public CloseWindowAction() {
            putValue(Action.NAME, "Close window");
            putValue(Action.SMALL_ICON, SwingUtil.getIcon("process-stop"));
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            putValue(Action.SHORT_DESCRIPTION, "Close selected window");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Takes the same path as the frame's close button, so the unsaved-changes prompt
            // applies here too.
            close();
        }
    }

    class CutAction extends AbstractAction {
        public CutAction() {
            putValue(Action.NAME, "Cut");
            putValue(Action.SMALL_ICON, SwingUtil.getIcon("edit-cut"));
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            putValue(Action.SHORT_DESCRIPTION, "Cut selected content to clipboard");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            spreadsheet.cut();
        }
    }

    class CopyAction extends AbstractAction {
        /**
         * Unlike the other actions, the key stroke is kept in a field; the constructor also stores
         * it as the accelerator.
         */
        public final KeyStroke KEY = KeyStroke.getKeyStroke(KeyEvent.VK_C,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

        public CopyAction() {
            putValue(Action.NAME, "Copy");
            putValue(Action.SMALL_ICON, SwingUtil.getIcon("edit-copy"));
            putValue(Action.ACCELERATOR_KEY, KEY);
            putValue(Action.SHORT_DESCRIPTION, "Copy selected content to clipboard");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            spreadsheet.copy();
        }
    }

    class PasteAction extends AbstractAction {
        public PasteAction() {
            putValue(Action.NAME, "Paste");
            putValue(Action.SMALL_ICON, SwingUtil.getIcon("edit-paste"));
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            putValue(Action.SHORT_DESCRIPTION, "Paste clipboard's content");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            spreadsheet.paste();
        }
    }

    class UndoAction extends AbstractAction {
        public UndoAction() {
            putValue(Action.NAME, "Undo");
            putValue(Action.SMALL_ICON, SwingUtil.getIcon("edit-undo"));
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            putValue(Action.SHORT_DESCRIPTION, "Undo last action");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // With nothing to undo, the action does nothing.
            if (undoManager.canUndo())
                undoManager.undo();
        }
    }

    class RedoAction extends AbstractAction {
        public RedoAction() {
            putValue(Action.NAME, "Redo");
            putValue(Action.SMALL_ICON, SwingUtil.getIcon("edit-redo"));
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            putValue(Action.SHORT_DESCRIPTION, "Redo last action");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // With nothing to redo, the action does nothing.
            if (undoManager.canRedo())
                undoManager.redo();
        }
    }

    class DeleteAction extends AbstractAction {
        public DeleteAction() {
            putValue(Action.NAME, "Delete");
            putValue(Action.SMALL_ICON, SwingUtil.getIcon("edit-clear"));
            // The plain Delete key, with no modifier, fires this whenever the table has focus.
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("DELETE"));
            putValue(Action.SHORT_DESCRIPTION, "Delete selected region");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            clearSelectedRange();
        }
    }

    class PreferencesAction extends AbstractAction {
        public PreferencesAction() {
            putValue(Action.NAME, "Preferences");
            putValue(Action.SMALL_ICON, SwingUtil.getIcon("document-properties"));
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            putValue(Action.SHORT_DESCRIPTION, "Open preferences");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The dialog opens showing the current separator.
            PreferencesDialog dialog = new PreferencesDialog(separator);
            int result = dialog.show(null, "Preferences");
            // Any result other than OK leaves the separator and the contents unchanged.
            if (result != JOptionPane.OK_OPTION)
                return;
            // Only the first character of the entered text is used, so "; " gives ';'.
            separator = dialog.getString().charAt(0);
            try {
                // The text is re-read from disk and split with the new separator; if the read
                // fails, the new separator is kept and the error is shown.
                reloadFile(fileName);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(null,
                        "Error loading file: " + fileName, "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
