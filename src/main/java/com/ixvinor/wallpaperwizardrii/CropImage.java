/*
 * An activity that copies its whole setup from the intent extras into shared statics, then decodes
 * the picture and lets the user frame part of it in CropView. save cuts out the frame in picture
 * pixels, works out an output size and scales when asked. It then passes the bitmap either to a
 * file-name dialog or to WallpaperUtil.setWallpaper. CropView keeps its frame in picture
 * coordinates and maps it to the screen only through scale, dx and dy, which onSizeChanged sets.
 * Both drawing and touch handling therefore depend on layout having happened.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.ixvinor.theme.Theme;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;

/**
 * The crop screen started by ImageUtil's crop methods with request code 4. The picture of the
 * "imageUri" extra shows under a frame held to aspectX:aspectY when those are given. Save crops
 * the framed part and, when scale asks it, scales it to outputX x outputY (without an output size,
 * to fit the wallpaper canvas); a smaller crop is enlarged only with scaleUpIfNeeded. Mode
 * "wallpaper" sets it on the bgColor canvas, mode "save" asks a file name for it. Discard gives
 * RESULT_CANCELED.
 */
public class CropImage extends Activity {

	/**
	 * Kept because save reads the output options only after the user has finished framing.
	 */
	private Bundle extras;
	private Bitmap image;
	private CropView cropView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the window created there.
		Theme.getInstance().setTheme(this, PreferenceManager.getDefaultSharedPreferences(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);

		// The statics follow the extras, as in the screens that start this one.
		extras = getIntent().getExtras();
		// A missing key reads as 0, false or null, so a caller that leaves one out clears that
		// shared value for every later reader.
		WallpaperUtil.origWPWidth = extras.getInt("origWPWidth");
		WallpaperUtil.origWPHeight = extras.getInt("origWPHeight");
		WallpaperUtil.displayWPWidth = extras.getInt("displayWPWidth");
		WallpaperUtil.displayWPHeight = extras.getInt("displayWPHeight");
		WallpaperUtil.androidWPWidth = extras.getInt("androidWPWidth");
		WallpaperUtil.androidWPHeight = extras.getInt("androidWPHeight");
		StaticConfig.backGroundColor = extras.getInt("bgColor");
		StaticConfig.imageSize = extras.getInt("imageSize");
		StaticConfig.highDef = extras.getBoolean("highDef");
		StaticConfig.doLockScreen = extras.getBoolean(StaticConfig.LOCKSCREEN);
		StaticConfig.cachePath = extras.getString("cachePath");
		StaticConfig.doWallpaperHist = extras.getBoolean("wallpaperHistory");

		image = ImageUtil.decodeUriForWallpaper(Uri.parse(extras.getString("imageUri")), this);
		cropView = (CropView) findViewById(R.id.cropView);
		// A missing aspectX or aspectY reads as 0, which gives a free frame.
		cropView.setImage(image, extras.getInt("aspectX"), extras.getInt("aspectY"));

		findViewById(R.id.btnCropSave).setOnClickListener(v -> save());
		findViewById(R.id.btnCropDiscard).setOnClickListener(v -> {
			setResult(RESULT_CANCELED);
			finish();
		});
	}

