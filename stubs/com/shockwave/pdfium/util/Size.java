// Stands in for pdfium-android's com.shockwave.pdfium.util.Size (its native engine cannot load on
// this JVM host): a page size in whole pixels, as the PDF viewer (com.github.barteksc.pdfviewer) reads it.
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
