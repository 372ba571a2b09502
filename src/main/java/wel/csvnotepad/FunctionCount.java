package wel.csvnotepad;

/**
 * Count function.
 */
class FunctionCount extends Function {

    /**
     * constructor
     */
    public FunctionCount() {
        super();
    }
    
    /**
     * gets function description
     * 
     * @return description
     */
    public String getDescription() {
        return "Returns the number of numeric values among its arguments.";
    }
    
    /**
     * get usage for this function
     * 
     * @return usage
     */
    public String getUsage() {
        return "COUNT(value1,value2,...)";
    }

    /**
     * evaluates count function: counts the numeric values of the parameters
     * 
     * @param table table
     * @param node node
     * @param row row
     * @param col col
     */
    public Number evaluate(SpreadsheetTableModel table, Node node, int row,
            int col) throws ParserException {
        return new Integer(node.getValues(table, row, col).size());
    }
}
