/*
 * Builds a modal message dialog from a declarative layout, then sets up header dragging, centering
 * and word wrapping. Dragging saves the press point in the shared static pos and moves the window
 * by the pointer's offset from it. Callers show the dialog with showMessageDialog, which blocks
 * because the dialog is modal, and read clickResult afterwards: the OK handler sets 1 and the
 * cancel handler sets 0. setBackgroundImage lays a picture under all content, scaled to the
 * dialog's size at the time of the call.
 */
package ui;

import device.common.TinyFunction;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.javabuilders.BuildResult;
import org.javabuilders.swing.SwingJavaBuilder;

public class TMessageDialog extends JDialog
{
	JLabel imageLabel = new JLabel();

	private BuildResult result;
	public JLabel lbltitle;
	public JTextArea txtmessage;
	public JButton btnconnect;
	public JButton btncancel;
	private JPanel headpanel;
	
	public int clickResult = 0;
	
    /**
     * Static, so every TMessageDialog instance shares one drag anchor.
     */
    static Point pos = new Point();
	
	private String osName = System.getProperty("os.name");
	
	private void open_method(JButton source)
	{

	}
	
	public TMessageDialog()
	{

		// Fills headpanel, txtmessage and the other component fields, which the lines below
		// dereference, so this call must come first.
		result = SwingJavaBuilder.build(this);

        JPanel ContentPane = (JPanel) getContentPane();
        ContentPane.setOpaque(false);
        ContentPane.setBorder(
        	    BorderFactory.createEmptyBorder(0,0,0,0)
        	);
        ContentPane.setLayout(new BorderLayout());
        
        // Dragging the header panel moves the dialog
        headpanel.addMouseListener(new MouseAdapter() {
	      public void mousePressed(MouseEvent e) {
	        pos.x = e.getX();
	        pos.y = e.getY();
	      }
	    });
	    headpanel.addMouseMotionListener(new MouseAdapter() {
	      public void mouseDragged(MouseEvent e) {
	        Point p = getLocation();
	        // Example: pressed at (20, 10), a drag event at (25, 12) moves the dialog 5 pixels
	        // right and 2 down.
	        setLocation(p.x + e.getX() - pos.x, p.y + e.getY() - pos.y);
	      }
	    }); 
	    
        // Centers the dialog horizontally and puts it 100 pixels above the vertical center; on a
        // 1920x1080 screen a 400x200 dialog lands at (760, 340).
        setLocation((getToolkit().getScreenSize().width /2  - this.getWidth() / 2),
                (getToolkit().getScreenSize().height  /2 - this.getHeight()/2 - 100));
        
		setResizable(false);
		setModal(true);
		
		txtmessage.setLineWrap(true);
		txtmessage.setWrapStyleWord(true);
	}

	public void setVisible(boolean b)
	{
        super.setVisible(b);
    }
	
    private void openService(String url)
    {
    	System.out.println(url);
    	TinyFunction.explore("ftp://"+url+"/"); 
    }
    
    public void showMessageDialog()
    {
    	this.setVisible(true);
    }
    
    private void onButtonOk(JButton button)
    {
    	this.setVisible(false);
    	clickResult = 1;
    }

    private void onButtonCancel(JButton button)
    {
    	this.setVisible(false);
    	clickResult = 0;
    }
    
    public void setBackgroundImage(URL url)
    {
		ImageIcon src_image = new ImageIcon(url);

        // The image is scaled to the dialog's current width and height, so a later resize leaves
        // it at the old size.
        BufferedImage buffer_image = TinyFunction.createResizedCopy(src_image.getImage(), this.getWidth(), this.getHeight(), true);
        ImageIcon image = new ImageIcon(buffer_image);
        imageLabel.setIcon(image);
        // Layer Integer.MIN_VALUE puts the label below every other layered-pane layer, and the
        // content pane was made non-opaque so the picture shows through it.
        getLayeredPane().add(imageLabel, Integer.valueOf(Integer.MIN_VALUE));
        imageLabel.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
    }
    
    @Override
    public void paintComponents(Graphics g){
        super.paintComponents(g);
        // Drawing on a copy that is then disposed leaves the caller's hints and color unchanged;
        // the ellipse is filled after the children, so it paints over them inside its bounds.
        Graphics2D g2d = (Graphics2D) g.create();
        RenderingHints hints = new RenderingHints(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHints(hints);
        g2d.setColor(this.getBackground());
        g2d.fill(new Ellipse2D.Float(0, 0, this.getWidth(), this.getHeight()));
        g2d.dispose();
    }
}
