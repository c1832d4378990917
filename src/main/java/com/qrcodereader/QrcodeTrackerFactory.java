package com.qrcodereader;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.qrcodereader.ui.camera.GraphicOverlay;

/**
 * Makes one tracker per detected barcode. The tracker shows a QrCodeGraphic for the barcode on the
 * overlay while it is seen, and removes it when the barcode is lost.
 */
public class QrcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<QrCodeGraphic> graphicOverlay;

    public QrcodeTrackerFactory(GraphicOverlay<QrCodeGraphic> graphicOverlay) {
        this.graphicOverlay = graphicOverlay;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        final QrCodeGraphic graphic = new QrCodeGraphic(graphicOverlay);
        return new Tracker<Barcode>() {
            @Override
            public void onNewItem(int id, Barcode item) {
                graphic.updateItem(item);
            }

            @Override
            public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
                graphicOverlay.add(graphic);
                graphic.updateItem(item);
            }

            @Override
            public void onMissing(Detector.Detections<Barcode> detections) {
                graphicOverlay.remove(graphic);
            }

            @Override
            public void onDone() {
                graphicOverlay.remove(graphic);
            }
        };
    }
}
