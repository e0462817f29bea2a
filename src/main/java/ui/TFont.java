/*
 * Loads a TrueType font from the classpath folder /font/ and keeps a sized copy; setFontSize
 * derives a new copy from the base font, and getFont ignores its argument. If loading fails, both
 * fonts stay null.
 */
package ui;

import java.awt.Font;

import java.io.InputStream;

public class TFont{
	Font dynamicFont=null;
	Font dynamicFontPt=null;
	public TFont(String fontFile,float fontSize){
        try {      
            InputStream is =getClass().getResourceAsStream("/font/" + fontFile);  
            dynamicFont = Font.createFont(Font.TRUETYPE_FONT, is);  
            dynamicFontPt = dynamicFont.deriveFont(fontSize);  
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	public void setFontSize(float fontSize){
		dynamicFontPt = dynamicFont.deriveFont(fontSize);
	}
	public Font getFont(String fontFile){
		return dynamicFontPt;
	}
}
