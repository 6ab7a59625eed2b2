/*
 * Opens PreviewActivity for image 2 with fixed crop extras and checks which crop it shows in each
 * orientation and what its set button returns. The portrait crop 100,50 to 400,550 gives a 300 by
 * 500 bitmap in portrait, and the default landscape crop 0,150 to 500,450 gives 500 by 300 in
 * landscape. The set button finishes the activity with RESULT_OK, the answer ImageActivity waits
 * for before it sets the wallpaper.
 */
package com.telderex.ladybug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

	private PreviewActivity open() {
		return open(0f, 150f, 500f, 450f);
	}

	/**
	 * The portrait crop is fixed and only the landscape one varies, so a test can ask for the
	 * whole 800 by 600 image.
	 */
	private PreviewActivity open(float landscapeLeft, float landscapeTop, float landscapeRight, float landscapeBottom) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
		intent.putExtra(Const.IMAGE_KEY, 2);
		intent.putExtra(Const.PORTRAIT_CLIP_RECT_LEFT, 100f);
		intent.putExtra(Const.PORTRAIT_CLIP_RECT_TOP, 50f);
		intent.putExtra(Const.PORTRAIT_CLIP_RECT_RIGHT, 400f);
		intent.putExtra(Const.PORTRAIT_CLIP_RECT_BOTTOM, 550f);
		intent.putExtra(Const.LANDSCAPE_CLIP_RECT_LEFT, landscapeLeft);
		intent.putExtra(Const.LANDSCAPE_CLIP_RECT_TOP, landscapeTop);
		intent.putExtra(Const.LANDSCAPE_CLIP_RECT_RIGHT, landscapeRight);
		intent.putExtra(Const.LANDSCAPE_CLIP_RECT_BOTTOM, landscapeBottom);
		return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
	}

	private static Bitmap shown(Activity activity) {
		ImageView view = (ImageView) activity.findViewById(R.id.image_view);
		// The cast assumes the view holds a BitmapDrawable, so the shown crop's size can be read
		// from its bitmap.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	@Config(qualifiers = "port")
	public void showsThePortraitCropAndItsSetButtonReturnsOk() {
		PreviewActivity activity = open();
		assertEquals(300, shown(activity).getWidth());
		assertEquals(500, shown(activity).getHeight());

		activity.findViewById(R.id.set_button).performClick();
		// The activity must finish with RESULT_OK set, since that result is what ImageActivity
		// acts on.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	@Config(qualifiers = "land")
	public void showsTheLandscapeCropInLandscape() {
		Bitmap bitmap = shown(open());
		assertEquals(500, bitmap.getWidth());
		assertEquals(300, bitmap.getHeight());

		// A crop of the whole image is the decoded bitmap itself: it must not be recycled
		assertFalse(shown(open(0f, 0f, 800f, 600f)).isRecycled());
	}
}
