package wel.csvnotepad;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEditSupport;

/**
 * Spreadsheet component: a JTable of a SpreadsheetTableModel in a scroll pane, with undoable
 * changes and the system clipboard.
 */
public class JSpreadsheet extends JPanel {
    private JTable table = new JTable();

    private SpreadsheetTableModel tableModel;

    private UndoableEditSupport undoSupport = new UndoableEditSupport(this);

    /**
     * constructor
     * 
     * @param contents CSV text
     * @param separator separator of the cells in a line
     */
    public JSpreadsheet(String contents, char separator) {
        super(new BorderLayout());
        table.setCellSelectionEnabled(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setDefaultEditor(Object.class, new SpreadsheetCellEditor(new JTextField()));
        add(new JScrollPane(table), BorderLayout.CENTER);
        setContents(contents, separator);
    }

    /**
     * shows new contents in a new model
     * 
     * @param contents CSV text
     * @param separator separator of the cells in a line
     */
    public void setContents(String contents, char separator) {
        tableModel = new SpreadsheetTableModel(contents, separator, undoSupport);
        table.setModel(tableModel);
    }

    public SpreadsheetTableModel getTableModel() {
        return tableModel;
    }

    public JTable getTable() {
        return table;
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        undoSupport.addUndoableEditListener(listener);
    }

    /**
     * gets the whole grid as text, every row ended by "\n"
     * 
     * @param separator separator of the cells in a line
     * @return text
     */
    public String getContents(char separator) {
        return getText(new CellPoint[] { new CellPoint(0, 0),
                new CellPoint(tableModel.getRowCount() - 1, tableModel.getColumnCount() - 1) }, separator);
    }

    /**
     * gets the selected cells
     * 
     * @return top-left and bottom-right cell, or null when no cell is selected
     */
    public CellPoint[] getSelectedRange() {
        if (table.getSelectedRow() < 0 || table.getSelectedColumn() < 0) {
            return null;
        }
        return new CellPoint[] { new CellPoint(table.getSelectedRow(), table.getSelectedColumn()),
                new CellPoint(table.getSelectionModel().getMaxSelectionIndex(),
                        table.getColumnModel().getSelectionModel().getMaxSelectionIndex()) };
    }

    /**
     * empties the cells of a range
     * 
     * @param range top-left and bottom-right cell, or null for none
     */
    public void clear(CellPoint[] range) {
        if (range == null) {
            return;
        }
        String[][] texts = new String[range[1].getRow() - range[0].getRow() + 1][range[1].getCol() - range[0].getCol() + 1];
        for (String[] row : texts) {
            Arrays.fill(row, "");
        }
        tableModel.setValues(range[0].getRow(), range[0].getCol(), texts);
    }

    /**
     * copies the selected cells to the clipboard, rows by "\n", cells by "\t"
     */
    public void copy() {
        CellPoint[] range = getSelectedRange();
        if (range != null) {
            StringSelection selection = new StringSelection(getText(range, '\t'));
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        }
    }

    public void cut() {
        copy();
        clear(getSelectedRange());
    }

    /**
     * pastes the clipboard's text from the selected top-left cell
     */
    public void paste() {
        CellPoint[] range = getSelectedRange();
        if (range == null) {
            return;
        }
        try {
            String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            tableModel.setValues(range[0].getRow(), range[0].getCol(), SpreadsheetTableModel.split(text, '\t'));
        } catch (UnsupportedFlavorException e) {
            // the clipboard holds no text, so nothing is pasted
        } catch (IOException e) {
            // the clipboard's text is no longer there, so nothing is pasted
        }
    }

    // the cells of a range as text, every row ended by "\n", a formula as "=" and its formula
    private String getText(CellPoint[] range, char separator) {
        StringBuilder text = new StringBuilder();
        for (int row = range[0].getRow(); row <= range[1].getRow(); row++) {
            for (int col = range[0].getCol(); col <= range[1].getCol(); col++) {
                if (col > range[0].getCol()) {
                    text.append(separator);
                }
                text.append(tableModel.getValueAt(row, col).getText());
            }
            text.append('\n');
        }
        return text.toString();
    }
}
