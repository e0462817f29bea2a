/*
 * Loads a tab-separated translation table from the classpath when constructed and serves texts by
 * key. The first row names a language per column; the column matching the system language is used,
 * falling back to "en". Loading also sets UIManager default fonts for buttons, labels, combo boxes
 * and text fields according to that language.
 */
package ui;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

public class TI18N {
    /**
     * Maps the first column of each row to the text in the chosen language column.
     */
    private Map<String, String> LANG_MAP = new HashMap<String, String>();

    /**
     * Read from system properties in the constructor; load_i18n_file may change os_language to
     * "en".
     */
    String os_language = null;
    String os_name = null;
    String os_encode = null;

    public TI18N(String i18n_file) {
		os_encode = System.getProperty("file.encoding");
		os_language = System.getProperty("user.language");
		os_name = System.getProperty("os.name");
		load_i18n_file(i18n_file);   	
    }
    
    /**
     * Re-encodes str to bytes in oldCharset and decodes them as newCharset; returns str unchanged
     * when the names are equal and null when str is null.
     */
    private String changeCharset(String str, String oldCharset, String newCharset) 
            throws UnsupportedEncodingException {  
            if (oldCharset.equals(newCharset)) {  
                return str;  
            }  
            if (str != null) {  
                byte[] bs = str.getBytes(oldCharset);  
                return new String(bs, newCharset);  
            }  
            return null;  
        }
    
    public String translation(String TEXT_ID) {
        /*  turn literal "\n" sequences into line breaks  */
        String pattern = "\\\\n";
        String replacement = "\r\n";
        String value = LANG_MAP.get(TEXT_ID);
        // Missing keys and empty values both give "", never null.
        return (value != null && !value.isEmpty())  ? value.replaceAll(pattern, replacement) : "";

    }
    public void load_i18n_file(String i18n_file) {
    	// Chinese with MS950 or US-ASCII encoding is switched to the English column.
    	if (os_language.equals("zh") && (os_encode.equals("MS950") || os_encode.equals("US-ASCII")))
    		os_language = "en";
    	Font DefaultsFont = new Font("微软雅黑", Font.PLAIN,13);
    	Font SpecialFont = new Font("微软雅黑", Font.PLAIN,13);
    	Font ContentsFont = new Font("Calibri", Font.PLAIN,12);
    	if (os_language.equals("en")) {
    		DefaultsFont = new Font("Calibri", Font.PLAIN,15);
        	SpecialFont = new Font("Calibri", Font.PLAIN,14);
        	ContentsFont = new Font("Calibri", Font.PLAIN,13);
    	}
    	// These defaults only affect components created after this call.
    	UIManager.put("Button.font", SpecialFont);
    	UIManager.put("Label.font", DefaultsFont);
    	UIManager.put("ComboBox.font", ContentsFont);
    	UIManager.put("TextField.font", ContentsFont);
        System.out.println("osd file:[" + i18n_file + "][" + os_encode + "][" + os_language + "]");
        System.out.println(this.getClass().getResource(i18n_file));
        String str = null;
        InputStream i18n_file_stream = null;
        InputStreamReader sr = null;
        BufferedReader br = null;

        int curr_lang = -1;
        int lang_en = -1; //if curr_lang not found then the english column is used
        
        try {
            // A name without a leading slash resolves inside this class's package, so "i18n.txt"
            // is read as ui/i18n.txt.
            i18n_file_stream = this.getClass().getResourceAsStream(i18n_file);
            if (i18n_file_stream == null) {
                System.out.println(i18n_file + " is not exists");
                return;
            }
            sr = new InputStreamReader(i18n_file_stream, "UTF-8");
            br = new BufferedReader(sr);
            str = br.readLine();

            String tmp_lang[] = null;
            if (str != null) {
                // Example: header "ID\ten\tzh" with language "zh" gives curr_lang 2. The scan
                // stops at the first match, so "en" is recorded only if it comes before that
                // match.
                tmp_lang = str.split("\t");
                for (int i = 0; i < tmp_lang.length; ++i) {
                    System.out.println(tmp_lang[i]);
                    if (tmp_lang[i].equals(os_language)) {
                        curr_lang = i;
                        break;
                    }
                    if (tmp_lang[i].equals("en")) {
                        lang_en = (int) i;
                    }
                }
                // If neither the system language nor "en" is in the header, the IOException is
                // caught below and the map stays empty.
                if ((curr_lang == -1) && (lang_en == -1)) {
                    throw new IOException("Invalid OSD file");
                } else if (curr_lang == -1) {
                    curr_lang = lang_en;
                }
            }

            int line = 1;
            // Reading stops at end of file or at a row that is exactly "STRING_NULL".
            while (((str = br.readLine()) != null) && (!str.equals("STRING_NULL"))) {
                String[] tmp_str = str.split("\t");
                ++line;

                // Rows whose column count differs from the header are skipped; line counts from
                // the header as row 1.
                if (tmp_str.length != tmp_lang.length) {
                    System.out.println("this line is bad format:" + line);
                    System.out.println("[" + tmp_str.length + "][" + tmp_lang.length + "]");
                    continue;
                }

                String text = tmp_str[curr_lang];
                
                // A repeated key keeps the text from its last valid row.
                LANG_MAP.put(tmp_str[0], text);
            }          
            
            try {
            	if (i18n_file_stream != null)
            		i18n_file_stream.close();
            	if (sr != null)
            		sr.close();
            	if (br != null)
            		br.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
            
        } catch (IOException ex) {
            System.out.println(ex);
            try {  
            	if (i18n_file_stream != null)
            		i18n_file_stream.close();
            	if (sr != null)
            		sr.close();
            	if (br != null)
            		br.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
    }
}
