/*
 * Undecorated frame that can lay a picture, scaled to its current size, beneath its content.
 */
package ui;

import device.common.TinyFunction;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TFrame extends JFrame
{
	JLabel imageLabel = new JLabel();

	public TFrame()
	{
		setUndecorated(true);
	}

	// The picture lies under the content, at the frame's size
	public void setBackgroundImage(URL url)
	{
		ImageIcon src_image = new ImageIcon(url);

		// The picture is scaled to the frame's size at call time, so the size must be set first; a
		// later resize does not rescale it.
		ImageIcon image = new ImageIcon(TinyFunction.createResizedCopy(src_image.getImage(), this.getWidth(), this.getHeight(), true));
		imageLabel.setIcon(image);
		((JPanel) getContentPane()).setOpaque(false);
		// The lowest layer puts the label under the content pane, which was made non-opaque so the
		// label shows through.
		getLayeredPane().add(imageLabel, Integer.valueOf(Integer.MIN_VALUE));
		imageLabel.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
	}
}
