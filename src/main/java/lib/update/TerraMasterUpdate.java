/*
 * Checks an update service for a newer package, asks the user whether to install it, downloads it
 * as a zip with a progress window, unpacks it, starts the first .exe found on Windows and then
 * ends the process. Control runs run, then DoUpdate, then GetUpdate, which calls HasUpdate for the
 * download path and UnZIP after the download. percent, pkglens and rcvlens stay at -1 while no
 * download is running, count up during one, and are exposed by the getters. StopUpdate sets a flag
 * that the download loop checks after each chunk it reads.
 */
package lib.update;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import ui.TI18N;

public class TerraMasterUpdate implements Runnable
{
	/**
	 * GetUpdate shows characters 7 to 12 of this string, so it needs at least 13 characters; for
	 * "Tcloud_V2.515" that gives "V2.515".
	 */
	private String version = "Tcloud_V2.515";	// default version
	/**
	 * Filled from the "version" field of the server reply and shown with the same substring(7, 13)
	 * as version.
	 */
	private String new_version;
	private String update_cgi = "http://updates.example/update/index.php";
	
	/**
	 * -1 means no download is running; GetUpdate sets these to 0 when a download starts and back
	 * to -1 once it has finished.
	 */
	private long percent = -1;
	private long pkglens = -1;
	private long rcvlens = -1;
	
	private boolean UpdateHandle = false;
	/**
	 * Checked once per chunk in the download loop, which then closes both streams and returns -1.
	 */
	private boolean StopFlag = false;
	
	/**
	 * Gives the dialog and window texts; the table is read from the "i18n.txt" resource when this
	 * object is constructed.
	 */
	TI18N gb_lang_data = new TI18N("i18n.txt");
	
	public TerraMasterUpdate()
	{
		
	}
	
	public TerraMasterUpdate(String vs, String update_cgi){
		version = vs;
		this.update_cgi = update_cgi;
	}
	
