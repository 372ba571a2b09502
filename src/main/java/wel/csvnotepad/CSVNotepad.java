/*
 * Runs a Swing desktop app: it fills the screen with a frame whose desktop pane holds one internal
 * InnerFrame window per opened file, driven by File and Help menu actions. Open goes through
 * openFile, which builds and shows the window and records it in innerFrames under its File, so
 * reopening the same file replaces the old window. Quit walks every internal frame and asks for
 * confirmation if a visible one reports unsaved changes.
 */
package wel.csvnotepad;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Main program class for CSVNotepad.
 * Draws JFrame and top menu for this application.
 */
public class CSVNotepad {
	// name of this application
	public static String APP_NAME = "CSVNotepad - a usable CSV editor";
	
	private JPanel topPanel;
	private JFrame frame;
	private JDesktopPane desktop;
	
	/**
	 * Keyed by File, whose equality compares pathnames; only OpenAction reads it, to find an
	 * existing window for the same file.
	 */
	private HashMap<File, InnerFrame> innerFrames = new HashMap<File, InnerFrame>();
	
	/**
	 * main program for CSVNotepad
	 * 
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		new CSVNotepad();
	}
	
	/**
	 * constructor: main window for this application
	 */
	public CSVNotepad() {
		try {
			// Failure to load the platform look and feel is ignored, leaving Swing's default in
			// place.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// keep the default look and feel
		}
		frame = new JFrame(APP_NAME);
		// Closing the main window exits directly, without the unsaved-changes prompt that
		// QuitAction shows.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The frame is sized to the whole screen rather than packed to its contents.
		frame.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		
		topPanel = new JPanel(new BorderLayout(0, 0));
		// The top panel sits in the north slot, so the desktop in the centre takes all remaining
		// space.
		frame.getContentPane().add(topPanel, BorderLayout.NORTH);
		
		desktop = new JDesktopPane();
		frame.getContentPane().add(desktop, BorderLayout.CENTER);		
		buildMenu();
		frame.setVisible(true);
	}
	
	/**
	 * assemble top menu
	 */
	private void buildMenu() {
		JMenuBar bar = new JMenuBar();
		frame.setJMenuBar(bar);
		
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');		
		fileMenu.add(new OpenAction());
		fileMenu.addSeparator();
		fileMenu.add(new QuitAction());
		bar.add(fileMenu);
		
		JMenu aboutMenu = new JMenu("Help");
		aboutMenu.setMnemonic('H');
		aboutMenu.add(new AboutAction());
		bar.add(aboutMenu);
	}
	
	/**
	 * opens file in a new internal frame
	 * 
	 * @param file file to be loaded in a new internal frame
	 */
	public void openFile(File file) {		
		try {
			// The InnerFrame constructor may throw IOException; in that case nothing is added to
			// the desktop or the map and only the error dialog is shown.
			InnerFrame innerFrame = new InnerFrame(file.getAbsolutePath());			
			innerFrame.setSize(500, 400);
			desktop.add(innerFrame);
			// Selecting and raising the new window makes it the active one.
			desktop.setSelectedFrame(innerFrame);
			innerFrame.toFront();
			// put replaces any earlier entry for the same File.
			innerFrames.put(file, innerFrame);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(frame, "Error opening file: " + ex.getMessage(), 
					"Error", JOptionPane.ERROR_MESSAGE);			
		}		
	}
	
	/**
	 * saves select file in desktop
	 */
	private void saveSelectedFile() {
		InnerFrame innerFrame = (InnerFrame) desktop.getSelectedFrame();		
		try {
			if (innerFrame != null) {
				innerFrame.save();
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(frame, "Error opening file: " + innerFrame.getFileName(), 
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * saves file as
	 * 
	 * @param newFile new file to save content to
	 */
	private void saveAsSelectedFile(File newFile) {
		InnerFrame innerFrame = (InnerFrame) desktop.getSelectedFrame();
		try {
			innerFrame.saveAs(newFile.getAbsolutePath());
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(frame, "Error opening file: " + newFile.getAbsolutePath(), 
					"Error", JOptionPane.ERROR_MESSAGE);			
		}
	}
	
	/**
	 * action to open a file
	 */
	class OpenAction extends AbstractAction {		
		/**
		 * constructor
		 */
		public OpenAction() {
			putValue(Action.NAME, "Open");
			putValue(Action.SMALL_ICON, SwingUtil.getIcon("document-open"));
			// The platform's menu shortcut modifier is used, so the same binding works with Ctrl
			// or Command depending on the system.
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			putValue(Action.SHORT_DESCRIPTION, "Open file in a new window");			
		}
		
		/**
		 * action
		 * 
		 * @param e event
		 */
		public void actionPerformed(ActionEvent e) {
			File file = SwingUtil.showSelectFileDialog();			
			if (file != null) {
				if (innerFrames.containsKey(file)) {
					InnerFrame innerFrame = innerFrames.get(file);
					try {
						// Closing may be vetoed; either way the map entry is removed and a fresh
						// window is opened, so a vetoed close leaves two windows for one file.
						innerFrame.setClosed(true);
					} catch (PropertyVetoException ex) {
						JOptionPane.showMessageDialog(frame, "Si fu!", "Error", JOptionPane.ERROR_MESSAGE);
					}	
					innerFrames.remove(file);
				}
				openFile(file);
			}
		}		
	}
	
	/**
	 * action to exit from the application
	 */
	class QuitAction extends AbstractAction {
		/**
		 * constructor
		 */
		public QuitAction() {
			putValue(Action.NAME, "Quit");
			putValue(Action.SMALL_ICON, SwingUtil.getIcon("system-log-out"));
			putValue(Action.ACCELERATOR_KEY, 
					KeyStroke.getKeyStroke(KeyEvent.VK_Q, 
							Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			putValue(Action.SHORT_DESCRIPTION, "Quit CSVNotepad");			
		}
		
		/**
		 * action
		 * 
		 * @param e event
		 */
		public void actionPerformed(ActionEvent e) {
			Object[] o = desktop.getAllFrames();
			// With no internal frames open, the loop is skipped and the application exits at once.
			if (o != null && o.length > 0) {
				for (int i = 0; i < o.length; i++) {
					// The cast relies on every frame in the desktop being an InnerFrame, as added
					// by openFile.
					InnerFrame innerFrame = (InnerFrame) o[i];
					if (innerFrame.isVisible() && innerFrame.hasChanged()) {
						// One prompt settles the whole quit: OK exits immediately without checking
						// later frames, Cancel aborts. With three windows where only the second is
						// changed, exactly one prompt appears.
						int result = JOptionPane.showConfirmDialog(frame, 
							"There are unsaved changes, do you want to proceed?",
							"Warning", JOptionPane.OK_CANCEL_OPTION);
						if (result == JOptionPane.OK_OPTION) {
							System.exit(0);
						} else {
							return;
						}
					}
				}
			}			
			System.exit(0);
		}		
	}
	
	/**
	 * about action
	 */
	class AboutAction extends AbstractAction {
		/**
		 * constructor
		 */
		public AboutAction() {
			putValue(Action.NAME, "About ...");
		}
		
		/**
		 * action
		 * 
		 * @param e event
		 */
		public void actionPerformed(ActionEvent e) {			
			JOptionPane.showMessageDialog(frame, "CSVNotepad, 2008\n\n" +
					"by Sam Example <sam@mail.example>", "About ...", JOptionPane.INFORMATION_MESSAGE);			
		}		
	}	
}
