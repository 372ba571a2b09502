package wel.csvnotepad;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.table.AbstractTableModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * Table model of Cells read from CSV text. Each change of cells is posted as one undoable edit,
 * and every formula cell is evaluated again after it.
 */
public class SpreadsheetTableModel extends AbstractTableModel {
    private List<List<Cell>> rows = new ArrayList<List<Cell>>();

    private UndoableEditSupport undoSupport;

    // formula cells evaluated in the current recalculation
    private Set<Cell> evaluated;

    /**
     * constructor: one row a line of the contents, short rows padded with empty cells
     * 
     * @param contents CSV text
     * @param separator separator of the cells in a line
     * @param undoSupport where the changes of cells are posted
     */
    public SpreadsheetTableModel(String contents, char separator, UndoableEditSupport undoSupport) {
        this.undoSupport = undoSupport;
        String[][] texts = split(contents, separator);
        int width = 0;
        for (String[] line : texts) {
            width = Math.max(width, line.length);
        }
        for (String[] line : texts) {
            List<Cell> row = new ArrayList<Cell>();
            for (int col = 0; col < width; col++) {
                row.add(new Cell(col < line.length ? line[col] : ""));
            }
            rows.add(row);
        }
        recalculate();
    }

    /**
     * splits text into lines ("\n" or "\r\n") and each line literally on the separator; an empty
     * text is one empty cell
     */
    static String[][] split(String text, char separator) {
        String[] lines = text.split("\r?\n");
        if (lines.length == 0) {
            lines = new String[] { "" };
        }
        String[][] texts = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            texts[i] = lines[i].split(Pattern.quote(String.valueOf(separator)), -1);
        }
        return texts;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return rows.get(0).size();
    }

    public String getColumnName(int col) {
        return Node.translateColumn(col);
    }

    public boolean isCellEditable(int row, int col) {
        return true;
    }

    public Cell getValueAt(int row, int col) {
        return rows.get(row).get(col);
    }

    /**
     * sets the text that the cell editor returns
     */
    public void setValueAt(Object value, int row, int col) {
        setValues(row, col, new String[][] { { (String) value } });
    }

    /**
     * sets the texts of a block of cells from its top-left cell, as one undoable edit; what falls
     * outside the grid is left out
     */
    void setValues(int row, int col, String[][] texts) {
        undoSupport.postEdit(new CellsEdit(row, col, texts));
    }

    /**
     * adds an empty row at the bottom
     */
    void addRow() {
        List<Cell> row = new ArrayList<Cell>();
        for (int col = 0; col < getColumnCount(); col++) {
            row.add(new Cell(""));
        }
        rows.add(row);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    /**
     * adds an empty column at the right
     */
    void addColumn() {
        for (List<Cell> row : rows) {
            row.add(new Cell(""));
        }
        fireTableStructureChanged();
    }

    /**
     * gets the number of a cell, evaluating a formula cell first if this recalculation has not yet
     * 
     * @return the number, or null for text, an empty cell or a cell outside the grid
     * @throws ParserException the error of a formula cell
     */
    Number getNumber(int row, int col) throws ParserException {
        if (row < 0 || col < 0 || row >= getRowCount() || col >= getColumnCount()) {
            return null;
        }
        Cell cell = getValueAt(row, col);
        // a cell already evaluated, or being evaluated (a circular reference), keeps its value
        if (cell.isFormula() && evaluated.add(cell)) {
            try {
                Number result = Node.parse(cell.getFormula()).evaluate(this, row, col);
                cell.setValue(result == null ? "" : result);
            } catch (ParserException e) {
                cell.setValue(e);
            }
        }
        Object value = cell.getValue();
        if (value instanceof ParserException) {
            throw (ParserException) value;
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        String text = value.toString().trim();
        return text.matches(Node.NUMBER) ? Float.valueOf(text) : null;
    }

    private void recalculate() {
        evaluated = new HashSet<Cell>();
        for (int row = 0; row < getRowCount(); row++) {
            for (int col = 0; col < getColumnCount(); col++) {
                try {
                    if (getValueAt(row, col).isFormula()) {
                        getNumber(row, col);
                    }
                } catch (ParserException e) {
                    // the error shows in its cell
                }
            }
        }
    }

    /**
     * Change of a block of cells, done when it is created.
     */
    private class CellsEdit extends AbstractUndoableEdit {
        private int row, col;
        private String[][] before, after;

        CellsEdit(int row, int col, String[][] texts) {
            this.row = row;
            this.col = col;
            after = texts;
            before = write(texts);
        }

        public void undo() {
            super.undo();
            write(before);
        }

        public void redo() {
            super.redo();
            write(after);
        }

        // writes the texts and returns those they replace
        private String[][] write(String[][] texts) {
            String[][] old = new String[texts.length][];
            for (int r = 0; r < texts.length; r++) {
                old[r] = new String[texts[r].length];
                for (int c = 0; c < texts[r].length; c++) {
                    if (row + r < getRowCount() && col + c < getColumnCount() && texts[r][c] != null) {
                        old[r][c] = getValueAt(row + r, col + c).getText();
                        rows.get(row + r).set(col + c, new Cell(texts[r][c]));
                    }
                }
            }
            recalculate();
            fireTableRowsUpdated(0, getRowCount() - 1);
            return old;
        }
    }
}
