// Stands in for pdfium-android's com.shockwave.pdfium.PdfiumCore: the served engine needs a native
// library (libjniPdfium / libmodpdfium) that cannot load on this JVM host. This one does the same
// work with Apache PDFBox: opens the document, tells its pages and their sizes, renders a page
// into the android.graphics.Bitmap the PDF viewer (com.github.barteksc.pdfviewer) passes, and
// reads a page's links. Only the members the viewer calls.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.RenderDestination;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PdfiumCore {
    /** Dots per inch of the screen: page sizes are told in its pixels (a PDF point is 1/72 inch). */
    private final int mCurrentDpi;

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Opens the document in this file: it is read whole from its start and closed at once, through
     * its java.io descriptor (ParcelFileDescriptor.close() cannot run on this JVM host: Robolectric's
     * descriptor interceptor needs java.io opened to it).
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        byte[] data;
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            data = in.readAllBytes();
        }
        return newDocument(data, password);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(Loader.loadPDF(data, password));
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (doc) {
            return doc.document.getNumberOfPages();
        }
    }

    /** Checks that the page exists and can be read; its index stands for the opened page. */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (doc) {
            doc.document.getPage(pageIndex).getCropBox();
            return pageIndex;
        }
    }

    /** The page's size as shown (crop box, turned by the page's rotation) in screen pixels. */
    public Size getPageSize(PdfDocument doc, int index) {
        synchronized (doc) {
            float[] points = shownSize(doc.document.getPage(index));
            return new Size(Math.round(points[0] * mCurrentDpi / 72f), Math.round(points[1] * mCurrentDpi / 72f));
        }
    }

    /**
     * Draws the page, scaled to drawSizeX x drawSizeY pixels with its top left corner at
     * (startX, startY) of the bitmap, into the bitmap: the part of the page that falls on it.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setBackground(Color.WHITE);              // the paper: PDFBox clears the page with it
            g.translate(startX, startY);
            synchronized (doc) {
                float[] points = shownSize(doc.document.getPage(pageIndex));
                doc.renderer.setAnnotationsFilter(annotation -> renderAnnot);
                doc.renderer.renderPageToGraphics(pageIndex, g, drawSizeX / points[0], drawSizeY / points[1],
                        RenderDestination.VIEW);
            }
        } catch (IOException e) {
            throw new IllegalStateException("page " + pageIndex + " cannot be drawn", e);
        } finally {
            g.dispose();
        }
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (doc) {
            try {
                doc.document.close();
            } catch (IOException ignored) {
                // nothing left to free
            }
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    /** The viewer only hands the outline on and nothing in the app reads it: none is told. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return Collections.emptyList();
    }

    /** The page's links, each with its area in page space and its target page or address. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<>();
        synchronized (doc) {
            try {
                for (PDAnnotation annotation : doc.document.getPage(pageIndex).getAnnotations()) {
                    if (!(annotation instanceof PDAnnotationLink)) continue;
                    PDAnnotationLink link = (PDAnnotationLink) annotation;
                    PDRectangle r = link.getRectangle();
                    if (r == null) continue;
                    String uri = null;
                    PDDestination dest = link.getDestination();
                    PDAction action = link.getAction();
                    if (action instanceof PDActionURI) uri = ((PDActionURI) action).getURI();
                    if (action instanceof PDActionGoTo) dest = ((PDActionGoTo) action).getDestination();
                    if (dest instanceof PDNamedDestination) {
                        dest = doc.document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
                    }
                    Integer page = null;
                    if (dest instanceof PDPageDestination) {
                        int n = ((PDPageDestination) dest).retrievePageNumber();
                        if (n >= 0) page = n;
                    }
                    links.add(new PdfDocument.Link(new RectF(r.getLowerLeftX(), r.getUpperRightY(),
                            r.getUpperRightX(), r.getLowerLeftY()), page, uri));
                }
            } catch (IOException e) {
                // a page whose annotations cannot be read has no links to follow
            }
        }
        return links;
    }

    /**
     * Maps a rectangle in page space (PDF points, y up) to the device pixels of the page drawn at
     * (startX, startY) in sizeX x sizeY, as renderPageBitmap draws it. The viewer passes rotate 0.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        synchronized (doc) {
            PDPage page = doc.document.getPage(pageIndex);
            float[] a = toDevice(page, coords.left, coords.top, startX, startY, sizeX, sizeY);
            float[] b = toDevice(page, coords.right, coords.bottom, startX, startY, sizeX, sizeY);
            return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
        }
    }

    /** Width and height in points of the page as shown: its crop box, turned by its rotation. */
    private static float[] shownSize(PDPage page) {
        PDRectangle crop = page.getCropBox();
        boolean turned = ((page.getRotation() % 360 + 360) % 360) % 180 == 90;
        return turned ? new float[]{crop.getHeight(), crop.getWidth()} : new float[]{crop.getWidth(), crop.getHeight()};
    }

    private static float[] toDevice(PDPage page, float x, float y, int startX, int startY, int sizeX, int sizeY) {
        PDRectangle crop = page.getCropBox();
        float w = crop.getWidth(), h = crop.getHeight();
        float u = x - crop.getLowerLeftX(), v = crop.getUpperRightY() - y;   // from the top left, y down
        float su, sv;                                                         // turned clockwise
        switch ((page.getRotation() % 360 + 360) % 360) {
            case 90:  su = h - v; sv = u; break;
            case 180: su = w - u; sv = h - v; break;
            case 270: su = v; sv = w - u; break;
            default:  su = u; sv = v;
        }
        float[] shown = shownSize(page);
        return new float[]{startX + su * sizeX / shown[0], startY + sv * sizeY / shown[1]};
    }
}
