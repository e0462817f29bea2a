/*
 * Main window that finds devices on the network and opens services on the one chosen in a combo
 * box. Construction builds the layout and starts a discovery at once; button action IDs then route
 * to handlers. Discovery and IP changes run on worker threads that sleep while replies arrive, and
 * they pass every widget update to the event thread through invokeLater. When the selected device
 * is not Linked, the user confirms, enters a new IP and maybe a password checked against the
 * device's crypt hash. A config message is then sent and discovery repeated, and the service opens
 * on the device that now reports that IP.
 */
package ui;

import device.common.DeviceData;
import device.common.TinyFunction;
import device.discover.ICCSearching;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.NetworkInterface;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.digest.UnixCrypt;
import org.javabuilders.BuildResult;
import org.javabuilders.swing.SwingJavaBuilder;

public class TUI extends TFrame
{
	/**
	 * OnClickButtonTcloud picks one of the first two by firmware prefix; the help button, action
	 * 24, opens the third.
	 */
	final static String cloud_service_url  = "http://www.remote-access.example";
	final static String tnas_cloud_service_url  = "http://www.device-portal.example";
	final static String chelp_service_url  = "http://faq.support-center.example";
	
	/**
	 * Shown as " Ver:2.515" in versioninfo by do_i18n.
	 */
	private String version = "2.515";
	
	private BuildResult result;
	private TFrame frame;
	private TPanel headpanel;
	private JLabel lbltitle;
	private TPanel attrspanel;
	
	private TImageButton btnmin;
	private TImageButton btnclz;
	
	private TImageButton btndiscover;
	private TImageButton btnmanage;
	private TImageButton btnsmb;
	private TImageButton btncloud;
	private TImageButton btnhelp;
	private TImageButton btnwait;
	private TImageButton btnabc;
	
	private TLabel lblmanage;
	private TLabel lblsmb;
	private TLabel lblcloud;
	private TLabel lblhelp;
	private TLabel lblversion;
	private TLabel lblwait;
	private JLabel lblhostname;
	private JLabel lblipv4;
	private JLabel lblmac;
	
	private JComboBox<DeviceData> cmbhost;
	private JTextField txtipv4;
	private JTextField txtmac;
	private JTextField txtworkgroup;
	private JTextField versioninfo;

	/**
	 * Static drag anchor for this frame's header; it is separate from the one in TMessageDialog.
	 */
	static Point pos = new Point();

	/**
	 * Buttons that need a selected device; they start disabled and are enabled together only when
	 * a discovery finds at least one device.
	 */
	private ArrayList<TImageButton> function_btns = new ArrayList<TImageButton>();
	
	/**
	 * Milliseconds: 10 s of waiting for search replies, 5 s after a config message before
	 * searching again.
	 */
	final static int search_wait_time = 10000;
	final static int change_wait_time = 5000;
	/**
	 * Replaced by each discovery result; PrepareDiscover clears it and sets it to null.
	 */
	ArrayList<DeviceData> devices = null;
	TMessageDialog messagedlg = null;
	
	TI18N gb_lang_data = new TI18N("i18n.txt"); 
	
	public TUI()
	{

		// Fills the component fields used below, so it must run before any of them is touched.
		result = SwingJavaBuilder.build(this);
		// Without this mask processWindowEvent would not receive window events, as no
		// WindowListener is registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		
		
		frame.setBackgroundImage(getClass().getResource("/pic/background.jpg"));
		
		frame.setLocation((getToolkit().getScreenSize().width /2  - this.getWidth() / 2),
                (getToolkit().getScreenSize().height  /2 - this.getHeight()/2));
		
		attrspanel.setBackgroundImage("/pic/devicepanel_back.png");
		
		function_btns.add(btnmanage);
		function_btns.add(btnsmb);
		
		cmbhost.setBackground(Color.WHITE);
		
		txtipv4.setOpaque(false);
		txtmac.setOpaque(false);
		lblmanage.setForeground(Color.WHITE);
		lblsmb.setForeground(Color.WHITE);
		lblcloud.setForeground(Color.WHITE);
		lblhelp.setForeground(Color.WHITE);
		
		cmbhost.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btndiscover.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btndiscover.setPreferredSize(new Dimension(30,30));
		
		// Dragging the header panel moves the frame
		headpanel.addMouseListener(new MouseAdapter() {
	      public void mousePressed(MouseEvent e) {
	        pos.x = e.getX();
	        pos.y = e.getY();
	      }
	    });
	    headpanel.addMouseMotionListener(new MouseAdapter() {
	      public void mouseDragged(MouseEvent e) {
	    	  Point p = frame.getLocation();
	    	  frame.setLocation(p.x + e.getX() - pos.x, p.y + e.getY() - pos.y);
	      }
	    });
	    
	    txtipv4.setEditable(false);
	    txtmac.setEditable(false);
	    versioninfo.setEditable(false);
	    
	    for(TImageButton btn:function_btns)
	    	btn.setEnabled(false);
	    
	    setResizable(false);
	    
	    // Changing the selection fires a DESELECTED event for the old item and then a SELECTED
	    // event for the new one, so the fields end up showing the new device.
	    cmbhost.addItemListener(new ItemListener() {    
	        public void itemStateChanged(ItemEvent e) {             
	           DeviceData dd = (DeviceData) e.getItem();        	   
	        	   txtipv4.setText(dd.IPV4); 
	    			   txtmac.setText(dd.MAC);
	        }      
	    });
	    
	    // The dialog's background is scaled to the dialog's size as it is at this moment.
	    messagedlg = new TMessageDialog();
	    messagedlg.setBackgroundImage(getClass().getResource("/pic/dialog.png"));
	    
	    do_i18n();
	    
	    // A null source is passed, because the discovery handler does not use it.
	    OnClickButtonDiscover(null);
	}
	
