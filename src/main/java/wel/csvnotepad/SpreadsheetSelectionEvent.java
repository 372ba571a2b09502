package wel.csvnotepad;

import java.util.EventObject;

/**
 * Event of a change of the selected cells, as SpreadsheetSelectionListener receives it.
 */
public class SpreadsheetSelectionEvent extends EventObject {
    public SpreadsheetSelectionEvent(Object source) {
        super(source);
    }
}