	/**
	 * Returns the package URL from the reply's "path" field and stores its "version" field in
	 * new_version; returns null on a malformed URL, unparsable JSON or an I/O error.
	 */
	public String HasUpdate()
	{
		String result = "";
		URL url = null;
		String usb;
		// Any OS name not starting with Windows or windows is reported to the server as "mac".
		String osType = System.getProperty("os.name");
		if (osType.startsWith("Windows") || osType.startsWith("windows"))
			usb = "windows";
		else
			usb = "mac";
		
		String lang = "en-us";
		try { 
			String request_url = update_cgi + "?" + "version=" + version + "&usb=" + usb + "&lang=" + lang;
			url = new URL(request_url); 
		} catch (MalformedURLException e) { 
			e.printStackTrace(); 
			return null; 
		}
		
		try { 
			URLConnection uconn = url.openConnection();
			InputStream is = uconn.getInputStream(); 
			BufferedReader read = null;
			uconn.connect(); 
			read = new BufferedReader(new InputStreamReader(uconn.getInputStream(), "UTF-8"));
			String line;
			while ((line = read.readLine()) != null)    
			{    
				// Lines are joined with no separator, so the reply loses its line breaks before
				// parsing.
				result += line;  
			}
			is.close();
			String JsonStr = result;
			// strip the surrounding parentheses of a JSONP-style reply
			if (JsonStr.startsWith("("))
				JsonStr = JsonStr.substring(1, JsonStr.length()-1);
			System.out.println("bufr:" + JsonStr);
			JSONObject JSO = null;
			try {
				JSO = new JSONObject(JsonStr);
			}  catch (JSONException e) { 
				e.printStackTrace(); 
				return null; 
			}
			String FileUrl = JSO.getString("path");
			new_version = JSO.getString("version");
			return FileUrl;
		} catch (IOException e) { 
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Extracts every non-directory entry into desDir, creating parent folders and copying byte by
	 * byte; an entry that resolves outside desDir raises an IOException that stops the extraction,
	 * and files written before it are left in place.
	 */
	private void UnZIP(String sourceFileName, String desDir) {
		try {
			ZipInputStream Zin = new ZipInputStream(new FileInputStream(sourceFileName));
			BufferedInputStream Bin = new BufferedInputStream(Zin);
			String Parent = desDir;
			File Fout = null;
			try {
		        	ZipEntry entry;
		        	while ((entry = Zin.getNextEntry()) != null) {
		        		if (entry.isDirectory())
		        			continue;
		        		Fout = new File(Parent, entry.getName());
		        		// For example, an entry named "../x.exe" resolves to the parent of desDir
		        		// and is rejected.
		        		if (!Fout.getCanonicalFile().toPath().startsWith(new File(Parent).getCanonicalFile().toPath())) {
		        			throw new IOException("Entry is outside of the target dir: " + entry.getName());
		        		}
		        		if (!Fout.exists()) {
		        			(new File(Fout.getParent())).mkdirs();
		        		}
		        		FileOutputStream out = new FileOutputStream(Fout);
		        		BufferedOutputStream Bout = new BufferedOutputStream(out);
		        		int value;
		        		// Bin reports -1 at the end of the current entry because the
		        		// ZipInputStream beneath it does, so each pass copies exactly one entry.
		        		while ((value = Bin.read())!=-1) {
		        			Bout.write(value);
		        		}
		        		Bout.close();
		        		out.close();
		        		System.out.println(Fout + "\n解压成功");
		        	}
		        	Bin.close();
		        	Zin.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns -1 if there is no update, the user declines, the URL is malformed, the download is
	 * stopped or an I/O error occurs; on success it calls System.exit, so the process ends before
	 * the return.
	 */
	private int GetUpdate()
	{
		String update_file = "";
		String FileUrl = HasUpdate();
		if (FileUrl == null)
			return -1;
		
		// With version "Tcloud_V2.515" the dialog shows "V2.515" as the current version;
		// new_version goes through the same slice.
		int choice = JOptionPane.showConfirmDialog(null, gb_lang_data.translation("STRING_CUR_UPDATE") + version.substring(7, 7+6) + "\n" +
		gb_lang_data.translation("STRING_NEW_VERSION") + new_version.substring(7, 7+6) + "\n" + 
		gb_lang_data.translation("STRING_IS_UPDATE"), gb_lang_data.translation("STRING_NEW_VERSION"),JOptionPane.YES_NO_OPTION);
		
		if (choice == JOptionPane.YES_OPTION) {
			System.out.println("downloading......");
		} else {
			return -1;
		} 
		
		URL url = null;
		try { 
			url = new URL(FileUrl); 
		} catch (MalformedURLException e) { 
			e.printStackTrace(); 
			return -1;
		}
		
		try { 
			URLConnection uconn = url.openConnection();
			InputStream is = uconn.getInputStream();
			String full_name,unzip_path;
			
			String osType = System.getProperty("os.name");
			// On Windows the zip goes into the temp directory and is unpacked into a
			// TerraMasterUpdate subfolder there; on other systems both use the working directory.
			if (osType.startsWith("Windows") || osType.startsWith("windows"))
			{
				String file_path = System.getProperty("java.io.tmpdir");
				full_name = file_path + "update.zip";
				unzip_path = file_path + "\\TerraMasterUpdate\\";
				(new File(unzip_path)).mkdir();		// create folder
			}
			else
			{
				String file_path = System.getProperty("user.dir");
				full_name = file_path + File.separator + "update.zip";
				unzip_path = file_path;
			}
			FileOutputStream fs = new FileOutputStream(full_name);
			rcvlens = 0;
			pkglens = 0;
			percent = 0;
			// getContentLengthLong gives -1 when the server sends no length.
			pkglens = uconn.getContentLengthLong();
			StopFlag = false;
			
			byte[] bufr = new byte[65536];
			int bytes = 0;
			JProgressBar jpb = null;
			JFrame frm = new JFrame();
			Container contentPane = frm.getContentPane();
			jpb = new JProgressBar();
		    jpb.setOrientation(JProgressBar.HORIZONTAL);
		    jpb.setMaximum(100);
		    jpb.setMinimum(0);
		    jpb.setValue(0);
			jpb.setStringPainted(true);
			jpb.setPreferredSize(new Dimension(400, 50));
		    contentPane.add(jpb, BorderLayout.CENTER);
			// Closing the progress window ends the whole application, not just the download.
			frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frm.pack();
			frm.setTitle(gb_lang_data.translation("STRING_DOWNLOADING"));
			// Centres the window by halving the difference between the screen size and the window
			// size.
			frm.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - frm.getSize().width) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - frm.getSize().height) / 2 );
			frm.setVisible(true);
			while ((bytes = is.read(bufr)) != -1)
			{
				if (StopFlag)
				{
					is.close();
					fs.close();
					return -1;
				}
				rcvlens += bytes;
				// For example, 32768 bytes received of 131072 gives 32768*100/131072 = 25.
				percent = (rcvlens * 100/pkglens);
				
				// At 100 percent the window is disposed instead of updating the bar.
				if (percent < 100)
					jpb.setValue((int)percent);
				else
					frm.dispose();
				System.out.println("we got:" + bytes + " rcvlens:" + rcvlens + " pkglens:" + pkglens + " precent:" + percent);
				fs.write(bufr,0,bytes);
			}
			is.close();
			fs.close();
			// Counters return to the idle value before unpacking, so the getters show -1 during
			// extraction.
			rcvlens = -1;
			pkglens = -1;
			percent = -1;
			System.out.println("os:" + System.getProperty("user.dir") + "oooooo" + System.getProperty("os.name"));
			UnZIP(full_name, unzip_path);
			File file = new File(unzip_path);
			String[] test = file.list();
			// If several .exe files exist, the last one in the listing wins; update_file stays
			// empty if there are none.
			for(int i = 0; i < test.length;i ++)
			{
				if (test[i].endsWith(".exe"))
					update_file = unzip_path + test[i];
			}
			if (osType.startsWith("Windows") || osType.startsWith("windows"))
			{	
				// Only Windows launches the installer; on other systems the process exits right
				// after unpacking.
				Runtime.getRuntime().exec(new String[] {update_file});
			}
			System.exit(0);
			return 0;
		} catch (IOException e) { 
			e.printStackTrace();
			return -1;
		}
	}
	
	public long GetPercent()
	{
		return percent;
	}
	
	public long GetReceivedBytes()
	{
		return rcvlens;
	}
	
	public long GetPackageBytes()
	{
		return pkglens;
	}
	
	/**
	 * Takes effect at the next chunk read by GetUpdate, not immediately.
	 */
	public void StopUpdate()
	{
		StopFlag = true;
	}
	
	private void DoUpdate()
	{
		// UpdateHandle is true for the whole of GetUpdate, including its dialogs and download.
		UpdateHandle = true;
		GetUpdate();
		UpdateHandle = false;
	}
	
	@Override
	public void run() {
		DoUpdate();
	}
}
