package wel.csvnotepad;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsed formula: a number, a cell reference, a range of cells (only as a parameter) or a call of a
 * function with its parameters.
 */
class Node {
    // a number as a cell or a formula writes it
    static final String NUMBER = "-?(?:\\d+\\.?\\d*|\\.\\d+)";

    // group 1 a number, group 2 the name of a call, groups 3 and 4 a cell reference
    private static final Pattern TOKEN = Pattern.compile("(" + NUMBER + ")|([A-Z]+)\\(|([A-Z]+)(\\d{1,9})");

    private static final Map<String, Function> FUNCTIONS = new HashMap<String, Function>();

    static {
        FUNCTIONS.put("SUM", new FunctionSum());
        FUNCTIONS.put("COUNT", new FunctionCount());
        FUNCTIONS.put("AVERAGE", new FunctionAverage());
        FUNCTIONS.put("PI", new FunctionPI());
        FUNCTIONS.put("E", new FunctionE());
    }

    private Float number;
    private CellPoint from, to;
    private Function function;
    private List<Node> params = new ArrayList<Node>();

    /**
     * parses a formula (the text after "="); names and references in either case, spaces ignored
     * 
     * @param formula formula
     * @return parsed formula
     * @throws ParserException #NAME? for an unknown function, #PARSE? for other malformed text
     */
    static Node parse(String formula) throws ParserException {
        String text = formula.replaceAll("\\s", "").toUpperCase();
        ParsePosition pos = new ParsePosition(0);
        Node node = parse(text, pos);
        if (node.to != null || pos.getIndex() < text.length()) {
            throw new ParserException("#PARSE?");
        }
        return node;
    }

    private static Node parse(String text, ParsePosition pos) throws ParserException {
        Matcher m = TOKEN.matcher(text).region(pos.getIndex(), text.length());
        if (!m.lookingAt()) {
            throw new ParserException("#PARSE?");
        }
        pos.setIndex(m.end());
        Node node = new Node();
        if (m.group(1) != null) {
            node.number = Float.valueOf(m.group(1));
        } else if (m.group(2) != null) {
            node.function = FUNCTIONS.get(m.group(2));
            if (node.function == null) {
                throw new ParserException("#NAME?");
            }
            if (!skip(text, pos, ')')) {
                do {
                    node.params.add(parse(text, pos));
                } while (skip(text, pos, ','));
                if (!skip(text, pos, ')')) {
                    throw new ParserException("#PARSE?");
                }
            }
        } else {
            node.from = translateCell(m.group(3), m.group(4));
            if (skip(text, pos, ':')) {
                m.region(pos.getIndex(), text.length());
                if (!m.lookingAt() || m.group(3) == null) {
                    throw new ParserException("#PARSE?");
                }
                pos.setIndex(m.end());
                node.to = translateCell(m.group(3), m.group(4));
            }
        }
        return node;
    }

    private static boolean skip(String text, ParsePosition pos, char c) {
        if (pos.getIndex() < text.length() && text.charAt(pos.getIndex()) == c) {
            pos.setIndex(pos.getIndex() + 1);
            return true;
        }
        return false;
    }

    private static CellPoint translateCell(String column, String row) {
        int col = 0;
        for (int i = 0; i < column.length(); i++) {
            col = col * 26 + column.charAt(i) - 'A' + 1;
        }
        return new CellPoint(Integer.parseInt(row) - 1, col - 1);
    }

    /**
     * evaluates this node
     * 
     * @param table table
     * @param row row of the formula cell
     * @param col col of the formula cell
     * @return the value, or null for a reference to a cell without a number
     * @throws ParserException
     */
    Number evaluate(SpreadsheetTableModel table, int row, int col) throws ParserException {
        if (function != null) {
            if (function.requireParams() && params.isEmpty()) {
                throw new ParserException("#PARAM?");
            }
            return function.evaluate(table, this, row, col);
        }
        if (from != null) {
            return table.getNumber(from.getRow(), from.getCol());
        }
        return number;
    }

    /**
     * gets the numeric values of the parameters, each cell of a range counted; cells without a
     * number are skipped
     * 
     * @param table table
     * @param row row of the formula cell
     * @param col col of the formula cell
     * @return values
     * @throws ParserException
     */
    List<Number> getValues(SpreadsheetTableModel table, int row, int col) throws ParserException {
        List<Number> values = new ArrayList<Number>();
        for (Node param : params) {
            if (param.to == null) {
                values.add(param.evaluate(table, row, col));
                continue;
            }
            int lastRow = Math.min(Math.max(param.from.getRow(), param.to.getRow()), table.getRowCount() - 1);
            int lastCol = Math.min(Math.max(param.from.getCol(), param.to.getCol()), table.getColumnCount() - 1);
            for (int r = Math.min(param.from.getRow(), param.to.getRow()); r <= lastRow; r++) {
                for (int c = Math.min(param.from.getCol(), param.to.getCol()); c <= lastCol; c++) {
                    values.add(table.getNumber(r, c));
                }
            }
        }
        values.removeAll(Collections.singleton(null));
        return values;
    }

    /**
     * gets the parameters of a call
     * 
     * @return parameters
     */
    public List<Node> getParams() {
        return params;
    }

    /**
     * translates a column index to its name: 0 is "A", 25 "Z", 26 "AA"
     * 
     * @param col column index
     * @return column name
     */
    public static String translateColumn(int col) {
        StringBuilder name = new StringBuilder();
        for (int n = col + 1; n > 0; n = (n - 1) / 26) {
            name.insert(0, (char) ('A' + (n - 1) % 26));
        }
        return name.toString();
    }

    /**
     * translates a row index to its name: 0 is "1"
     * 
     * @param row row index
     * @return row name
     */
    public static String translateRow(int row) {
        return String.valueOf(row + 1);
    }
}
