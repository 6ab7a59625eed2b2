/*
 * A custom ImageView that lays a crop rectangle over the displayed image and lets the user drag it
 * or resize it by its edge handles, while it keeps the wallpaper's desired aspect ratio. onDraw
 * lazily fits mImageRect to the drawable and then places mClipRect, either centred or restored
 * from setSavedClipRect. It then paints a tinted overlay with portrait and landscape preview areas
 * cut out. Every move, resize or relayout passes through fixClipRect, which enforces a minimum
 * width and keeps the rect inside mImageRect, then rebuilds the inner rects and handles. The
 * getFinal methods map the crop into the drawable's intrinsic pixel coordinates.
 */
package com.telderex.ladybug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * setSavedClipRect must be called before the first onDraw to take effect, because initClipRect
 * only runs while mInitClipRect is false.
 */
@SuppressLint("ServiceCast")
public class CustomImageView extends ImageView implements View.OnTouchListener {

	/**
	 * Half the side length, in view pixels, of each drawn edge handle square.
	 */
	private static final int SIDE_RECT_RADIUS = 12;
	/**
	 * Half-size of the hit box around each handle centre; it is larger than the drawn handle so
	 * the handles are easier to grab.
	 */
	private static final int SIDE_RECT_TOUCH_RADIUS = 18;
	/**
	 * Minimum crop width in view pixels that fixClipRect enforces.
	 */
	private static final int MIN_WALLPAPER_WIDTH = 100;

	private Context mContext;

	/**
	 * False until initClipRect has placed mClipRect, which happens once; nothing shown resets it.
	 */
	private boolean mInitClipRect = false;
	/**
	 * Cleared whenever the drawable or view size changes so that initImageRect refits the image
	 * and rebuilds the temp bitmap.
	 */
	private boolean mInitImageRect = false;

	/**
	 * View-coordinate area the drawable occupies after an aspect-preserving fit, centred along the
	 * slack axis.
	 */
	private RectF mImageRect = new RectF();

	private final Paint clipRectPaint = new Paint();
	private final Paint portraitClipRectPaint = new Paint();
	private final Paint landscapeClipRectPaint = new Paint();
	private final Paint strokePaint = new Paint();
	private final Paint innerStrokePaint = new Paint();
	private final Paint sideRectPaint = new Paint();

	private RectF mClipRect = new RectF();
	private RectF mPortraitClipRect = new RectF();
	private RectF mLandscapeClipRect = new RectF();

	private RectF mSideRectLeft = new RectF();
	private RectF mSideRectTop = new RectF();
	private RectF mSideRectRight = new RectF();
	private RectF mSideRectBottom = new RectF();

	/**
	 * Portrait width divided by portrait height of the display, whatever the current orientation.
	 */
	private float mDeviceRatio;
	/**
	 * Desired minimum wallpaper width divided by height; the crop rect is kept at this ratio.
	 */
	private float mWallpaperRatio;

	private int mTouchMode = 0;
	private int mExpandSide = 0;
	private float mPrevX = 0, mPrevY = 0;

	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_EXPAND = 1;
	private static final int TOUCH_MODE_MOVE = 2;

	private static final int EXPAND_NONE = 0;
	private static final int EXPAND_LEFT = 1;
	private static final int EXPAND_TOP = 2;
	private static final int EXPAND_RIGHT = 3;
	private static final int EXPAND_BOTTOM = 4;

	/**
	 * Crop rect and matching image rect from an earlier layout, both in view coordinates;
	 * initClipRect rescales the first from the second to the current image rect.
	 */
	private RectF mSavedClipRect;

	private RectF mOldImageRect;

	private ArrayList<OnClipRectInitListener> mOnClipRectInitListenerList;

	/**
	 * Offscreen overlay layer. Drawing here lets the CLEAR-mode paints erase only the overlay
	 * tint, so the image drawn by super.onDraw shows through the preview areas.
	 */
	private Bitmap mTempBitmap;
	private Canvas mTempCanvas;

