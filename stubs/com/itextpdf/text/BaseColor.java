// Thin stand-in for iText 5's BaseColor (iText is AGPL): the AWT colour that OpenPDF takes.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {
    public static final BaseColor LIGHT_GRAY = new BaseColor(192, 192, 192);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
