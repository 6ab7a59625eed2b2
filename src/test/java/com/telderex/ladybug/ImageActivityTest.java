/*
 * Drives ImageActivity in Robolectric: where the crop rect starts, how its handles resize it and a
 * drag moves it, the wrapping image buttons, setting the wallpaper directly or after the preview,
 * sharing, saving to storage, the store link, the interstitial's spacing, rotation and the ad
 * calls. setUp runs AsyncTask work at once and suggests a wallpaper twice the screen's width, and
 * each ratio check compares the crop with that suggestion. Helpers open an image and draw its view
 * once, as a screen would; the crop is not ready before that draw, which one test relies on.
 */
package com.telderex.ladybug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * LauncherWallpaperManager keeps the suggested size in static fields and returns it as the desired
 * minimum width and height, so what setUp suggests is what WallpaperManager reports back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherWallpaperManager.class)
public class ImageActivityTest {
	private static final float DELTA = 0.01f;

	private WallpaperManager mWallpaperManager;
	/**
	 * Suggested width over height; a 480 by 800 screen gives 960 / 800 = 1.2.
	 */
	private float mWallpaperRatio;

	@Before
	public void setUp() {
		// AsyncTask work now runs at once on the calling thread, but its result still reaches the
		// main looper as a posted message, which is why assertWallpaperSetFrom idles that looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// What a launcher does: suggest twice the screen's width by its height
		DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		mWallpaperManager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
		mWallpaperManager.suggestDesiredDimensions(2 * metrics.widthPixels, metrics.heightPixels);
		// The 2f keeps the division in floats; in ints 960 / 800 would give 1 instead of 1.2.
		mWallpaperRatio = 2f * metrics.widthPixels / metrics.heightPixels;
	}

