package it.xeo4.rilheva;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView for the history charts: the image starts fitted to the view, two fingers zoom it
 * (1x to 4x) and one finger moves it. The touches still reach ImageView, so a long click works.
 */
public class TouchImageView extends ImageView {

	Matrix matrix = new Matrix();
	ScaleGestureDetector scaleDetector;
	PointF last = new PointF();
	PointF start = new PointF();
	float scala = 1f;
	int touchSlop;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float nuova_scala = Math.max(1f, Math.min(scala * detector.getScaleFactor(), 4f));
				float fattore = nuova_scala / scala;
				scala = nuova_scala;
				matrix.postScale(fattore, fattore, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	// fit the whole image in the view, centred, as at the start
	private void adatta() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
			return;
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		scala = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		adatta();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		adatta();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			start.set(last);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// a pinch is not a long press
			cancelLongPress();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
				// a drag is not a long press
				if (Math.abs(event.getX() - start.x) > touchSlop || Math.abs(event.getY() - start.y) > touchSlop)
					cancelLongPress();
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// go on moving with the finger that stays down
			int resta = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(resta), event.getY(resta));
			break;
		}

		super.onTouchEvent(event);
		return true;
	}
}
