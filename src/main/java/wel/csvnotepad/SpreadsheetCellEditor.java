/*
 * Text-field cell editor whose delegate loads a Cell for editing: a formula cell shows '='
 * followed by its formula, any other cell shows its value's text, and null shows an empty field.
 * Editing returns the field's raw text, not a Cell.
 */
package wel.csvnotepad;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

class SpreadsheetCellEditor extends DefaultCellEditor {
    private JTextField textField;

    public SpreadsheetCellEditor(JTextField textField) {
        super(textField);
        this.textField = textField;

        this.delegate = new EditorDelegate() {
            @Override
            public void setValue(Object value) {
                if (value instanceof Cell) {
                    Cell cell = (Cell) value;
                    if (cell.isFormula()) {
                        textField.setText("=" + cell.getFormula());
                    } else
                        textField.setText(cell.getValue().toString());
                } else {
                    textField.setText((value == null) ? "" : value.toString());
                }
            }

            @Override
            public Object getCellEditorValue() {
                return textField.getText();
            }
        };

        // Pressing Enter in the field fires the delegate, which stops editing and commits the
        // text.
        textField.addActionListener(delegate);
    }

    public JTextField getTextField() {
        return textField;
    }
}