	/**
	 * Called once from initClipRect, after mClipRect is first placed.
	 */
	public interface OnClipRectInitListener {
		public void onClipRectInit();
	}

	public CustomImageView(Context context) {
		super(context);

		mOnClipRectInitListenerList = new ArrayList<OnClipRectInitListener>();

		mContext = context;
		initView();
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mOnClipRectInitListenerList = new ArrayList<OnClipRectInitListener>();

		mContext = context;
		initView();
	}

	public void addOnClipRectInitListener(OnClipRectInitListener listener) {
		mOnClipRectInitListenerList.add(listener);
	}

	private void initView() {
		strokePaint.setColor(Color.parseColor("#278aaf"));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);

		innerStrokePaint.set(strokePaint);
		innerStrokePaint.setStrokeWidth(1);

		clipRectPaint.setStyle(Paint.Style.FILL);
		clipRectPaint.setColor(Color.parseColor("#55278aaf"));

		sideRectPaint.setStyle(Paint.Style.FILL);
		sideRectPaint.setColor(Color.parseColor("#278aaf"));

		portraitClipRectPaint.setStyle(Paint.Style.FILL);
		portraitClipRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		landscapeClipRectPaint.setStyle(Paint.Style.FILL);
		landscapeClipRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		setOnTouchListener(this);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);

		// Clearing the flag makes the next onDraw refit mImageRect to the new drawable and
		// recreate the temp bitmap.
		mInitImageRect = false;
		fixClipRect();
	}

	/**
	 * Requires a non-null drawable, a laid-out view with non-zero size, and an Activity context,
	 * because the context is cast to Activity to read display metrics.
	 */
	private void initImageRect() {
		if (mInitImageRect == false) {
			// Recycles the earlier overlay before allocating one at the current view size.
			if (mTempBitmap != null)
				mTempBitmap.recycle();
			mTempBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			mTempCanvas = new Canvas(mTempBitmap);

			Drawable image = getDrawable();
			int imageWidth = image.getIntrinsicWidth();
			int imageHeight = image.getIntrinsicHeight();
			float imageRatio = (float) imageWidth / (float) imageHeight;

			float imageViewRatio = (float) getWidth() / (float) getHeight();

			// Fits the image inside the view. For a 500x1000 view (ratio 0.5) and an 800x400 image
			// (ratio 2), drawHeight is 0.5/2*1000 = 250 and top is 375. For a 1000x500 view and a
			// 400x400 image, drawWidth is 1/2*1000 = 500 and left is 250.
			if (imageRatio > imageViewRatio) {
				mImageRect.left = 0;
				mImageRect.right = getWidth();
				float drawHeight = imageViewRatio / imageRatio * getHeight();
				mImageRect.top = (getHeight() - drawHeight) / 2;
				mImageRect.bottom = mImageRect.top + drawHeight;
			} else {
				mImageRect.top = 0;
				mImageRect.bottom = getHeight();
				float drawWidth = imageRatio / imageViewRatio * getWidth();
				mImageRect.left = (getWidth() - drawWidth) / 2;
				mImageRect.right = mImageRect.left + drawWidth;
			}

			WallpaperManager wallpaperManager = (WallpaperManager) mContext
					.getSystemService(Context.WALLPAPER_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			float devicePortraitWidth, devicePortraitHeight;
			// In landscape the metrics' width and height are swapped so that mDeviceRatio always
			// describes the portrait shape. Density multiplies both sides, so it cancels in the
			// ratio.
			if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				devicePortraitWidth = displayMetrics.widthPixels
						* displayMetrics.density;
				devicePortraitHeight = displayMetrics.heightPixels
						* displayMetrics.density;
			} else {
				devicePortraitHeight = displayMetrics.widthPixels
						* displayMetrics.density;
				devicePortraitWidth = displayMetrics.heightPixels
						* displayMetrics.density;
			}
			mDeviceRatio = devicePortraitWidth / devicePortraitHeight;
			mWallpaperRatio = wallpaperManager.getDesiredMinimumWidth()
					/ (float) wallpaperManager.getDesiredMinimumHeight();

			mInitImageRect = true;
		}
	}

	private void initClipRect() {
		if (mInitClipRect == false) {
			// Without saved state, the crop is the largest wallpaper-ratio rect that fits the
			// image rect, centred. For a 500x500 image rect and a wallpaper ratio of 2, the crop
			// is 500x250 at y offset 125. For a ratio of 0.5, it is 250x500.
			if (mSavedClipRect == null) {
				float imageRatio = mImageRect.width() / mImageRect.height();
				float startWidth;
				if (mWallpaperRatio > imageRatio) {
					startWidth = mImageRect.width();
				} else {
					startWidth = mImageRect.height() * mWallpaperRatio;
				}
				float clipRectWidth = startWidth;
				float clipRectHeight = startWidth / mWallpaperRatio;

				float clipRectX = mImageRect.left
						+ (mImageRect.width() - clipRectWidth) / 2;
				float clipRectY = mImageRect.top
						+ (mImageRect.height() - clipRectHeight) / 2;

				mClipRect
						.set(clipRectX, clipRectY, clipRectX + clipRectWidth,
								clipRectY + clipRectHeight);

				updateInnerRects();
			} else {
				// Restores the saved crop by scaling its offset and size by the width ratio of the
				// new and old image rects. With old left 0 and width 400, and new left 100 and
				// width 800, the scale is 2 and a saved left of 50 becomes 50*2+100 = 200.
				float scale = mImageRect.width() / mOldImageRect.width();

				float newClipRectWidth = mSavedClipRect.width() * scale;
				float newClipRectHeight = mSavedClipRect.height() * scale;

				mClipRect.left = mSavedClipRect.left;
				mClipRect.top = mSavedClipRect.top;
				mClipRect.left -= mOldImageRect.left;
				mClipRect.top -= mOldImageRect.top;
				mClipRect.left *= scale;
				mClipRect.top *= scale;
				mClipRect.left += mImageRect.left;
				mClipRect.top += mImageRect.top;
				mClipRect.right = mClipRect.left + newClipRectWidth;
				mClipRect.bottom = mClipRect.top + newClipRectHeight;

				// fixClipRect also refreshes the inner rects and handles, which the other branch
				// does directly.
				fixClipRect();
			}

			mInitClipRect = true;

			if (mOnClipRectInitListenerList != null) {
				for (OnClipRectInitListener listener : mOnClipRectInitListenerList) {
					if (listener != null)
						listener.onClipRectInit();
				}
			}
		}
	}

	/**
	 * Derives the preview rects and handles from mClipRect. Call it after every change to
	 * mClipRect, since onDraw and onTouch read these rects.
	 */
	private void updateInnerRects() {
		float clipRectWidth = mClipRect.width();
		float clipRectHeight = mClipRect.height();

		float clipRectX = mClipRect.left;
		float clipRectY = mClipRect.top;

		{
			// Portrait preview: full crop height, width = height*mDeviceRatio, centred
			// horizontally. For a 400x200 crop and a ratio of 0.5, it is 100x200 starting 150 from
			// the crop's left.
			float clipRectTempWidth = clipRectHeight * mDeviceRatio;
			float clipRectTempHeight = clipRectHeight;
			float clipRectTempX = clipRectX + 0.5f * clipRectWidth
					- 0.5f * clipRectTempWidth;
			float clipRectTempY = clipRectY;

			mPortraitClipRect.set(clipRectTempX, clipRectTempY,
					clipRectTempX + clipRectTempWidth, clipRectTempY
							+ clipRectTempHeight);
		}

		{
			// Landscape preview is the portrait shape turned sideways: width = crop height, height
			// = crop height*mDeviceRatio, centred both ways. For the same 400x200 crop, it is
			// 200x100 at offsets 100 and 50.
			float clipRectTempWidth = clipRectHeight;
			float clipRectTempHeight = clipRectHeight * mDeviceRatio;
			float clipRectTempX = clipRectX + 0.5f * clipRectWidth
					- 0.5f * clipRectTempWidth;
			float clipRectTempY = clipRectY + 0.5f * clipRectHeight
					- 0.5f * clipRectTempHeight;

			mLandscapeClipRect.set(clipRectTempX, clipRectTempY,
					clipRectTempX + clipRectTempWidth, clipRectTempY
							+ clipRectTempHeight);
		}

		// Side handles are squares centered on the middle of each clip rect edge
		{
			float centerX = mClipRect.left;
			float centerY = mClipRect.top
					+ (mClipRect.bottom - mClipRect.top) / 2;

			mSideRectLeft.set(centerX - SIDE_RECT_RADIUS,
					centerY - SIDE_RECT_RADIUS, centerX
							+ SIDE_RECT_RADIUS, centerY
							+ SIDE_RECT_RADIUS);
		}

		{
			float centerX = mClipRect.left
					+ (mClipRect.right - mClipRect.left) / 2;
			float centerY = mClipRect.top;

			mSideRectTop.set(centerX - SIDE_RECT_RADIUS,
					centerY - SIDE_RECT_RADIUS, centerX
							+ SIDE_RECT_RADIUS, centerY
							+ SIDE_RECT_RADIUS);
		}

		{
			float centerX = mClipRect.right;
			float centerY = mClipRect.top
					+ (mClipRect.bottom - mClipRect.top) / 2;

			mSideRectRight.set(centerX - SIDE_RECT_RADIUS,
					centerY - SIDE_RECT_RADIUS, centerX
							+ SIDE_RECT_RADIUS, centerY
							+ SIDE_RECT_RADIUS);
		}

		{
			float centerX = mClipRect.left
					+ (mClipRect.right - mClipRect.left) / 2;
			float centerY = mClipRect.bottom;

			mSideRectBottom.set(centerX - SIDE_RECT_RADIUS,
					centerY - SIDE_RECT_RADIUS, centerX
							+ SIDE_RECT_RADIUS, centerY
							+ SIDE_RECT_RADIUS);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Image rect must be set before the clip rect, since initClipRect positions the crop
		// relative to mImageRect.
		initImageRect();
		initClipRect();

		if (canvas == null)
			return;

		if (mTempBitmap == null || mTempCanvas == null)
			return;

		// Wipes the overlay to transparent each frame so earlier crop positions don't linger.
		mTempBitmap.eraseColor(Color.argb(0, 0, 0, 0));

		// The crop area gets the tint twice, so it reads darker than the rest. The CLEAR fills
		// that follow then make the preview areas fully transparent.
		mTempCanvas.drawColor(Color.parseColor("#55278aaf"));

		mTempCanvas.drawRect(mClipRect, clipRectPaint);
		mTempCanvas.drawRect(mClipRect, strokePaint);

		mTempCanvas.drawRect(mPortraitClipRect, portraitClipRectPaint);
		mTempCanvas.drawRect(mPortraitClipRect, innerStrokePaint);

		mTempCanvas.drawRect(mLandscapeClipRect, landscapeClipRectPaint);
		mTempCanvas.drawRect(mLandscapeClipRect, innerStrokePaint);

		mTempCanvas.drawRect(mSideRectLeft, sideRectPaint);
		mTempCanvas.drawRect(mSideRectTop, sideRectPaint);
		mTempCanvas.drawRect(mSideRectRight, sideRectPaint);
		mTempCanvas.drawRect(mSideRectBottom, sideRectPaint);

		canvas.drawBitmap(mTempBitmap, 0, 0, null);
	}

	/**
	 * Returns the live field, not a copy, so callers' changes alter the view's state.
	 */
	public RectF getImageRect() {
		return mImageRect;
	}

	public RectF getClipRect() {
		return mClipRect;
	}

	/**
	 * Both rects are in view coordinates. Only the widths of the two image rects set the restore
	 * scale.
	 */
	public void setSavedClipRect(float clipL, float clipT, float clipR,
			float clipB, float imageL, float imageT, float imageR, float imageB) {
		mSavedClipRect = new RectF();
		mSavedClipRect.left = clipL;
		mSavedClipRect.top = clipT;
		mSavedClipRect.right = clipR;
		mSavedClipRect.bottom = clipB;

		mOldImageRect = new RectF();
		mOldImageRect.left = imageL;
		mOldImageRect.top = imageT;
		mOldImageRect.right = imageR;
		mOldImageRect.bottom = imageB;
	}

	/**
	 * Converts the crop from view coordinates into the drawable's intrinsic pixels. With an
	 * intrinsic width of 2000 and an image rect width of 500, ratioWidth is 4, and a crop left of
	 * 150 with an image left of 100 maps to (150-100)*4 = 200.
	 */
	public RectF getFinalRect() {
		RectF newClipRect = new RectF();
		newClipRect.set(mClipRect);
		float oldClipRectWidth = newClipRect.width();
		float oldClipRectHeight = newClipRect.height();
		Drawable image = getDrawable();
		float ratioWidth = (float) image.getIntrinsicWidth()
				/ mImageRect.width();
		float ratioHeight = (float) image.getIntrinsicHeight()
				/ mImageRect.height();
		float newClipRectWidth = oldClipRectWidth * ratioWidth;
		float newClipRectHeight = oldClipRectHeight * ratioHeight;
		newClipRect.left = (newClipRect.left - mImageRect.left) * ratioWidth;
		newClipRect.top = (newClipRect.top - mImageRect.top) * ratioHeight;
		newClipRect.right = newClipRect.left + newClipRectWidth;
		newClipRect.bottom = newClipRect.top + newClipRectHeight;
		return newClipRect;
	}

	/**
	 * Same portrait shape as mPortraitClipRect, computed in intrinsic pixel coordinates from
	 * getFinalRect.
	 */
	public RectF getPortraitFinalRect() {
		RectF finalRect = getFinalRect();

		RectF portraitRect = new RectF();
		portraitRect.top = finalRect.top;
		portraitRect.bottom = finalRect.bottom;
		float portraitRectWidth = (portraitRect.bottom - portraitRect.top)
				* mDeviceRatio;
		portraitRect.left = finalRect.left
				+ (finalRect.width() - portraitRectWidth) / 2;
		portraitRect.right = portraitRect.left + portraitRectWidth;

		return portraitRect;
	}

	/**
	 * Mirrors updateInnerRects: the portrait preview's sides are swapped and it is centred in the
	 * final rect.
	 */
	public RectF getLandscapeFinalRect() {
		RectF finalRect = getFinalRect();

		RectF portraitRect = getPortraitFinalRect();

		RectF landscapeRect = new RectF();
		float landscapeRectWidth = portraitRect.height();
		float landscapeRectHeight = portraitRect.width();

		landscapeRect.left = finalRect.left
				+ (finalRect.width() - landscapeRectWidth) / 2;
		landscapeRect.right = landscapeRect.left + landscapeRectWidth;

		landscapeRect.top = finalRect.top
				+ (finalRect.height() - landscapeRectHeight) / 2;
		landscapeRect.bottom = landscapeRect.top + landscapeRectHeight;

		return landscapeRect;
	}

	/**
	 * Square hit test rather than a circle: both axis distances must be strictly under
	 * targetDistance.
	 */
	private static boolean near(float cx, float cy, float x, float y,
			float targetDistance) {
		float distX = Math.abs(cx - x);
		float distY = Math.abs(cy - y);
		return distX < targetDistance && distY < targetDistance;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;

		int action = event.getAction();
		int maskAction = action & MotionEvent.ACTION_MASK;

		float x = event.getX();
		float y = event.getY();

		switch (maskAction) {
		// Handles are tested left, top, right, then bottom, and the first hit wins when they
		// overlap. Any other touch, even outside the crop, starts a move.
		case MotionEvent.ACTION_DOWN: {
			if (near(mSideRectLeft.centerX(), mSideRectLeft.centerY(), x, y,
					SIDE_RECT_TOUCH_RADIUS)) {
				mTouchMode = TOUCH_MODE_EXPAND;
				mExpandSide = EXPAND_LEFT;
			} else if (near(mSideRectTop.centerX(), mSideRectTop.centerY(), x,
					y, SIDE_RECT_TOUCH_RADIUS)) {
				mTouchMode = TOUCH_MODE_EXPAND;
				mExpandSide = EXPAND_TOP;
			} else if (near(mSideRectRight.centerX(), mSideRectRight.centerY(),
					x, y, SIDE_RECT_TOUCH_RADIUS)) {
				mTouchMode = TOUCH_MODE_EXPAND;
				mExpandSide = EXPAND_RIGHT;
			} else if (near(mSideRectBottom.centerX(),
					mSideRectBottom.centerY(), x, y, SIDE_RECT_TOUCH_RADIUS)) {
				mTouchMode = TOUCH_MODE_EXPAND;
				mExpandSide = EXPAND_BOTTOM;
			} else {
				mTouchMode = TOUCH_MODE_MOVE;
			}

			// Stores the last position so each ACTION_MOVE applies only the delta since the
			// previous event.
			mPrevX = x;
			mPrevY = y;
			handled = true;
		}
			break;

		case MotionEvent.ACTION_MOVE: {
			float diffX = x - mPrevX;
			float diffY = y - mPrevY;

			if (mTouchMode == TOUCH_MODE_EXPAND) {
				switch (mExpandSide) {
				// Moves the dragged edge, clamps it, then changes the other axis symmetrically to
				// keep the wallpaper ratio. For a 300x150 crop at ratio 2 dragged 20 further left,
				// the width becomes 320 and the height 160, adding 5 above and 5 below.
				case EXPAND_LEFT: {
					mClipRect.left += diffX;

					fixClipRect();

					{
						float oldClipRectHeight = mClipRect.height();
						float newClipRectHeight = mClipRect.width()
								/ mWallpaperRatio;

						float additionalHeight = (newClipRectHeight - oldClipRectHeight) / 2;
						mClipRect.top -= additionalHeight;
						mClipRect.bottom += additionalHeight;
					}
				}
					break;
				case EXPAND_TOP: {
					mClipRect.top += diffY;

					fixClipRect();

					{
						float oldClipRectWidth = mClipRect.width();
						float newClipRectWidth = mClipRect.height()
								* mWallpaperRatio;

						float additionalWidth = (newClipRectWidth - oldClipRectWidth) / 2;
						mClipRect.left -= additionalWidth;
						mClipRect.right += additionalWidth;
					}
				}
					break;
				case EXPAND_RIGHT: {
					mClipRect.right += diffX;

					fixClipRect();

					{
						float oldClipRectHeight = mClipRect.height();
						float newClipRectHeight = mClipRect.width()
								/ mWallpaperRatio;

						float additionalHeight = (newClipRectHeight - oldClipRectHeight) / 2;
						mClipRect.top -= additionalHeight;
						mClipRect.bottom += additionalHeight;
					}
				}
					break;
				case EXPAND_BOTTOM: {
					mClipRect.bottom += diffY;

					fixClipRect();

					{
						float oldClipRectWidth = mClipRect.width();
						float newClipRectWidth = mClipRect.height()
								* mWallpaperRatio;

						float additionalWidth = (newClipRectWidth - oldClipRectWidth) / 2;
						mClipRect.left -= additionalWidth;
						mClipRect.right += additionalWidth;
					}
				}
					break;
				}
			} else if (mTouchMode == TOUCH_MODE_MOVE) {
				mClipRect.left += diffX;
				mClipRect.right += diffX;
				mClipRect.top += diffY;
				mClipRect.bottom += diffY;
			}

			// Clamps again, because the ratio correction or a move can push the crop past the
			// image edges.
			fixClipRect();

			mPrevX = x;
			mPrevY = y;

			invalidate();
			handled = true;
		}
			break;

		// Down, move, up and cancel report the event as handled; other actions, such as extra
		// pointers, return false.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			mExpandSide = EXPAND_NONE;
			mTouchMode = TOUCH_MODE_NONE;
			handled = true;
		}
			break;
		}

		return handled;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Keeps the previous image rect so the crop can be rescaled from old to new layout.
		RectF oldImageRect = new RectF();
		oldImageRect.set(mImageRect);

		mInitImageRect = false;
		// Also recreates the temp bitmap at the new size.
		initImageRect();

		// The scale comes from widths only. On the first layout mClipRect is not yet placed, but
		// initClipRect still runs in onDraw and overwrites all four sides, since mInitClipRect is
		// false.
		float scale = mImageRect.width() / oldImageRect.width();

		float newClipRectWidth = mClipRect.width() * scale;
		float newClipRectHeight = mClipRect.height() * scale;

		mClipRect.left -= oldImageRect.left;
		mClipRect.top -= oldImageRect.top;
		mClipRect.left *= scale;
		mClipRect.top *= scale;
		mClipRect.left += mImageRect.left;
		mClipRect.top += mImageRect.top;
		mClipRect.right = mClipRect.left + newClipRectWidth;
		mClipRect.bottom = mClipRect.top + newClipRectHeight;

		fixClipRect();
	}

	/**
	 * Enforces the crop rules in order: minimum width, then the horizontal bounds, then the
	 * vertical bounds. It ends by rebuilding the inner rects and handles.
	 */
	private void fixClipRect() {
		// Widens the crop symmetrically to the minimum and sets its height to match. For an 80x40
		// crop at ratio 2, 10 is added on each side and 5 above and below, giving 100x50.
		if (mClipRect.width() < MIN_WALLPAPER_WIDTH) {
			float additionalWidth = (MIN_WALLPAPER_WIDTH - mClipRect.width()) / 2;

			mClipRect.left -= additionalWidth;
			mClipRect.right += additionalWidth;

			float minAdditionalHeight = MIN_WALLPAPER_WIDTH / mWallpaperRatio;

			float additionalHeight = (minAdditionalHeight - mClipRect.height()) / 2;

			mClipRect.top -= additionalHeight;
			mClipRect.bottom += additionalHeight;
		}

		boolean leftCropped = false;
		boolean topCropped = false;

		// A crop past one edge is shifted back whole, keeping its size.
		if (mClipRect.left < mImageRect.left) {
			float width = mClipRect.width();
			mClipRect.left = mImageRect.left;
			mClipRect.right = mImageRect.left + width;
			leftCropped = true;
		}

		if (mClipRect.right > mImageRect.right) {
			float width = mClipRect.width();
			mClipRect.right = mImageRect.right;
			// When the crop spilled past both sides, it is trimmed to the image width and its
			// height shrinks symmetrically to keep the ratio. For a 600x300 crop at ratio 2
			// against a 500-wide image, the width becomes 500 and 25 is removed from the top and
			// the bottom.
			if (!leftCropped) {
				mClipRect.left = mImageRect.right - width;
			} else {
				float newWidth = mClipRect.width();
				float newHeight = newWidth / mWallpaperRatio;
				float additionalHeight = (mClipRect.height() - newHeight) / 2;

				mClipRect.top += additionalHeight;
				mClipRect.bottom -= additionalHeight;
			}
		}

		if (mClipRect.top < mImageRect.top) {
			float height = mClipRect.height();
			mClipRect.top = mImageRect.top;
			mClipRect.bottom = mImageRect.top + height;
			topCropped = true;
		}

		// Vertical counterpart: when both top and bottom overflow, the height is trimmed to the
		// image and the width shrinks symmetrically to keep the ratio.
		if (mClipRect.bottom > mImageRect.bottom) {
			float height = mClipRect.height();
			mClipRect.bottom = mImageRect.bottom;
			if (!topCropped) {
				mClipRect.top = mImageRect.bottom - height;
			} else {
				float newHeight = mClipRect.height();
				float newWidth = newHeight * mWallpaperRatio;
				float additionalWidth = (mClipRect.width() - newWidth) / 2;

				mClipRect.left += additionalWidth;
				mClipRect.right -= additionalWidth;
			}
		}

		updateInnerRects();
	}
}
