/*
 * Callback that receives a SpreadsheetSelectionEvent through selectionChanged.
 */
package wel.csvnotepad;

import java.util.EventListener;

public interface SpreadsheetSelectionListener extends EventListener {
    void selectionChanged(SpreadsheetSelectionEvent event);
}
