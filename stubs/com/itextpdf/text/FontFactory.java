// Thin stand-in for iText 5's FontFactory (iText is AGPL): hands on to OpenPDF's FontFactory.
package com.itextpdf.text;

public class FontFactory {
    public static final String HELVETICA = com.lowagie.text.FontFactory.HELVETICA;
    public static final String HELVETICA_BOLD = com.lowagie.text.FontFactory.HELVETICA_BOLD;

    public static Font getFont(String fontname) {
        return new Font(com.lowagie.text.FontFactory.getFont(fontname));
    }

    public static Font getFont(String fontname, float size) {
        return new Font(com.lowagie.text.FontFactory.getFont(fontname, size));
    }

    public static Font getFont(String fontname, float size, int style) {
        return new Font(com.lowagie.text.FontFactory.getFont(fontname, size, style));
    }
}
