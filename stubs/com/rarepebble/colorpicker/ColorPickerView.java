/*
 * The hex code is drawn as plain text, not as the editable field of the library's picker, so
 * touching the square and bars is the only way to change the colour here.
 */
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour picker library's view (the library is not served here). A small
 * picker: a saturation/value square for the current hue, a hue bar, an alpha bar (showAlpha),
 * and a strip with a swatch of the colour (showPreview) and its hex code (showHex). Touching or
 * dragging on the square or a bar changes the colour.
 */
public class ColorPickerView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] hsv = new float[3];
	private final RectF svRect = new RectF();
	private final RectF hueRect = new RectF();
	private final RectF alphaRect = new RectF();
	private final RectF stripRect = new RectF();
	private final float dp;
	private int color;
	private boolean alphaShown = false;
	private boolean hexShown = false;
	private boolean previewShown = false;
	/** The square or bar that the current touch started on */
	private RectF touched = null;

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = getResources().getDisplayMetrics().density;
		setColor(Color.GRAY);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	public void showAlpha(boolean show) {
		alphaShown = show;
		requestLayout();
		invalidate();
	}

	public void showHex(boolean show) {
		hexShown = show;
		requestLayout();
		invalidate();
	}

	public void showPreview(boolean show) {
		previewShown = show;
		requestLayout();
		invalidate();
	}

	private float barsHeight() {
		return 32 * dp * (1 + (alphaShown ? 1 : 0) + (hexShown || previewShown ? 1 : 0));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (240 * dp), widthMeasureSpec),
				resolveSize((int) (200 * dp + barsHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final float m = 8 * dp;
		final float w = right - left;
		float y = bottom - top - barsHeight();
		// A square for saturation and value sits over a hue bar; the library's picker uses a
		// hue-saturation circle with a value slider instead.
		svRect.set(m, m, w - m, y);
		hueRect.set(m, y + m, w - m, y + 32 * dp);
		y += 32 * dp;
		alphaRect.setEmpty();
		if (alphaShown) {
			alphaRect.set(m, y + m, w - m, y + 32 * dp);
			y += 32 * dp;
		}
		stripRect.set(m, y + m, w - m, y + 32 * dp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int hue = Color.HSVToColor(new float[] {hsv[0], 1f, 1f});
		paint.setShader(new ComposeShader(
				new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hue, Shader.TileMode.CLAMP),
				new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP),
				PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(svRect, paint);
		final int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] {i * 60f % 360f, 1f, 1f});
		}
		paint.setShader(new LinearGradient(hueRect.left, 0, hueRect.right, 0, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(hueRect, paint);
		if (alphaShown) {
			paint.setShader(null);
			paint.setColor(Color.LTGRAY);
			canvas.drawRect(alphaRect, paint);
			paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0,
					color & 0x00FFFFFF, color | 0xFF000000, Shader.TileMode.CLAMP));
			canvas.drawRect(alphaRect, paint);
		}
		paint.setShader(null);
		if (previewShown) {
			paint.setColor(color);
			canvas.drawRect(stripRect.left, stripRect.top, stripRect.centerX() - 4 * dp, stripRect.bottom, paint);
		}
		if (hexShown) {
			paint.setColor(Color.GRAY);
			paint.setTextSize(stripRect.height() * 0.6f);
			canvas.drawText(String.format("#%08X", color), stripRect.centerX() + 4 * dp,
					stripRect.bottom - stripRect.height() * 0.25f, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * dp);
		paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(svRect.left + hsv[1] * svRect.width(), svRect.bottom - hsv[2] * svRect.height(), 6 * dp, paint);
		paint.setColor(Color.BLACK);
		final float hx = hueRect.left + hsv[0] / 360f * hueRect.width();
		canvas.drawLine(hx, hueRect.top, hx, hueRect.bottom, paint);
		if (alphaShown) {
			final float ax = alphaRect.left + Color.alpha(color) / 255f * alphaRect.width();
			canvas.drawLine(ax, alphaRect.top, ax, alphaRect.bottom, paint);
		}
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touched = null;
			for (RectF rect : new RectF[] {svRect, hueRect, alphaRect}) {
				if (!rect.isEmpty() && y >= rect.top && y <= rect.bottom) {
					touched = rect;
				}
			}
			if (touched != null && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		if (touched == null) {
			return false;
		}
		final float fx = Math.max(0f, Math.min(1f, (x - touched.left) / touched.width()));
		int alpha = Color.alpha(color);
		if (touched == svRect) {
			hsv[1] = fx;
			hsv[2] = 1f - Math.max(0f, Math.min(1f, (y - svRect.top) / svRect.height()));
		} else if (touched == hueRect) {
			hsv[0] = fx * 360f;
		} else {
			alpha = Math.round(fx * 255);
		}
		color = Color.HSVToColor(alpha, hsv);
		invalidate();
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			touched = null;
		}
		return true;
	}
}
