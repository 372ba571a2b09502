package wel.csvnotepad;

/**
 * Gets e.
 */
class FunctionE extends Function {

    /**
     * constructor
     */
    public FunctionE() {
        super();
    }
    
    /**
     * gets function description
     * 
     * @return description
     */
    public String getDescription() {
        return "Returns value of e.";
    }
    
    /**
     * get usage for this function
     * 
     * @return usage
     */
    public String getUsage() {
        return "E()";
    }

    /**
     * returns the value of e; takes no parameters
     * 
     * @param table table
     * @param node node
     * @param row row
     * @param col col
     * @throws ParserException
     */
    public Number evaluate(SpreadsheetTableModel table, Node node, int row,
            int col) throws ParserException {
        // Any argument at all is rejected with #PARAM?.
        if (node.getParams().size() != 0) {
            throw new ParserException("#PARAM?");
        }
        // Math.E is narrowed to float, keeping about seven significant digits.
        return new Float(Math.E);
    }
    
    /**
     * Returns false because E() takes no arguments.
     */
    public boolean requireParams() {
        return false;
    }

}
