// Thin stand-in for iText 5's Phrase (iText is AGPL): OpenPDF's Phrase under iText's name.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {
    public Phrase(String string) {
        super(string);
    }

    public Phrase(String string, Font font) {
        super(string, font);
    }
}