    @Override   
    protected void processWindowEvent(WindowEvent we) {        
        if (we.getID() == WindowEvent.WINDOW_CLOSING) { 
        	cancel();
        	// Closing the window ends the whole JVM, not just this frame.
        	System.exit(0);
        } else{
            super.processWindowEvent(we);
         }
    }
    
    private void cancel()
    {
    	this.setVisible(false);
    }
	
	private void open_method(JButton source)
	{
		TImageButton tib = (TImageButton)source;
		
		System.out.println("debug:click "+tib.ActionID);
		// IDs 6, 21, 22, 23 and 24 map to discover, file manager, managing, cloud and help; 10
		// minimizes, 11 exits, and any other ID is ignored.
		switch(tib.getActionID())
		{
			case 6:
				OnClickButtonDiscover(source);
				break;
			case 22:
				OnClickButtonManaging(source);
				break;
			case 23:
				OnClickButtonTcloud(source);
				break;
			case 24:
				OnClickButtonOpenUrl(chelp_service_url);
				break;
			case 21:
				OnClickButtonFileManager(source);
				break;
			case 10:
				frame.setExtendedState(JFrame.ICONIFIED);
				break;
			case 11:
				System.exit(0);
				break;
			default:
				break;
		}		
	}
	
	public void do_i18n()
	{		
		// Each key is looked up in the table loaded from i18n.txt.
		lblipv4.setText(gb_lang_data.translation("STRING_IP"));
		lblhostname.setText(gb_lang_data.translation("STRING_HOSTNAME"));
		lblmac.setText(gb_lang_data.translation("STRING_MAC"));
		
		lblmanage.setText(gb_lang_data.translation("STRING_SMB_SERVICE"));
		lblsmb.setText(gb_lang_data.translation("STRING_LAN"));
		lblcloud.setText(gb_lang_data.translation("STRING_WEBDAV_ADDRESS"));
		lblhelp.setText(gb_lang_data.translation("STRING_HELP"));
		
		versioninfo.setOpaque(false);
		versioninfo.setFont(new Font("微软雅黑",Font.PLAIN,13));
		versioninfo.setText(" Ver:"+version);
		versioninfo.setForeground(Color.white);		
	}
		
