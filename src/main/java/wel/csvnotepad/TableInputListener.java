/*
 * Input-method listener whose two callbacks are both empty, so registering it adds no behavior.
 */
package wel.csvnotepad;

import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;

public class TableInputListener implements InputMethodListener {

    @Override
    public void caretPositionChanged(InputMethodEvent event) {

    }

    @Override
    public void inputMethodTextChanged(InputMethodEvent event) {


    }
}
