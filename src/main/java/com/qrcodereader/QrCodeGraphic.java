package com.qrcodereader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;
import com.qrcodereader.ui.camera.GraphicOverlay;

/**
 * Draws a box around one detected barcode on the overlay and keeps the barcode last seen.
 */
public class QrCodeGraphic extends GraphicOverlay.Graphic {
    private final Paint rectPaint;
    private volatile Barcode barcode;

    public QrCodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        rectPaint = new Paint();
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode current = barcode;
        if (current == null) {
            return;
        }
        RectF rect = new RectF(current.getBoundingBox());
        // With a front camera translateX mirrors, so left and right may swap.
        float left = translateX(rect.left);
        float right = translateX(rect.right);
        rect.set(Math.min(left, right), translateY(rect.top), Math.max(left, right), translateY(rect.bottom));
        canvas.drawRect(rect, rectPaint);
    }
}