	public void functionButtonEnable(final boolean ActiveButton)
	{		
		// Posted to the event thread so worker threads can call it; ActiveButton is final so the
		// Runnable can capture it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				for(TImageButton btn:function_btns)
		    	btn.setEnabled(ActiveButton);
			}
		});	
	}
	
	public void OnClickButtonOpenUrl(String url)
	{
		TinyFunction.openurl(url);
	}

	public void OnClickButtonFileManager(JButton source)
	{
		// Null when the combo is empty, for example while a discovery is running.
		final DeviceData dd = (DeviceData)cmbhost.getSelectedItem();
	    if (dd == null)
	    	return;
	    
	    // An unlinked device goes through the IP change flow, which opens the service itself once
	    // the device answers at its new address.
	    if(!dd.Linked)
	    	ChangeIpProcess(source,dd,"smb");
	    else
	    	dd.OpenService("smb");
	}
	
	public void OnClickButtonDiscover(JButton source)
	{
		// Runs on the caller's thread, so the combo is cleared and the buttons are disabled before
		// the worker starts.
		PrepareDiscover();
		final ICCSearching dm = new ICCSearching(); 
		
		// A separate thread because DiscoverProcess sleeps for 10 seconds; on the event thread
		// this would freeze the window.
		Thread t = new Thread(new Runnable() 
		{	
		public void run() 
			{
			DiscoverProcess(dm);
			}
	     });
	    t.start();
	}
	
	public void OnClickButtonManaging(JButton source)
	{
		final DeviceData dd = (DeviceData)cmbhost.getSelectedItem();
	    if (dd == null)
	    	return;
	    
	    if(!dd.Linked)
	    	ChangeIpProcess(source,dd,"sys");
	    else
	    	dd.OpenService("sys");
	}
	
	public void OnClickButtonTcloud(JButton source)
	{
		
		final DeviceData dd = (DeviceData)cmbhost.getSelectedItem();
	    if (dd == null)
	    	return;
	    
	    // Needs FIRMWARE to have at least four characters; a TOS3 prefix selects the second URL.
	    String test=dd.FIRMWARE.substring(0, 4);
	    if(test.equals("TOS3"))
	    	OnClickButtonOpenUrl(tnas_cloud_service_url);
	    else
	    	OnClickButtonOpenUrl(cloud_service_url);
	}
	
	private void PrepareDiscover()
	{
		functionButtonEnable(false);
		btndiscover.setEnabled(false);

	    cmbhost.removeAllItems();
	    txtipv4.setText("");
	    txtmac.setText("");
	    
	    if(devices!= null)
	    {
	    	devices.clear();
	    	devices = null;
	    }
	}
	
	public void DiscoverProcess(ICCSearching dm)
	{
		// Sends the search message, waits search_wait_time for replies, then collects what
		// arrived.
		dm.PostSearchMessage();
		
		try {
			Thread.sleep(search_wait_time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		devices = dm.GetDeviceData();
		for(final DeviceData cd: devices)
	    {
			// Runnables run in the order posted, and the first item added to an empty combo
			// becomes selected, so the runnable below sees a non-null selection.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					cmbhost.addItem(cd);
				}
			});
	    }
		
		if (devices.size() != 0)
	    {
	        functionButtonEnable(true);

	        SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					DeviceData dd = (DeviceData)cmbhost.getSelectedItem();
			        txtipv4.setText(dd.IPV4);
			        txtmac.setText(dd.MAC);
				}
			});
	    }
	    else
	    {
	    	// The returned choice is not used.
	    	SwingUtilities.invokeLater(() -> showNoDeviceDialog());
	    }
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// Posted in both cases, so the discover button comes back whether or not devices
				// were found.
				btndiscover.setEnabled(true);
			}
		});
		
		dm.Destroy();
	}
	
	private void ChangeIpProcess(JButton source,final DeviceData dd, final String service)
	{
		// Runs on the event thread from a button handler, so the confirm and input dialogs block
		// until the user answers.
		int is_change_ip = confirmChangeIp();
		if(is_change_ip != JOptionPane.YES_OPTION)
			return;
		
		String user_set_ip = showChangeIpDialog(dd);
		if (user_set_ip == null)
	        return;
		
	    // Asks again until TinyFunction.IPOK accepts the text; cancelling, or a failed password
	    // check, returns null and ends the flow.
	    while (true)
	    {
	        if (TinyFunction.IPOK(user_set_ip))
	            break;
	        user_set_ip = showChangeIpDialog(dd);
	        
	        if (user_set_ip == null)
	            return;
	    }
	    
	    final String used_ip = user_set_ip;
	    
	    // Clears the combo and disables the buttons while the device is reconfigured.
	    PrepareDiscover();
	    
		new Thread(new Runnable() {
			public void run()
			{
				final ICCSearching dm = new ICCSearching(); 
				dm.PostConfigMessage(used_ip, dd);
				
				try {
					Thread.sleep(change_wait_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Reuses dm, so a full search and its 10 second wait follow the 5 second config
				// wait, about 15 seconds in all.
				DiscoverProcess(dm);			
	            // Opens the service only on a device whose IPV4 equals the new address; if none
	            // matches, nothing opens.
	            for (DeviceData ndd : dm.GetDeviceData())
	            {
	            	System.out.println("uuuu:"+ndd.IPV4);
	            	if(ndd.IPV4.equals(used_ip)){
	            		ndd.OpenService(service);	
	            		SwingUtilities.invokeLater(() -> cmbhost.setSelectedItem(ndd));
	            		break;
	            	}
	            }		    
			}
		}).start();
	}
	
	private String showChangeIpDialog(DeviceData dd)
	{
	    String pcip = dd.IFCIPV4;
	    String PWD = dd.PWD;
	    
	    // Prefills the field with an address found by TinyFunction.GetUnusedIPAddress on the PC
	    // interface that holds IFCIPV4.
	    NetworkInterface nic = TinyFunction.GetInterfaceByIPv4(pcip);
	    String unused_ip = TinyFunction.GetUnusedIPAddress(nic);

	    JTextField text = new JTextField(unused_ip);
	    JPasswordField pass = new JPasswordField();
	    int option = -1;
	    pass.setEchoChar('*');
	    String newIp = null;
	    
	    Object[] options = {gb_lang_data.translation("STRING_OK"),gb_lang_data.translation("STRING_CANCEL")};
	    Object[] message;
    	
	    // The password field is added only when the device reports a PWD hash.
	    if (PWD == null)
	    	message = new Object[] { gb_lang_data.translation("STRING_INPUT_NEW_IP"), text};
	    else
		    message = new Object[] { gb_lang_data.translation("STRING_INPUT_NEW_IP"), text,
		    		gb_lang_data.translation("STRING_PASSWORD"), pass };
	    
	    option = JOptionPane.showOptionDialog(this, message, gb_lang_data.translation("STRING_CHANGE_IP"),JOptionPane.YES_NO_OPTION,  JOptionPane.WARNING_MESSAGE,null, options, options[0]);

    	// The text is read before the option check; a cancelled dialog still returns null.
    	newIp = text.getText().trim();
	    
	    if (option != JOptionPane.YES_OPTION)
	        return null;
	    
	    if (PWD != null)
	    {
	        String password = pass.getText().trim();
	        String content = gb_lang_data.translation("STRING_SYSTEM_PASS_NOTE");
	        
	        // The first three characters of the password serve as the crypt salt
	        if (password.length() >= 3)
	        {
	            // Example: for "abc123" the salt is "abc", and the crypt result must equal PWD
	            // exactly; passwords shorter than three characters skip the check and fail.
	            String salt = password.substring(0, 3);
	            String encrypt = UnixCrypt.crypt(password.getBytes(), salt);
	            if (encrypt.equals(PWD))
	                return newIp;
	        }
	        
	        showErrorMessage(content); 
	        return null;
	    }
	    return newIp;
	}
	
	private int confirmChangeIp()
	{
	    String content = gb_lang_data.translation("STRING_NETWORK_DIFF");
	    String Title = gb_lang_data.translation("STRING_CHANGE_IP_NAS");
	    return JOptionPane.showConfirmDialog(this, content, Title, JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
	}
	
	private void showErrorMessage(String content)
	{
	    String title = gb_lang_data.translation("STRING_SYSTEM_TIPS");
	    JOptionPane.showMessageDialog(this, content, title, JOptionPane.ERROR_MESSAGE);
	}
	
	private int askAutoChangeIp()
    {
        Object[] options = {gb_lang_data.translation("STRING_YES_AUTO"),gb_lang_data.translation("STRING_NO_MANUAL")};
        // Returns 0 for the automatic choice, 1 for manual, or JOptionPane.CLOSED_OPTION if the
        // dialog is closed.
        return JOptionPane.showOptionDialog(null, 
        									gb_lang_data.translation("STRING_CHANGE_IP_NAS"), 
        									gb_lang_data.translation("STRING_CHANGE_IP"), 
        									JOptionPane.DEFAULT_OPTION, 
        									JOptionPane.WARNING_MESSAGE,
        									null, 
        									options, 
        									options[0]);
    }
	
	private int showNoDeviceDialog()
	{
	    // The five translated lines are joined with CRLF; the Yes/No result is returned to the
	    // caller.
	    return JOptionPane.showConfirmDialog(this, 		gb_lang_data.translation("STRING_NO_DEVICE_1")+"\r\n"+
														gb_lang_data.translation("STRING_NO_DEVICE_2")+"\r\n"+
												        gb_lang_data.translation("STRING_NO_DEVICE_3")+"\r\n"+
												        gb_lang_data.translation("STRING_NO_DEVICE_4")+"\r\n"+
												        gb_lang_data.translation("STRING_NO_DEVICE_5")+"\r\n", 
												        gb_lang_data.translation("STRING_NO_DEVICE_TITLE"), 
												        JOptionPane.YES_NO_OPTION, 
												        JOptionPane.ERROR_MESSAGE);
	}
}