	private void save() {
		Rect frame = cropView.getFrame();
		// The frame is in bitmap pixels, so its rounded bounds cut the bitmap directly.
		Bitmap crop = Bitmap.createBitmap(image, frame.left, frame.top, frame.width(), frame.height());
		int outputX = extras.getInt("outputX");
		int outputY = extras.getInt("outputY");
		if (outputX <= 0 || outputY <= 0) {
			// No output size: the crop fits the canvas that setWallpaper composes on
			int width = StaticConfig.doLockScreen ? WallpaperUtil.displayWPWidth : WallpaperUtil.origWPWidth;
			int height = StaticConfig.doLockScreen ? WallpaperUtil.displayWPHeight : WallpaperUtil.origWPHeight;
			// The smaller ratio makes the crop fit inside the canvas. Example: a 1080x1920 canvas
			// and a 400x300 frame give min(2.7, 6.4) = 2.7, so the output is 1080x810.
			double fit = Math.min((double) width / frame.width(), (double) height / frame.height());
			outputX = (int) (frame.width() * fit);
			outputY = (int) (frame.height() * fit);
		}
		// Scaling needs scale; after that, scaleUpIfNeeded always scales, and otherwise only a
		// crop larger than the output in some direction is scaled. Example: a 400x300 crop with an
		// 800x600 output and no scaleUpIfNeeded stays at 400x300.
		if (extras.getBoolean("scale") && (extras.getBoolean("scaleUpIfNeeded")
				|| frame.width() > outputX || frame.height() > outputY)) {
			crop = ImageUtil.createScaledBitmap(crop, outputX, outputY);
		}
		// The result is set before either branch, so the caller also sees RESULT_OK on the "save"
		// path, where the dialog finishes the screen later.
		setResult(RESULT_OK);
		if ("save".equals(extras.getString("setWallpaper"))) {
			// The name dialog finishes this screen
			ImageUtil.saveFilename(this, crop).show();
		} else {
			// Any other value of setWallpaper, including a missing one, takes this branch.
			WallpaperUtil.setWallpaper(crop, StaticConfig.backGroundColor, this);
			finish();
		}
	}

	/**
	 * The picture fitted to the view with the frame over it: a drag inside moves the frame, a drag
	 * from a corner or an edge resizes it, the opposite corner staying put.
	 */
	public static class CropView extends View {

		/**
		 * Bit flags that are ORed together in grab, so a corner is for example LEFT|TOP; MOVE is
		 * always used alone.
		 */
		private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

		private Bitmap bitmap;
		/** width / height of the frame, 0 when free */
		private float aspect;
		/** The frame in picture pixels */
		private final RectF frame = new RectF();
		/**
		 * Maps picture pixels to view pixels as view = d + picture * scale.
		 */
		private float scale = 1, dx, dy;
		/**
		 * Set on ACTION_DOWN and read on every ACTION_MOVE of the same gesture; 0 means the drag
		 * does nothing.
		 */
		private int grab;
		/**
		 * The previous touch point in picture pixels; the frame moves by the difference from it.
		 */
		private float lastX, lastY;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			// A 2 dp stroke for the frame outline.
			paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		}

