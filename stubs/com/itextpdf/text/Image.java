// Thin stand-in for iText 5's Image (iText is AGPL): an OpenPDF Image under iText's name.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {
    private Image(com.lowagie.text.Image image) {
        super(image);
    }

    public static Image getInstance(byte[] imgb) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(imgb));
    }
}
