/*
 * JTextField that never holds a border, because every setBorder call is dropped.
 */
package ui;

import javax.swing.JTextField;
import javax.swing.border.Border;

public class TTextField     extends JTextField
{

	// Borders are ignored
	@Override
	public void setBorder(Border border) {
		
	}
	

}
