// Thin stand-in for iText 5's Document (iText is AGPL): OpenPDF's Document under iText's name.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
    public Document(com.lowagie.text.Rectangle pageSize) {
        super(pageSize);
    }
}
