/*
 * Touch-driven annotation view: finger strokes build a Path, which on lift is drawn into an
 * off-screen ARGB bitmap that onDraw creates at the parent's size and paints each frame. In
 * annotation mode every handled touch event also sends the latest segment, scaled to the remote
 * screen by adjustAspectRatio, as a draw, erase or highlight command over the MainClass
 * connection, chosen by the server version. Brush type and colour configure one Paint, and erasing
 * uses CLEAR mode to wipe bitmap pixels. State is shared with MainClass flags and its drawUniqueID
 * queue, which onTouchEvent fills and onDraw drains.
 */
package com.Welnonex.collaboration.bVNC;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.Welnonex.collaboration.R;
import com.Connection.collaboration.LoginConnection;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.PojoForDrawingSave;

public class DrawingView extends View
{

	public enum BrushType
	{
		Paint, Erase, Highlighter;
	}

	/**
	 * Set by a confirmed single tap and cleared on the next ACTION_DOWN; while set, onDraw shows
	 * neither the bitmap nor the live path.
	 */
	private boolean singleTapConfirmed = false;
	private Path drawPath;
	private Paint drawPaint, canvasPaint;
	private int paintColor = Color.BLUE;
	private int brushSize;
	private float paintBrushSize;
	private Canvas drawCanvas;
	private Bitmap canvasBitmap;

	private int uniqueIDForErase = 0;
	private boolean erase = false;
	/**
	 * True from ACTION_UP to the next ACTION_DOWN, so the eraser cursor is drawn only while a
	 * finger is down.
	 */
	private boolean onKeyUpCalled = false;
	PojoForDrawingSave lastSavedDrawing;
	Resources resources;
	Bitmap eraserBitmap;
	private String Tag = "DrawingView";
	MainClass mainObj = MainClass.getMainObj();
	private int previousXValue, previousYValue, currentXValue, currentYValue;
	private int touchX, touchY;
	GestureDetector gestureDetector;
	private int clientViewHeight, clientViewWidth;
	/**
	 * Remote-to-view ratios; they start at 0, so until adjustAspectRatio runs every sent
	 * coordinate is 0.
	 */
	float scaleX,scaleY;
	int scaledPreviousX,scaledPreviousY,scaledCurrentX,scaledCurrentY;
	View referenceView;