	/**
	 * Starts the activity with pos as IMAGE_KEY and runs setup, but draws nothing, so the crop is
	 * not ready yet.
	 */
	private static ActivityController<ImageActivity> controller(int pos) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		intent.putExtra(Const.IMAGE_KEY, pos);
		return Robolectric.buildActivity(ImageActivity.class, intent).setup();
	}

	/** Opens the image and draws its view once, as the screen would. */
	private static ImageActivity open(int pos) {
		ImageActivity activity = controller(pos).get();
		draw(activity);
		return activity;
	}

	private static CustomImageView view(ImageActivity activity) {
		return (CustomImageView) activity.findViewById(R.id.image_view);
	}

	private static void draw(ImageActivity activity) {
		CustomImageView view = view(activity);
		// createBitmap throws on a zero width or height, so this only works once the view has been
		// laid out.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void drag(CustomImageView view, float fromX, float fromY, float toX, float toY) {
		// One down, one move and one up: the view gets the whole displacement as a single step, so
		// any clamping applies to the full distance at once.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Drags the clip rect's right handle by dx, as a finger would. */
	private static void dragRightHandle(CustomImageView view, float dx) {
		RectF clip = view.getClipRect();
		// Touches the right edge at its vertical middle, where the tests expect the side handle to
		// be caught rather than a move of the whole rect.
		drag(view, clip.right, clip.centerY(), clip.right + dx, clip.centerY());
	}

	/**
	 * True when inner lies within outer, each edge given DELTA of slack so float rounding at a
	 * shared edge still counts as inside; the outer rect comes first.
	 */
	private static boolean inside(RectF outer, RectF inner) {
		return inner.left >= outer.left - DELTA && inner.top >= outer.top - DELTA
				&& inner.right <= outer.right + DELTA && inner.bottom <= outer.bottom + DELTA;
	}

	private static int shownImage(ImageActivity activity) {
		return shadowOf(view(activity).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void cropRectStartsCentredAtTheWallpaperRatioWithBothFramesInside() {
		ImageActivity activity = open(4);
		CustomImageView view = view(activity);
		assertEquals(Const.IMAGES[4], shownImage(activity));

		RectF clip = view.getClipRect();
		RectF image = view.getImageRect();
		assertTrue(clip.width() > 0);
		assertEquals(mWallpaperRatio, clip.width() / clip.height(), DELTA);
		assertEquals(image.centerX(), clip.centerX(), DELTA);
		assertEquals(image.centerY(), clip.centerY(), DELTA);
		assertTrue(inside(image, clip));

		RectF finalRect = view.getFinalRect();
		// Outer rect first: the final rect must contain both the portrait and the landscape crops,
		// not the reverse.
		assertTrue(inside(finalRect, view.getPortraitFinalRect()));
		assertTrue(inside(finalRect, view.getLandscapeFinalRect()));
	}

	@Test
	public void sideHandleResizesAtTheRatioButNoNarrowerThanTheMinimum() {
		CustomImageView view = view(open(0));
		RectF clip = new RectF(view.getClipRect());

		// Pulling the right handle 100 px inward narrows the rect by exactly 100, and the height
		// shrinks with it to keep the ratio.
		dragRightHandle(view, -100);
		RectF resized = view.getClipRect();
		assertEquals(clip.width() - 100, resized.width(), DELTA);
		assertEquals(mWallpaperRatio, resized.width() / resized.height(), DELTA);

		// Pulling the left handle 1000 px right would cross the right edge; the width stops at
		// 100, so 100 px is the narrowest the rect gets, still at the ratio and inside the image.
		drag(view, resized.left, resized.centerY(), resized.left + 1000, resized.centerY());
		assertEquals(100, view.getClipRect().width(), DELTA);
		assertEquals(mWallpaperRatio, view.getClipRect().width() / view.getClipRect().height(), DELTA);
		assertTrue(inside(view.getImageRect(), view.getClipRect()));
	}

	@Test
	public void dragInsideMovesTheRectWithinTheImage() {
		CustomImageView view = view(open(0));
		dragRightHandle(view, -150);
		RectF small = new RectF(view.getClipRect());

		// A drag that starts inside the rect moves it without resizing: +20 in x and -10 in y
		// shift left and top by the same amounts.
		drag(view, small.centerX(), small.centerY(), small.centerX() + 20, small.centerY() - 10);
		assertEquals(small.left + 20, view.getClipRect().left, DELTA);
		assertEquals(small.top - 10, view.getClipRect().top, DELTA);

		// Starts from the old centre, which still lies in the moved rect; the 1000 px push toward
		// the bottom right is clamped, leaving the rect flush with the image's right and bottom
		// edges at its old width.
		drag(view, small.centerX(), small.centerY(), small.centerX() + 1000, small.centerY() + 1000);
		RectF image = view.getImageRect();
		assertEquals(image.right, view.getClipRect().right, DELTA);
		assertEquals(image.bottom, view.getClipRect().bottom, DELTA);
		assertEquals(small.width(), view.getClipRect().width(), DELTA);
	}

	@Test
	public void leftAndRightButtonsWrapAround() {
		int last = Const.IMAGES.length - 1;
		ImageActivity activity = open(last);
		activity.findViewById(R.id.right_button).performClick();
		assertEquals(Const.IMAGES[0], shownImage(activity));
		activity.findViewById(R.id.left_button).performClick();
		assertEquals(Const.IMAGES[last], shownImage(activity));
	}

	/**
	 * Checks a wallpaper set from the view's current final rect: the wallpaper's size, the success
	 * toast and the progress dialog, which must have been shown and then dismissed.
	 */
	private void assertWallpaperSetFrom(CustomImageView view) {
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap wallpaper = shadowOf(mWallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertNotNull(wallpaper);
		RectF finalRect = view.getFinalRect();
		// The cast truncates before the 10 px comes off: a final rect 1000.7 wide gives a 990 px
		// wallpaper.
		assertEquals((int) finalRect.width() - 10, wallpaper.getWidth());
		assertEquals((int) finalRect.height() - 10, wallpaper.getHeight());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wallpaper_has_been_set), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void setButtonSetsTheCropAsWallpaper() {
		ImageActivity activity = open(7);
		activity.findViewById(R.id.set_button).performClick();
		assertWallpaperSetFrom(view(activity));
	}

	@Test
	public void previewGetsBothCropsAndItsOkSetsTheWallpaper() {
		ImageActivity activity = open(5);
		CustomImageView view = view(activity);
		activity.findViewById(R.id.preview_button).performClick();
		// Preview must start PreviewActivity with the image index and both crop rects as separate
		// float extras; four of the eight edges are sampled.
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(5, preview.getIntExtra(Const.IMAGE_KEY, -1));
		RectF portrait = view.getPortraitFinalRect();
		RectF landscape = view.getLandscapeFinalRect();
		assertEquals(portrait.left, preview.getFloatExtra(Const.PORTRAIT_CLIP_RECT_LEFT, -1), DELTA);
		assertEquals(portrait.bottom, preview.getFloatExtra(Const.PORTRAIT_CLIP_RECT_BOTTOM, -1), DELTA);
		assertEquals(landscape.top, preview.getFloatExtra(Const.LANDSCAPE_CLIP_RECT_TOP, -1), DELTA);
		assertEquals(landscape.right, preview.getFloatExtra(Const.LANDSCAPE_CLIP_RECT_RIGHT, -1), DELTA);

		// Handing RESULT_OK back as the preview's result makes the activity set the wallpaper from
		// the same crop.
		shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, null);
		assertWallpaperSetFrom(view);
	}

	@Test
	public void previewOkBeforeTheCropIsReadySetsTheWallpaperOnceItIs() {
		ImageActivity activity = controller(5).get();
		activity.findViewById(R.id.preview_button).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The view was never drawn, so even after idling no wallpaper is set.
		assertNull(shadowOf(mWallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));

		// The first draw readies the crop, and the set waiting since the preview's OK then runs.
		draw(activity);
		assertWallpaperSetFrom(view(activity));
	}

	private static File saved(String name) {
		// The app saves into a folder named after app_name at the root of external storage.
		return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/" + name);
	}

	@Test
	public void shareSavesTheImageAndOffersItToSendWhenOnline() throws Exception {
		ImageActivity activity = open(3);
		// A file where the app's folder belongs: there is nothing to offer
		File folder = saved("share.jpg").getParentFile();
		assertTrue(folder.createNewFile());
		activity.findViewById(R.id.share_button).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Removing the blocking file lets the next share create the folder.
		assertTrue(folder.delete());

		activity.findViewById(R.id.share_button).performClick();
		assertTrue(saved("share.jpg").isFile());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(saved("share.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareWithoutNetworkOnlySaysSo() {
		ImageActivity activity = open(3);
		// A null active network makes the app see itself offline, so the share stops at a toast:
		// no file saved and no activity started.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.share_button).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network is not available"));
		assertFalse(saved("share.jpg").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void saveToSdWritesTheImageAsJpegOrSaysItCouldNot() throws Exception {
		ImageActivity activity = open(9);
		// A file where the app's folder belongs: nothing can be written there
		File folder = saved("pic_9.jpg").getParentFile();
		assertTrue(folder.createNewFile());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.save_to_sd));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image has not been saved"));
		assertTrue(folder.delete());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.save_to_sd));
		byte[] file = Files.readAllBytes(saved("pic_9.jpg").toPath());
		// 0xFF 0xD8 is the marker every JPEG file starts with, so the file is a JPEG whatever its
		// name.
		assertEquals((byte) 0xFF, file[0]);
		assertEquals((byte) 0xD8, file[1]);
		Bitmap jpeg = BitmapFactory.decodeFile(saved("pic_9.jpg").getPath());
		assertEquals(800, jpeg.getWidth());
		assertEquals(600, jpeg.getHeight());
		assertEquals(activity.getString(R.string.image_has_been_saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreWallpapersOpensTheStorePage() {
		ImageActivity activity = open(0);
		// Only the host is checked, so any play.google.com address passes.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.more_wallpapers));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("play.google.com", intent.getData().getHost());
	}

	@Test
	public void interstitialShowsAtMostOncePerInterstitialTime() {
		ImageActivity activity = open(0);
		SharedPreferences shared = activity.getSharedPreferences("shared", Context.MODE_PRIVATE);
		activity.MaybeShowInterstitial();
		long shown = shared.getLong("INTERSTITIAL_SHOWED_DATA_STAMP", 0);
		assertTrue(shown > 0);

		// A stamp 1000 earlier is still within InterstitialTime, so the next call must leave it
		// unchanged.
		shared.edit().putLong("INTERSTITIAL_SHOWED_DATA_STAMP", shown - 1000).commit();
		activity.MaybeShowInterstitial();
		assertEquals(shown - 1000, shared.getLong("INTERSTITIAL_SHOWED_DATA_STAMP", 0));

		// One past InterstitialTime ago: the call restamps with a time no earlier than the first.
		shared.edit().putLong("INTERSTITIAL_SHOWED_DATA_STAMP", shown - Const.InterstitialTime - 1).commit();
		activity.MaybeShowInterstitial();
		assertTrue(shared.getLong("INTERSTITIAL_SHOWED_DATA_STAMP", 0) >= shown);
	}

	@Test
	@Config(qualifiers = "port")
	public void turningTheDeviceKeepsTheImageAndRescalesTheCrop() {
		ActivityController<ImageActivity> controller = controller(0);
		ImageActivity activity = controller.get();
		draw(activity);
		// Moves to image 1 and shrinks the crop, so a fresh start at index 0 with the starting
		// crop would fail the checks below.
		activity.findViewById(R.id.right_button).performClick();
		CustomImageView view = view(activity);
		dragRightHandle(view, -100);
		RectF clip = new RectF(view.getClipRect());
		RectF image = new RectF(view.getImageRect());

		// configurationChange recreates the activity unless it declares that it handles the change
		// itself; get() then returns the current instance, so its view is looked up afresh.
		RuntimeEnvironment.setQualifiers("land");
		activity = controller.configurationChange().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		draw(activity);
		assertEquals(Const.IMAGES[1], shownImage(activity));
		RectF newImage = view(activity).getImageRect();
		RectF newClip = view(activity).getClipRect();
		float scale = newImage.width() / image.width();
		// Guards against a rotation that leaves the image's size unchanged, which would let the
		// checks below pass trivially.
		assertTrue(Math.abs(scale - 1) > DELTA);
		// The crop keeps its offset from the image's corner, scaled: image left going from 0 to
		// 100, clip left 50 and scale 1.5 give a new left of 100 + 50 * 1.5 = 175.
		assertEquals(newImage.left + (clip.left - image.left) * scale, newClip.left, DELTA);
		assertEquals(newImage.top + (clip.top - image.top) * scale, newClip.top, DELTA);
		assertEquals(clip.width() * scale, newClip.width(), DELTA);
	}

	@Test
	@Config(shadows = {AdShadows.RecordingAdView.class, AdShadows.RecordingAdvertiserService.class})
	public void bannerLoadsOnResumeAndAppBrainGetsConversionEvents() {
		AdShadows.RecordingAdvertiserService.events.clear();
		ActivityController<ImageActivity> controller = controller(0);
		// Shadow.extract returns the recording shadow behind the banner view, holding the requests
		// it got.
		AdShadows.RecordingAdView banner = Shadow.extract(controller.get().findViewById(R.id.ad_frame));
		// setup() resumes once, giving one request; a pause and resume gives a second, so the
		// banner loads on each resume.
		assertEquals(1, banner.requests.size());
		controller.pause().resume();
		assertEquals(2, banner.requests.size());

		draw(controller.get());
		controller.get().findViewById(R.id.set_button).performClick();
		// A wallpaper set must report both base_mode and set_wallpaper, in any order.
		assertTrue(AdShadows.RecordingAdvertiserService.events.contains("base_mode"));
		assertTrue(AdShadows.RecordingAdvertiserService.events.contains("set_wallpaper"));
	}
}
