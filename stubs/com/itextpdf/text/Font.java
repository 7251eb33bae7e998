// Thin stand-in for iText 5's Font (iText is AGPL): OpenPDF's Font under iText's name.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {
    Font(com.lowagie.text.Font font) {
        super(font);
    }
}
