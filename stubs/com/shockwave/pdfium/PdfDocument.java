// Stands in for pdfium-android's com.shockwave.pdfium.PdfDocument (its native engine cannot load on
// this JVM host): an open document, held as an Apache PDFBox document, with the link, meta and
// bookmark types the PDF viewer (com.github.barteksc.pdfviewer) passes on.
package com.shockwave.pdfium;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDocument {
    final PDDocument document;
    final PDFRenderer renderer;

    PdfDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }

    /** A link on a page: its area in page space (PDF points) and where it leads. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        /** The page (from 0) the link jumps to, or null. */
        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        /** The address the link opens, or null. */
        public String getUri() {
            return uri;
        }
    }

    /** The document's information; the viewer only hands it on (nothing in the app reads it). */
    public static class Meta {
    }

    /** An outline entry; the viewer only hands the list on (nothing in the app reads it). */
    public static class Bookmark {
    }
}
