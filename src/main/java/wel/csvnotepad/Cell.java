package wel.csvnotepad;

/**
 * One cell of a spreadsheet: the text as typed, and for a formula (text starting with "=") the
 * result that SpreadsheetTableModel computes.
 */
class Cell {
    private String text;
    private Object value = "";

    /**
     * constructor
     * 
     * @param text text as typed or read from the file
     */
    public Cell(String text) {
        this.text = text;
    }

    /**
     * returns true if the text starts with "="
     * 
     * @return true for a formula
     */
    public boolean isFormula() {
        return text.startsWith("=");
    }

    /**
     * gets the formula, the text without its leading "="
     * 
     * @return formula
     */
    public String getFormula() {
        return text.substring(1);
    }

    /**
     * gets the value: the text of a plain cell, the result of a formula (a Number, "" or the
     * ParserException of a bad formula)
     * 
     * @return value, never null
     */
    public Object getValue() {
        return isFormula() ? value : text;
    }

    /**
     * sets the result of the formula
     * 
     * @param value result
     */
    void setValue(Object value) {
        this.value = value;
    }

    /**
     * gets the text as typed, a formula with its "="
     * 
     * @return text
     */
    public String getText() {
        return text;
    }

    /**
     * returns what the grid shows
     * 
     * @return value as text
     */
    public String toString() {
        return getValue().toString();
    }
}
