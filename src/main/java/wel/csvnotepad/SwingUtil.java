/*
 * Helpers for the window's actions: icons load as PNG resources from icons/16x16/actions relative
 * to this class, and the file chooser returns one chosen file, or null on cancel.
 */
package wel.csvnotepad;

import java.io.File;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

public class SwingUtil {
    public static Icon getIcon(String iconName) {
        URL url = SwingUtil.class.getResource("icons/16x16/actions/" + iconName + ".png");
        return new ImageIcon(url);
    }

    public static File showSelectFileDialog() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int result = fileChooser.showOpenDialog(null);
        if (result == JFileChooser.CANCEL_OPTION)
            return null;
        return fileChooser.getSelectedFile();
    }

}
