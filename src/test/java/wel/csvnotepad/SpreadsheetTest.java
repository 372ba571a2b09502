/*
 * Builds JSpreadsheet instances from delimited text and checks, through the table model, how lines
 * become padded rows, how getContents writes them back, and how formula cells evaluate or show
 * error codes.
 */
package wel.csvnotepad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The load, save and formula rules of the spreadsheet, through the model as JSpreadsheet builds it.
 */
public class SpreadsheetTest {

    private static String shown(JSpreadsheet sheet, int row, int col) {
        return sheet.getTableModel().getValueAt(row, col).toString();
    }

    @Test
    public void loadSplitsLinesLiterallyAndPadsShortRows() {
        // Four lines give four rows, counting the empty one; the widest row sets three columns,
        // and shorter rows are padded with empty cells.
        JSpreadsheet sheet = new JSpreadsheet("a|b\r\nc\n\nd|e|f\n", '|');
        assertEquals(4, sheet.getTableModel().getRowCount());
        assertEquals(3, sheet.getTableModel().getColumnCount());
        assertEquals("a|b|\nc||\n||\nd|e|f\n", sheet.getContents('|'));
        assertEquals("AA", sheet.getTableModel().getColumnName(26));
        // Empty input still saves as one line break.
        assertEquals("\n", new JSpreadsheet("", ',').getContents(','));
    }

    @Test
    public void formulaReferencesAndErrors() {
        JSpreadsheet sheet = new JSpreadsheet("2;x;=sum( a1 : b1 , z99 , 1 )\n=C1;=A3;=FOO(1)\n=SUM(A1;=PI(1);=SUM();=E()\n", ';');
        SpreadsheetTableModel model = sheet.getTableModel();
        // SUM counts the text cell x and the out-of-range Z99 as zero: 2 + 0 + 0 + 1 = 3.
        assertEquals("3.0", shown(sheet, 0, 2));
        assertEquals("3.0", shown(sheet, 1, 0));
        assertEquals("#NAME?", shown(sheet, 1, 2));
        assertEquals("#PARSE?", shown(sheet, 2, 0));
        assertEquals("#PARSE?", shown(sheet, 1, 1));
        assertEquals("#PARAM?", shown(sheet, 2, 1));
        assertEquals("#PARAM?", shown(sheet, 2, 2));
        assertEquals("2.7182817", shown(sheet, 2, 3));
        model.setValueAt("=C2", 0, 0);
        assertEquals("#NAME?", shown(sheet, 0, 0));
        // A2 reads C1, whose SUM covers A1, so A1's new error spreads to A2.
        assertEquals("#NAME?", shown(sheet, 1, 0));
        model.setValueAt("=A1:B1", 0, 0);
        assertEquals("#PARSE?", shown(sheet, 0, 0));
        model.setValueAt("=SUM(A1)", 0, 0);
        // Here SUM over its own cell yields 0.0 rather than an error.
        assertEquals("0.0", shown(sheet, 0, 0));
    }
}
