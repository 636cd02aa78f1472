// Stands in for pdfium-android's com.shockwave.pdfium.util.SizeF (its native engine cannot load on
// this JVM host): a page size in fractional pixels, as the PDF viewer (com.github.barteksc.pdfviewer) reads it.
package com.shockwave.pdfium.util;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
