/*
 * JTextArea that never holds a border, because every setBorder call is dropped.
 */
package ui;

import javax.swing.JTextArea;
import javax.swing.border.Border;

public class TTextArea     extends JTextArea
{

	// Borders are ignored
	@Override
	public void setBorder(Border border) {
		
	}
		

}
