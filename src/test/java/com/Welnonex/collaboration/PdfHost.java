/*
 * Robolectric shadows that give PdfDocument and PdfRenderer working behavior on the JVM with
 * PDFBox. Writing keeps each started page as a white ARGB bitmap whose Canvas the caller draws on,
 * and writeTo turns every kept bitmap into one image-only PDF page of the same size. Reading loads
 * the whole file into a PDDocument held by the Renderer shadow. Each PdfRenderer.Page shadow takes
 * that document from its renderer's shadow, so a page works only while the renderer's document is
 * open.
 */
package com.Welnonex.collaboration;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's PDF service, which Robolectric lacks (a device has Skia's PDF writer and pdfium): a
 * PdfDocument's pages are drawn on bitmaps and written as a PDF of their pictures, and PdfRenderer
 * renders a PDF's pages, both with PDFBox.
 */
public final class PdfHost {

    /**
     * Only holds the shadow classes.
     */
    private PdfHost() {
    }

    @Implements(PdfDocument.class)
    public static class Writer {
        /**
         * Pages are kept in startPage order, and writeTo emits them in that order. Nothing clears
         * the list, including close.
         */
        private final List<Bitmap> pages = new ArrayList<>();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
            // Filled white because the pixels later go into an RGB image that drops alpha.
            // Untouched transparent pixels would otherwise come out black.
            Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            pages.add(page);
            // PdfDocument.Page has no public constructor, so it is built by reflection around a
            // Canvas backed by the bitmap. Whatever the caller draws lands in pages.
            Constructor<PdfDocument.Page> made = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            made.setAccessible(true);
            return made.newInstance(new Canvas(page), info);
        }

        /**
         * Nothing to do: the bitmap already holds what was drawn.
         */
        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            try (PDDocument document = new PDDocument()) {
                for (Bitmap page : pages) {
                    int[] pixels = new int[page.getWidth() * page.getHeight()];
                    page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
                    BufferedImage picture = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
                    // getPixels gives ARGB ints, and TYPE_INT_RGB keeps only the colour bytes.
                    picture.setRGB(0, 0, page.getWidth(), page.getHeight(), pixels, 0, page.getWidth());
                    // The page is one point per pixel. A 612×792 bitmap becomes a 612×792 pt page
                    // with the image filling it from the origin.
                    PDPage pdfPage = new PDPage(new PDRectangle(page.getWidth(), page.getHeight()));
                    document.addPage(pdfPage);
                    try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
                        // LosslessFactory stores the pixels unchanged.
                        content.drawImage(LosslessFactory.createFromImage(document, picture), 0, 0, page.getWidth(), page.getHeight());
                    }
                }
                // The document is closed by the try-with-resources, but out is left open for the
                // caller.
                document.save(out);
            }
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.class)
    public static class Renderer {
        /**
         * The PdfRenderer being shadowed. openPage passes it on so the page shadow can find this
         * shadow.
         */
        @RealObject
        private PdfRenderer renderer;
        /**
         * Package-private so the Page shadow can read it.
         */
        PDDocument document;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
                // The whole file is read into memory from the descriptor's current position and
                // parsed at once.
                document = Loader.loadPDF(in.readAllBytes());
            }
        }

        @Implementation
        protected int getPageCount() {
            return document.getNumberOfPages();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Calling Page's constructor runs the Page shadow's __constructor__, which records
            // this renderer's document and the index.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ReflectionHelpers.ClassParameter.from(PdfRenderer.class, renderer),
                    ReflectionHelpers.ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() throws IOException {
            document.close();
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class Page {
        private PDDocument document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // Shadow.extract returns the Renderer shadow, so every page shares the one loaded
            // document.
            this.document = ((Renderer) Shadow.extract(renderer)).document;
            this.index = index;
        }

        @Implementation
        protected int getWidth() {
            // The media box is in points and is truncated, so 612.5 becomes 612.
            return (int) document.getPage(index).getMediaBox().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) document.getPage(index).getMediaBox().getHeight();
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) throws IOException {
            // The scale comes from widths only: a 1224 px bitmap for a 612 pt page renders at 2.0,
            // and the height follows from that same scale.
            BufferedImage page = new PDFRenderer(document).renderImage(index, (float) bitmap.getWidth() / getWidth());
            // Only the overlap is copied. Extra rendered pixels are dropped, and any bitmap area
            // beyond the render keeps its old pixels.
            int width = Math.min(bitmap.getWidth(), page.getWidth());
            int height = Math.min(bitmap.getHeight(), page.getHeight());
            bitmap.setPixels(page.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
        }
    }
}
