/*
 * Checks that the connect and cancel buttons close the modal dialog with results 1 and 0.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TMessageDialogTest {
	@Test
	void okAndCancelCloseTheModalDialogWithTheirResult() {
		TMessageDialog dialog = new TMessageDialog();
		assertEquals(1, answer(dialog, dialog.btnconnect));
		assertEquals(0, answer(dialog, dialog.btncancel));
	}

	// Shows the dialog, which blocks until the button is pressed
	static int answer(TMessageDialog dialog, JButton button) {
		// showMessageDialog blocks the caller, so a helper thread waits for the dialog to show and
		// then posts the click to the event thread.
		new Thread(() -> {
			while (!dialog.isShowing())
				Thread.onSpinWait();
			SwingUtilities.invokeLater(button::doClick);
		}).start();
		dialog.showMessageDialog();
		return dialog.clickResult;
	}
}