	public DrawingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.gestureDetector = new GestureDetector(context, new GestureListener());
		setupDrawing();
	}

	private void setBrushSize(float pixelAmount)
	{
		float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelAmount, getResources().getDisplayMetrics());
		brushSize = (int)pixelAmount;
		drawPaint.setStrokeWidth(brushSize);
	}

	/**
	 * CLEAR mode makes strokes set bitmap pixels to transparent instead of painting colour;
	 * turning erase off removes the mode but keeps the colour, which callers reset.
	 */
	private void setErase(boolean isErase)
	{
		erase = isErase;
		if (erase)
		{
			drawPaint.setColor(0);
			drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else
		{
			drawPaint.setXfermode(null);
		}
	}

	private void setupDrawing()
	{
		// Medium brush size comes from an integer resource and becomes brushSize at the end of
		// setup.
		paintBrushSize = getResources().getInteger(R.integer.medium_size);
		drawPath = new Path();
		drawPaint = new Paint();
		drawPaint.setColor(paintColor);
		drawPaint.setAntiAlias(true);
		drawPaint.setStrokeWidth(brushSize);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		canvasPaint = new Paint(Paint.DITHER_FLAG);

		resources = getResources();
		eraserBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparentcircle);
		BrushType brushType = BrushType.Paint;
		brushSize = (int)paintBrushSize;
	}
	/**
	 * Ratios are remote screen size over the view's measured size, e.g. a 1920-wide screen on a
	 * 960-wide view gives scaleX 2.0; the view must be measured first, since a width of 0 yields
	 * Infinity.
	 */
	public void adjustAspectRatio(int clientScreenWidth,int clientScreenHeight,DrawingView drawing){
		referenceView = drawing;
		clientViewWidth = referenceView.getMeasuredWidth();
		clientViewHeight = referenceView.getMeasuredHeight();

		scaleX = ((float) clientScreenWidth / (float) clientViewWidth);
		scaleY = ((float) clientScreenHeight / (float) clientViewHeight);

	}
	/**
	 * Scales the last segment to remote coordinates, e.g. previousXValue 100 with scaleX 2.0 sends
	 * 200, and sends the bitmap size and brushSize with it; canvasBitmap must already exist, so
	 * onDraw has to have run.
	 */
	void sendDrawCommand()
	{

		scaledPreviousX = (int) (previousXValue * scaleX);
		scaledPreviousY = (int) (previousYValue * scaleY);
		scaledCurrentX = (int) (currentXValue * scaleX);
		scaledCurrentY = (int) (currentYValue * scaleY);

		// The version string is parsed on each call; a non-numeric value throws
		// NumberFormatException. Versions 20 and below send nothing.
		if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20)
		{
			if (!erase && !mainObj.boolHighlightOnGateway)
			{
				if(Integer.parseInt(LoginConnection.srvrServerAppVersion) > 24)
				{
					mainObj.vmdConnection.drawCommandFromVer24(mainObj.appVariable.user_Nick_Name, String.valueOf(scaledPreviousX), String.valueOf(scaledPreviousY), String.valueOf(scaledCurrentX), String.valueOf(scaledCurrentY), String.valueOf(canvasBitmap.getWidth()), String.valueOf(canvasBitmap.getHeight()), String.valueOf(brushSize), mainObj.strColorForCommand);
				}
				else
				{
					mainObj.vmdConnection.drawCommand(mainObj.appVariable.user_Nick_Name, String.valueOf(scaledPreviousX), String.valueOf(scaledPreviousY), String.valueOf(scaledCurrentX), String.valueOf(scaledCurrentY), String.valueOf(canvasBitmap.getWidth()), String.valueOf(canvasBitmap.getHeight()), String.valueOf(brushSize), mainObj.strColorForCommand);
				}
			}
			else if (erase && !mainObj.boolEraseOnID)
			{
				// Erase segments are sent only while boolEraseOnID is false, which every
				// ACTION_DOWN resets.
				mainObj.vmdConnection.eraseCommand(mainObj.appVariable.user_Nick_Name, String.valueOf(scaledPreviousX), String.valueOf(scaledPreviousY), String.valueOf(scaledCurrentX), String.valueOf(scaledCurrentY), String.valueOf(canvasBitmap.getWidth()), String.valueOf(canvasBitmap.getHeight()), String.valueOf(brushSize), mainObj.strColorForCommand);
			}
			else if (mainObj.boolHighlightOnGateway)
			{
				// Highlight segments use the colour from resources, not strColorForCommand.
				mainObj.vmdConnection.highLightCommand(mainObj.appVariable.user_Nick_Name, String.valueOf(scaledPreviousX), String.valueOf(scaledPreviousY), String.valueOf(scaledCurrentX), String.valueOf(scaledCurrentY), String.valueOf(canvasBitmap.getWidth()), String.valueOf(canvasBitmap.getHeight()), String.valueOf(brushSize), getResources().getString(R.string.highlighter_color_code));
			}
		}
	}

	/**
	 * Wipes every bitmap pixel to transparent and requests a redraw; before the first draw there
	 * is no canvas, so only the redraw happens.
	 */
	public void clearView()
	{
		if (drawCanvas != null)
		{
			drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		invalidate();
	}

	public void eraseAllView()
	{
		if (drawCanvas != null)
		{
			drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		invalidate();

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The bitmap is created on first draw, or after setupCanvasBitmap, at the parent's
		// measured size, so the parent must already be laid out.
		if (null == canvasBitmap)
		{
			View parents = (View) getParent();
			canvasBitmap = Bitmap.createBitmap(parents.getMeasuredWidth(), parents.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			drawCanvas = new Canvas(canvasBitmap);
		}

		if (null != canvasBitmap && singleTapConfirmed == false)
		{
			canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
		}

		// In erase mode the eraser cursor goes to the screen, but the cleared circle and the path
		// go into the bitmap.
		if (erase)
		{
			if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20)
			{
				// A saved stroke is queued: the stroke is already in the bitmap, so drain the queue
				// and skip drawing this frame.
				if (mainObj.drawUniqueID.size() > 0)
				{
					drawPath = mainObj.drawUniqueID.get(0).getDrawPath();
					mainObj.drawUniqueID.clear();
					return;
				}
				if (onKeyUpCalled)
				{
					return;
				}
				// The cursor image is placed 25 px up and left of the touch point; the cleared
				// circle is centred on the touch point.
				canvas.drawBitmap(eraserBitmap, touchX - 25, touchY - 25, drawPaint);
				drawCanvas.drawCircle(touchX, touchY, 20, drawPaint);
			}
			// Redirects the drawPath call below into the bitmap, so erased paths change the stored
			// drawing rather than one frame.
			canvas = drawCanvas;
		}
		//after a confirmed single tap do not draw path
		else if (singleTapConfirmed )
		{
			return;
		}
		canvas.drawPath(drawPath, drawPaint);
	}

	@Override protected void onSizeChanged(int w, int h, int oldW, int oldH)
	{
		super.onSizeChanged(w, h, oldW, oldH);

	}

	/**
	 * Each event updates the touch point and segment, then in annotation mode sends the segment,
	 * redraws, and lets the gesture detector decide the return value.
	 */
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		//hide color layout when clicked on a drawing view
		if (mainObj.vmdColorVisibility)
		{
			mainObj.vmdColorVisibility = false;
			mainObj.notifyObserver("COLORLAYOUTINVISIBLE");
		}
		//hide eraser layout when clicked on a drawing view
		if (mainObj.vmdEraserVisibility)
		{
			mainObj.vmdEraserVisibility = false;
			mainObj.notifyObserver("ERASERLAYOUTINVISIBLE");
		}

		touchX = (int) event.getX();
		touchY = (int) event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:

				onKeyUpCalled = false;
				singleTapConfirmed = false;
				mainObj.boolEraseOnID = false;
				drawPath.moveTo(touchX, touchY);

				// Previous and current both start at the down point, so a segment sent for
				// ACTION_DOWN has zero length.
				previousXValue = currentXValue = touchX;
				previousYValue = currentYValue = touchY;

				break;
			case MotionEvent.ACTION_MOVE:
				if (erase)
				{
					eraserBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparentcircle);
					drawCanvas.drawBitmap(eraserBitmap, touchX - 25, touchY - 25, drawPaint);
				}

				drawPath.lineTo(touchX, touchY);

				// Shifts the window so each move sends only the piece from the prior sample to
				// this one.
				previousXValue = currentXValue;
				previousYValue = currentYValue;
				currentXValue = touchX;
				currentYValue = touchY;

				break;
			case MotionEvent.ACTION_UP:
				onKeyUpCalled = true;
				drawPath.lineTo(touchX, touchY);
				// The finished stroke is committed to the bitmap and the live path reset, so
				// onDraw does not draw it twice.
				drawCanvas.drawPath(drawPath, drawPaint);
				drawPath.reset();
				if (Integer.parseInt(LoginConnection.srvrServerAppVersion) > 20)
				{
					if(this.mainObj.chkForAnnotationMode)
					{
						String uniqueID = String.valueOf(uniqueIDForErase + 1);
						lastSavedDrawing = new PojoForDrawingSave(drawPath);
						// This queued entry is what onDraw's erase branch drains on the next
						// frame.
						mainObj.drawUniqueID.add(lastSavedDrawing);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;

			default:
				// Other actions, such as cancel, send nothing, do not redraw, and skip the gesture
				// detector.
				return false;
		}
		//if annotation mode is on then and only then send draw command
		if(mainObj.chkForAnnotationMode)
		{
			sendDrawCommand();
		}
		invalidate();
		// onDown returns true, so the detector keeps receiving the gesture and can report taps.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Stroke widths: Paint 3, Highlighter 15, Erase 5 in annotation mode and 15 otherwise.
	 */
	public void setBrushType(BrushType pStyle)
	{
		switch (pStyle)
		{
			case Paint:
				setBrushSize(3);
				drawPaint.setColor(paintColor);
				setErase(false);
				break;
			case Erase:
				if(mainObj.chkForAnnotationMode)
				{
					setBrushSize(5);
				}else {
					setBrushSize(15);
				}
				setErase(true);
				break;
			case Highlighter:
				drawPaint.setColor(paintColor);
				setBrushSize(15);
				setErase(false);
				break;
		}
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse; only the
	 * highlighter path stores the string used in sent commands.
	 */
	public void setColor(String newColor, boolean isHighlighter)
	{
		if (isHighlighter)
		{
			mainObj.strColorForCommand = newColor;
		}
		paintColor = Color.parseColor(newColor);
		drawPaint.setColor(paintColor);
	}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			singleTapConfirmed = true;
			return true;
		}

		public boolean onDoubleTap(MotionEvent e)
		{
			// A double tap is reported to observers under the name "ONSINGLETAP".
			mainObj.notifyObserver("ONSINGLETAP");
			return true;
		}
	}

	/**
	 * Discards the current drawing bitmap so that onDraw creates a new one.
	 */
	public void setupCanvasBitmap()
	{
		// After recycling, the null reference makes the next onDraw build a new bitmap and canvas.
		if (canvasBitmap != null)
		{
			canvasBitmap.recycle();
			canvasBitmap = null;

		}
		invalidate();
	}
}
