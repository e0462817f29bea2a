/*
 * Panel that stretches a resource image over its whole area as background.
 */
package ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class TPanel extends JPanel
{
	private Image background = null;

	// The resource picture is painted behind the panel's children
	public void setBackgroundImage(String path)
	{
		background = new ImageIcon(getClass().getResource(path)).getImage();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// The image is drawn after the panel's own fill and before its children paint, so the
		// children stay on top.
		if (background != null)
			g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
	}
}