		/** Starts with the largest centred frame of the aspect */
		void setImage(Bitmap bitmap, int aspectX, int aspectY) {
			this.bitmap = bitmap;
			// Example: aspectX 16 and aspectY 9 give an aspect of about 1.78.
			aspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0;
			float width = bitmap.getWidth();
			float height = bitmap.getHeight();
			if (aspect > 0) {
				// Example: a 1000x1000 bitmap with aspect 16/9 gives width = min(1000, 1777) =
				// 1000 and height 562.5. The offset below then places the frame 218.75 pixels
				// down, which centres it.
				width = Math.min(width, height * aspect);
				height = width / aspect;
			}
			frame.set(0, 0, width, height);
			frame.offset((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2);
			invalidate();
		}

		Rect getFrame() {
			Rect rect = new Rect();
			// RectF.round rounds each side to the nearest integer.
			frame.round(rect);
			return rect;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Fits the whole bitmap inside the view and centres it. Example: a 1080x1500 view and
			// a 2000x1000 bitmap give scale 0.54, dx 0 and dy (1500 - 540) / 2 = 480. setImage
			// runs in onCreate, before layout, so bitmap is already set here.
			scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			dx = (w - bitmap.getWidth() * scale) / 2;
			dy = (h - bitmap.getHeight() * scale) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.save();
			canvas.translate(dx, dy);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();
			// The frame is taken through the same transform as the bitmap, so the outline lies
			// exactly over the picture pixels that save will cut.
			RectF shown = new RectF(dx + frame.left * scale, dy + frame.top * scale,
					dx + frame.right * scale, dy + frame.bottom * scale);
			Path outside = new Path();
			// With EVEN_ODD the inner rectangle becomes a hole, so only the area outside the frame
			// is dimmed.
			outside.setFillType(Path.FillType.EVEN_ODD);
			outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			outside.addRect(shown, Path.Direction.CW);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			canvas.drawPath(outside, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			canvas.drawRect(shown, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// in picture pixels
			float x = (event.getX() - dx) / scale;
			float y = (event.getY() - dy) / scale;
			// A 24 dp touch margin, converted to picture pixels so that the grab area stays the
			// same size on screen at any zoom.
			float reach = 24 * getResources().getDisplayMetrics().density / scale;
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					grab = 0;
					if (y > frame.top - reach && y < frame.bottom + reach) {
						// The left edge is tested first, so on a frame narrower than two margins a
						// touch near both vertical edges grabs LEFT; TOP wins over BOTTOM in the
						// same way.
						grab |= Math.abs(x - frame.left) < reach ? LEFT : Math.abs(x - frame.right) < reach ? RIGHT : 0;
					}
					if (x > frame.left - reach && x < frame.right + reach) {
						grab |= Math.abs(y - frame.top) < reach ? TOP : Math.abs(y - frame.bottom) < reach ? BOTTOM : 0;
					}
					// Only a touch that is inside the frame and near no edge moves it; a touch far
					// outside leaves grab at 0.
					if (grab == 0 && frame.contains(x, y)) {
						grab = MOVE;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (grab == MOVE) {
						// The offset is clamped so that the frame stays on the picture. Example:
						// with left at 10 and a drag of -30, the frame moves by only -10.
						frame.offset(Math.max(-frame.left, Math.min(x - lastX, bitmap.getWidth() - frame.right)),
								Math.max(-frame.top, Math.min(y - lastY, bitmap.getHeight() - frame.bottom)));
					} else if (grab != 0) {
						// The minimum side is the touch margin, capped at the picture's shorter
						// side so that it can always fit.
						resize(x, y, Math.min(reach, Math.min(bitmap.getWidth(), bitmap.getHeight())));
					}
					invalidate();
					break;
			}
			// Updated on every event, including ACTION_DOWN, so the first move measures from the
			// touch-down point.
			lastX = x;
			lastY = y;
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
		}

		/** The grabbed edges follow the point (x, y), held to the aspect and the picture */
		private void resize(float x, float y, float min) {
			boolean horizontal = (grab & (LEFT | RIGHT)) != 0;
			boolean vertical = (grab & (TOP | BOTTOM)) != 0;
			// the corner that stays
			float fixedX = (grab & LEFT) != 0 ? frame.right : frame.left;
			float fixedY = (grab & TOP) != 0 ? frame.bottom : frame.top;
			// A side that is not grabbed keeps its current length; a grabbed side is measured from
			// the fixed corner and never drops below min.
			float width = horizontal ? Math.max(min, (grab & LEFT) != 0 ? fixedX - x : x - fixedX) : frame.width();
			float height = vertical ? Math.max(min, (grab & TOP) != 0 ? fixedY - y : y - fixedY) : frame.height();
			if (aspect > 0) {
				// A pure horizontal drag sets the height from the width, a pure vertical drag sets
				// the width from the height, and a corner drag keeps the larger side. Example:
				// with aspect 2, a corner drag to width 300 and height 100 gives 300 > 200, so the
				// height becomes 150.
				if (!vertical || horizontal && width > height * aspect) {
					height = width / aspect;
				} else {
					width = height * aspect;
				}
			}
			// The room left between the fixed corner and the picture edge in the direction the
			// frame grows.
			float roomX = (grab & LEFT) != 0 ? fixedX : bitmap.getWidth() - fixedX;
			float roomY = (grab & TOP) != 0 ? fixedY : bitmap.getHeight() - fixedY;
			// Shrinking to fit keeps the aspect. Example: room 200 with aspect 2 gives 200x100.
			// The height check that follows can then shrink both sides again.
			if (width > roomX) {
				height = aspect > 0 ? roomX / aspect : height;
				width = roomX;
			}
			if (height > roomY) {
				width = aspect > 0 ? roomY * aspect : width;
				height = roomY;
			}
			// The frame is rebuilt outward from the fixed corner, so that corner stays where it
			// was.
			float left = (grab & LEFT) != 0 ? fixedX - width : fixedX;
			float top = (grab & TOP) != 0 ? fixedY - height : fixedY;
			frame.set(left, top, left + width, top + height);
		}
	}
}
