// Thin stand-in for iText 5's Element (iText is AGPL): OpenPDF's Element and its constants.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
