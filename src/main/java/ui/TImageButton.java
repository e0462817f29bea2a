/*
 * A JButton that shows classpath images for its normal, pressed, rollover and disabled states and
 * takes its preferred size from the normal image. The no-argument constructor removes border,
 * focus ring and fill so that only the icon and the centred text are drawn, and images are then
 * set through the setters. setHoverColor swaps the text colour on mouse enter and exit, and
 * ActionID is an integer tag readers can use to tell buttons apart.
 */
package ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class TImageButton extends JButton {
	private URL u_hover_img_path;
	private URL u_click_img_path;
	private URL u_disab_img_path;
	private URL u_commo_img_path;
	private String s_commo_img_path;

	private ImageIcon i_hover_img = null;
	private ImageIcon i_click_img = null;
	private ImageIcon i_disab_img = null;
	private ImageIcon i_commo_img = null;

	private Color HoverColor = null;
	private Color CommoColor = null;

	/**
	 * Ids accepted by getIconDimension; any other value returns null.
	 */
	static final int ICON_COMMO = 0;
	static final int ICON_HOVER = 1;
	static final int ICON_DISAB = 2;
	static final int ICON_CLICK = 3;

	public int ActionID = 0;
	
	public TImageButton(){
		// Bottom inset of 5 with zero icon-text gap keeps the centred text over the image.
		this.setMargin( new Insets(0,0,5,0));
		this.setIconTextGap(0);
		this.setBorderPainted(false); 
		this.setBorder(null); 
		this.setFocusPainted(false); 
		this.setContentAreaFilled(false);
		this.setOpaque(false); 
		this.setHorizontalTextPosition(SwingConstants.CENTER);
	}

	/**
	 * Parameter order is disabled, pressed, hover, normal; the setters called below resolve each
	 * path again and replace the URLs set here.
	 */
	public TImageButton(String in_u_disab_img_path,
			String in_u_click_img_path, String in_u_hover_img_path,
			String in_u_commo_img_path) {
		u_disab_img_path = this.getClass().getResource(in_u_disab_img_path);
		u_hover_img_path = this.getClass().getResource(in_u_hover_img_path);
		u_click_img_path = this.getClass().getResource(in_u_click_img_path);
		u_commo_img_path = this.getClass().getResource(in_u_commo_img_path);

		this.setBackground(null);

		setButtonImgClick(in_u_click_img_path);
		setButtonImgCommo(in_u_commo_img_path);
		setButtonImgHover(in_u_hover_img_path);
		setButtonImgDisab(in_u_disab_img_path);
		
	}

	public void setButtonImgCommo(String in_s_commo_img_path) {
		u_commo_img_path = this.getClass().getResource(in_s_commo_img_path);
		// Each setter resolves the path relative to this class, so a path without a leading slash
		// is looked up inside the ui package.
		i_commo_img = new ImageIcon(u_commo_img_path);
		this.setIcon(i_commo_img);
		// Only the normal image drives the preferred size; the other state images do not change
		// it.
		setButtonSize();
		System.out.println("prepare button commo image:" + in_s_commo_img_path);
	}

	public void setButtonImgDisab(String in_s_disab_img_path) {
		u_disab_img_path = this.getClass().getResource(in_s_disab_img_path);
		i_disab_img = new ImageIcon(u_disab_img_path);
		this.setDisabledIcon(i_disab_img);
		System.out.println("prepare button disab image:" + in_s_disab_img_path);
	}

	public void setButtonImgClick(String in_s_click_img_path) {
		u_click_img_path = this.getClass().getResource(in_s_click_img_path);
		i_click_img = new ImageIcon(u_click_img_path);
		this.setPressedIcon(i_click_img);
		System.out.println("prepare button click image:" + in_s_click_img_path);
	}

	public void setButtonImgHover(String in_s_hover_img_path) {
		u_hover_img_path = this.getClass().getResource(in_s_hover_img_path);
		i_hover_img = new ImageIcon(u_hover_img_path);
		this.setRolloverIcon(i_hover_img);
		System.out.println("prepare button hover image:" + in_s_hover_img_path);
	}
	
	/**
	 * Returns the pixel size of the image for the given id, or null if the id is unknown or that
	 * image was never set.
	 */
	public Dimension getIconDimension(int ICON_ID) {
		ImageIcon imgico = null;
		switch (ICON_ID) {
		case ICON_COMMO:
			imgico = i_commo_img;
			break;
		case ICON_HOVER:
			imgico = i_hover_img;
			break;
		case ICON_DISAB:
			imgico = i_disab_img;
			break;
		case ICON_CLICK:
			imgico = i_click_img;
			break;
		default:
			return null;
		}
		if (imgico == null)
			return null;
		Image image = imgico.getImage();
		return new Dimension(image.getWidth(null), image.getHeight(null));
	}
	
	public void setButtonSize() {
		// Without a normal image the preferred size is left unchanged.
		if (i_commo_img == null) {
			System.out.println("i_commo_img is null");
			return;
		}
		Image image = i_commo_img.getImage();
		System.out.println("[" + image.getWidth(null) + "][" + image.getHeight(null) + "]");
		this.setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
	}

	/**
	 * Each call adds another listener, but every listener reads the HoverColor and CommoColor
	 * fields, so the latest colours apply to all of them.
	 */
	public void setHoverColor(Color hoverColor, Color commoColor) {
		HoverColor = hoverColor;
		CommoColor = commoColor;
		this.setForeground(CommoColor);
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// The cast holds because this listener is only added to this button.
				TImageButton srcBtn = (TImageButton) e.getSource();
				srcBtn.setForeground(HoverColor);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				TImageButton srcBtn = (TImageButton) e.getSource();
				srcBtn.setForeground(CommoColor);
			}

		});
	}

	public void setActionID(int value) {
		ActionID = value;
	}

	public int getActionID() {
		return ActionID;
	}
}
