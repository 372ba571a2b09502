package wel.csvnotepad;

/**
 * Gets PI.
 */
class FunctionPI extends Function {

    /**
     * constructor
     */
    public FunctionPI() {
        super();
    }
    
    /**
     * gets function description
     * 
     * @return description
     */
    public String getDescription() {
        return "Returns the value of PI.";
    }

    /**
     * get usage for this function
     * 
     * @return usage
     */
    public String getUsage() {
        return "PI()";
    }
    
    /**
     * returns the value of PI; takes no parameters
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
        // Math.PI is narrowed to float, keeping about seven significant digits.
        return new Float(Math.PI);
    }
    
    /**
     * Returns false because PI() takes no arguments.
     */
    public boolean requireParams() {
        return false;
    }    

}
