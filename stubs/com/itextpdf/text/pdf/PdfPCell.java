// Thin stand-in for iText 5's PdfPCell (iText is AGPL): OpenPDF's PdfPCell under iText's name.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {
    public PdfPCell(Phrase phrase) {
        super(phrase);
    }
}
