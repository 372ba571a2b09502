package wel.csvnotepad;

/**
 * Sum function.
 */
class FunctionSum extends Function {

    /**
     * constructor
     */
    public FunctionSum() {
        super();
    }
    
    /**
     * gets function description
     * 
     * @return description
     */
    public String getDescription() {
        return "Returns the sum of its arguments.";
    }
    
    /**
     * get usage for this function
     * 
     * @return usage
     */
    public String getUsage() {
        return "SUM(value1,value2,...)";
    }

    /**
     * evaluates sum function: adds the numeric values of the parameters
     * 
     * @param table table
     * @param node node
     * @param row row
     * @param col col
     */
    public Number evaluate(SpreadsheetTableModel table, Node node, int row,
            int col) throws ParserException {
        float sum = 0;
        for (Number value : node.getValues(table, row, col)) {
            sum += value.floatValue();
        }
        return new Float(sum);
    }
}
