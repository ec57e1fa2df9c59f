/*
 * Starts the program by applying the platform's look and feel, ignoring any failure, and then
 * showing the main window.
 */
package boot;

import javax.swing.UIManager;

import ui.MainDialog;

public class Main {

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		} catch (Exception e) {
		}

		MainDialog md = new MainDialog();
		md.setVisible(true);
	}

}
