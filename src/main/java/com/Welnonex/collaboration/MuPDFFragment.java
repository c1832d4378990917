package com.Welnonex.collaboration;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.CalraDor.collab8.FitImage;
import com.CalraDor.collab8.MainClass;
import com.garsato.projectionlibrary.MediaCodecFactory;

import java.io.File;
import java.io.IOException;

/**
 * PDF viewer in the session screen: one page at a time, with previous/next buttons, and pinch-zoom
 * of the page. Its arguments are the "LoadInfo" bundle: "Filepath" and "Filename". While it is the
 * current fragment the screen share sends mainClass.galleryBitmap, which is made from the shown
 * page as for a full-screen picture.
 */
public class MuPDFFragment extends Fragment {
    MainClass mainClass;
    private PageViewer pageViewer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainClass = MainClass.getMainObj();
        mainClass.prev_fragment = mainClass.currentFragment;
        mainClass.currentFragment = this;
        ((CParticipantListActivity2) getActivity()).setLayoutBelowForVMD();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mupdf_fragment, container, false);
        pageViewer = new PageViewer(rootView, getArguments());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mainClass.currentContext = getActivity();
        mainClass.setUIChanged(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageViewer.close();
    }

    /**
     * Renders the pages of one PDF file with Android's PdfRenderer into the layout
     * R.layout.mupdf_fragment. Used by MuPDFFragment and MuPDFFragmentDialog.
     */
    static class PageViewer {
        private final MainClass mainClass = MainClass.getMainObj();
        private final View pageHolder;
        private final FitImage pageImage;
        private final TextView pageNumber;
        private final String fileName;
        private ParcelFileDescriptor fileDescriptor;
        private PdfRenderer renderer;
        private int pageIndex;

        PageViewer(View rootView, Bundle loadInfo) {
            pageHolder = rootView.findViewById(R.id.pdfPageHolder);
            pageImage = (FitImage) rootView.findViewById(R.id.pdfPageImage);
            pageNumber = (TextView) rootView.findViewById(R.id.pdfPageNumber);
            fileName = loadInfo.getString("Filename");
            pageNumber.setText(fileName);

            rootView.findViewById(R.id.pdfPreviousPage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(pageIndex - 1);
                }
            });
            rootView.findViewById(R.id.pdfNextPage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(pageIndex + 1);
                }
            });
            // Every layout pass, and so every page change (see showPage), remakes the bitmap that
            // the screen share sends, at the page area's size.
            pageHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (pageHolder.getWidth() > 0 && pageHolder.getHeight() > 0) {
                        MainClass.galleryDisplaySize = MediaCodecFactory.formatParams(pageHolder.getWidth(), pageHolder.getHeight());
                        mainClass.createViewBitmapForGallery(pageImage);
                        mainClass.setUIChanged(true);
                    }
                }
            });

            try {
                fileDescriptor = ParcelFileDescriptor.open(new File(loadInfo.getString("Filepath")), ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(fileDescriptor);
                showPage(0);
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                MainClass.showToastDialog(mainClass.currentContext, rootView.getResources().getString(R.string.CDOCUMENT_VIEWER_PDF_FILE_CORRUPT));
            }
        }

        /**
         * Shows page index (from 0) drawn at twice its size in points (144 dpi) on white. Indexes
         * outside the document are ignored.
         */
        private void showPage(int index) {
            if (renderer == null || index < 0 || index >= renderer.getPageCount()) {
                return;
            }
            PdfRenderer.Page page = renderer.openPage(index);
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            pageIndex = index;
            pageImage.setImageBitmap(bitmap);
            pageNumber.setText(fileName + "  " + (index + 1) + " / " + renderer.getPageCount());
            pageHolder.requestLayout();
        }

        void close() {
            try {
                if (renderer != null) {
                    renderer.close();
                }
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            renderer = null;
        }
    }
}
