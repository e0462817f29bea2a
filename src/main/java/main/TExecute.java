/*
 * Starts the application: it registers the custom Swing components with SwingJavaBuilder under the
 * type names its builder files use, then on the event thread loads the TUI resource bundle,
 * applies the system look and feel, shows the TUI window and starts the update check on a separate
 * thread.
 */
package main;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import lib.update.TerraMasterUpdate;

import org.javabuilders.swing.SwingJavaBuilder;

import ui.TFrame;
import ui.TImageButton;
import ui.TLabel;
import ui.TPanel;
import ui.TTextArea;
import ui.TTextField;
import ui.TUI;

public class TExecute {
	private String version = "2.515";

	public static void main(String[] args) {
		// Registrations must happen before any builder file is parsed so that these type names
		// resolve.
		SwingJavaBuilder.getConfig().addType("TImageButton", TImageButton.class);
		SwingJavaBuilder.getConfig().addType("TLabel", TLabel.class);
		SwingJavaBuilder.getConfig().addType("TPanel", TPanel.class);
		SwingJavaBuilder.getConfig().addType("TFrame", TFrame.class);
		SwingJavaBuilder.getConfig().addType("TTextField", TTextField.class);
		SwingJavaBuilder.getConfig().addType("TTextArea", TTextArea.class);
		// The name TMessageDialog is mapped to the TImageButton class.
		SwingJavaBuilder.getConfig().addType("TMessageDialog", TImageButton.class);
		System.out.println(System.getProperty("user.dir"));
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {		
				SwingJavaBuilder.getConfig().addResourceBundle("TUI");
				try {
					UIManager.setLookAndFeel(UIManager
							.getSystemLookAndFeelClassName());
					TUI tui = new TUI();
					tui.setVisible(true);
					/*   Thread here for update check  */
					TerraMasterUpdate TMU = new TerraMasterUpdate();
					// The update check runs off the event thread so that its network reads do not
					// block the window that was just shown.
					Thread UpdateThread = new Thread(TMU);
					UpdateThread.start();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
