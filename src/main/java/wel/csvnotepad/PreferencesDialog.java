package wel.csvnotepad;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the separator of a window's CSV file.
 */
class PreferencesDialog {
    private JTextField separatorField;

    public PreferencesDialog(char separator) {
        separatorField = new JTextField(String.valueOf(separator), 3);
    }

    /**
     * Shows the dialog and returns the JOptionPane option chosen.
     */
    public int show(Component parent, String title) {
        JPanel panel = new JPanel();
        panel.add(new JLabel("Separator:"));
        panel.add(separatorField);
        return JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * Returns the text entered.
     */
    public String getString() {
        return separatorField.getText();
    }
}
