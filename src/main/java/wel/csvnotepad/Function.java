package wel.csvnotepad;

/**
 * Base of the functions that a formula calls; Node finds one by its name.
 */
abstract class Function {

    /**
     * gets function description
     * 
     * @return description
     */
    public abstract String getDescription();

    /**
     * get usage for this function
     * 
     * @return usage
     */
    public abstract String getUsage();

    /**
     * evaluates the function over the parameters of its node
     * 
     * @param table table
     * @param node node of the call
     * @param row row of the formula cell
     * @param col col of the formula cell
     * @return result
     * @throws ParserException
     */
    public abstract Number evaluate(SpreadsheetTableModel table, Node node, int row,
            int col) throws ParserException;

    /**
     * Returns true when a call without arguments is an error (#PARAM?).
     */
    public boolean requireParams() {
        return true;
    }
}
