/*
 * A label drawn in grey by default; once setMouseEvent("true") registers it as its own mouse
 * listener, entering turns the text to the hover colour (red unless changed) with a hand cursor,
 * and exiting restores grey and the default cursor. setIcon(String) loads the icon from the
 * classpath relative to this class.
 */
package ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class TLabel extends JLabel implements MouseListener{
	private Color default_color = new Color(150, 150, 150);
	private Color defined_color = Color.RED;

	private Image bImage = null;
	private Image fImage = null;
	private Graphics bGraphics = null;
	
	public TLabel(){
		this.setForeground(default_color);
		this.setDoubleBuffered(true); 
	}

	public void setHoverColor(Color color) {
		defined_color = color;
	}

	/**
	 * Any value other than "true", ignoring case, removes the listener.
	 */
	public void setMouseEvent(String value) {
		if (value.equalsIgnoreCase("true"))
			this.addMouseListener(this);
		else
			this.removeMouseListener(this);
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		this.setForeground(defined_color);
		this.setCursor(new Cursor(Cursor.HAND_CURSOR)); 
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		// Exit always restores the grey default, not any colour set with setForeground elsewhere.
		this.setForeground(default_color);
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
	}

	@Override
	public void mousePressed(MouseEvent arg0) {}
	@Override
	public void mouseReleased(MouseEvent arg0) {}
	
	/**
	 * A path without a leading slash is resolved inside the ui package.
	 */
	public void setIcon(String iconPath){
		URL iconUrl = this.getClass().getResource(iconPath);
		ImageIcon imgIco = new ImageIcon(iconUrl);
		this.setIcon(imgIco);
	}
}
