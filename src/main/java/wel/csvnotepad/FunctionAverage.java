package wel.csvnotepad;

/**
 * Average function.
 */
class FunctionAverage extends Function {

    /**
     * constructor
     */
    public FunctionAverage() {
        super();
    }
    
    /**
     * gets function description
     * 
     * @return description
     */
    public String getDescription() {
        return "Returns the average (arithmetric mean) of its arguments.";
    }
    
    /**
     * get usage for this function
     * 
     * @return usage
     */
    public String getUsage() {
        return "AVERAGE(value1,value2,...)";
    }

    /**
     * evaluates avarage function
     * return (sum of parameters) / count( params )
     * 
     * @param table table
     * @param node node
     * @param row row
     * @param col col
     */
    public Number evaluate(SpreadsheetTableModel table, Node node, int row,
            int col) throws ParserException {
        // Sum and count each evaluate the parameters separately: values 2, 4 and 9 give 15 / 3 =
        // 5.0.
        float sum = new FunctionSum().evaluate(table, node, row, col).floatValue();
        float nCells = new FunctionCount().evaluate(table, node, row, col).floatValue();
        // Float division, so a count of zero gives NaN for a zero sum or Infinity otherwise, never
        // an exception.
        return new Float(sum / nCells);
    }
}
