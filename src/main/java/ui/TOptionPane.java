/*
 * Subclass of JOptionPane that adds no members, so it behaves just like its parent.
 */
package ui;

import javax.swing.JOptionPane;

public class TOptionPane     extends JOptionPane
{
}
