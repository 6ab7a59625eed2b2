/*
 * Shows one picture from Const.IMAGES in a CustomImageView, lets the user step through the list,
 * and turns the chosen clip area of that picture into the device wallpaper on a background task.
 * The index mImagePos drives display, saving, sharing, preview and wallpaper, and each of them
 * decodes Const.IMAGES[mImagePos]. A wallpaper request from the preview screen needs the view's
 * clip rect to be ready, so an early result sets mToSetWallpaper and the clip-rect-init listener
 * starts the task later. The clip and image rects and the index are saved in the instance state
 * and restored after recreation. Ad and conversion events are sent around user actions, and
 * interstitials are limited by a stored timestamp.
 */
package com.telderex.ladybug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageActivity extends Activity {
	
	/**
	 * Bundle keys for the edges of the clip rect and the image rect and for the index, written in
	 * onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_CLIP_RECT_LEFT = "clip_rect_left";
	private static final String STATE_CLIP_RECT_TOP = "clip_rect_top";
	private static final String STATE_CLIP_RECT_RIGHT = "clip_rect_right";
	private static final String STATE_CLIP_RECT_BOTTOM = "clip_rect_bottom";
	private static final String STATE_IMAGE_RECT_LEFT = "image_rect_left";
	private static final String STATE_IMAGE_RECT_TOP = "image_rect_top";
	private static final String STATE_IMAGE_RECT_RIGHT = "image_rect_right";
	private static final String STATE_IMAGE_RECT_BOTTOM = "image_rect_bottom";
	private static final String STATE_IMAGE_POS = "image_pos"; 
	private static final String IMAGE_NOT_SAVED = "Image has not been saved! Please, check your SD card and try again!";
	
	/**
	 * Index into Const.IMAGES of the picture on screen. The arrow buttons wrap it around in both
	 * directions.
	 */
	private int mImagePos;
	private CustomImageView mImageView;
	/**
	 * Becomes true once the view reports its clip rect. Until then a wallpaper request coming back
	 * from the preview is deferred.
	 */
	private boolean mClipRectInit = false;
	/**
	 * Set when the preview asked for the wallpaper before the clip rect existed. The init listener
	 * checks it and starts the task.
	 */
	private boolean mToSetWallpaper = false;
	/**
	 * Activity reference handed to the interstitial call in MaybeShowInterstitial; assigned in
	 * onCreate.
	 */
	Context context;
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		
		mAdView = (AdView) findViewById(R.id.ad_frame);
		
		AppBrain.init(this);
		
		// Falls back to Const.IMAGE_UNDEFINED when the launching intent has no index.
		// updateImageView indexes Const.IMAGES with whatever value is stored here.
		mImagePos = getIntent().getIntExtra(Const.IMAGE_KEY, Const.IMAGE_UNDEFINED);
		mImageView = (CustomImageView) findViewById(R.id.image_view);
		// The callback marks the clip rect as ready. If onActivityResult left a wallpaper request
		// pending, it starts that request now.
		mImageView.addOnClipRectInitListener(new CustomImageView.OnClipRectInitListener() {
			@Override
			public void onClipRectInit() {
				mClipRectInit = true;
				if (mToSetWallpaper) {
					new SetWallpaperTask().execute();
				}
				
			}
		});
		
		updateImageView();

		context = this;

		AppBrain.getAdvertiserService().sendConversionEvent("base_mode", 1);
		
		Button setButton = (Button) findViewById(R.id.set_button);
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts its own task. The interstitial check and the conversion event
				// run straight away and do not wait for the task to finish.
				new SetWallpaperTask().execute();
				MaybeShowInterstitial();
				AppBrain.getAdvertiserService().sendConversionEvent("set_wallpaper", 1);
			}
		});
		
		Button shareButton = (Button) findViewById(R.id.share_button);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		
		Button previewButton = (Button) findViewById(R.id.preview_button);
		previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends both the portrait and the landscape final rects as eight floats, plus the
				// index, so PreviewActivity can crop for whichever orientation it is in. The
				// answer comes back in onActivityResult under PREVIEW_SET_REQUEST_CODE.
				Intent intent = new Intent(ImageActivity.this, PreviewActivity.class);
				RectF portraitFinalRect = mImageView.getPortraitFinalRect();
				RectF landscapeFinalRect = mImageView.getLandscapeFinalRect();
				intent.putExtra(Const.PORTRAIT_CLIP_RECT_LEFT, portraitFinalRect.left);
				intent.putExtra(Const.PORTRAIT_CLIP_RECT_TOP, portraitFinalRect.top);
				intent.putExtra(Const.PORTRAIT_CLIP_RECT_RIGHT, portraitFinalRect.right);
				intent.putExtra(Const.PORTRAIT_CLIP_RECT_BOTTOM, portraitFinalRect.bottom);
				intent.putExtra(Const.LANDSCAPE_CLIP_RECT_LEFT, landscapeFinalRect.left);
				intent.putExtra(Const.LANDSCAPE_CLIP_RECT_TOP, landscapeFinalRect.top);
				intent.putExtra(Const.LANDSCAPE_CLIP_RECT_RIGHT, landscapeFinalRect.right);
				intent.putExtra(Const.LANDSCAPE_CLIP_RECT_BOTTOM, landscapeFinalRect.bottom);
				intent.putExtra(Const.IMAGE_KEY, mImagePos);
				startActivityForResult(intent, Const.PREVIEW_SET_REQUEST_CODE);
			}
		});
		Button rightButton = (Button) findViewById(R.id.right_button);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Example: with 10 images, index 9 wraps to 0, and any lower index advances by
				// one.
				if (mImagePos < (Const.IMAGES.length - 1)) {
					mImagePos++;
				}
				else {
					mImagePos = 0;
				}

				updateImageView();
			}

		});
		Button leftButton = (Button) findViewById(R.id.left_button);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mirror of the right button: index 0 wraps to the last image, for example 9 when
				// there are 10.
				if (mImagePos > 0) {
					mImagePos--;
				}
				else {
					mImagePos = Const.IMAGES.length - 1;
				}

				updateImageView();
			}

		});
		// Restoring runs after the first updateImageView, so the picture is set a second time with
		// the saved index. The saved rects reach the view before that second set.
		if (savedInstanceState != null) {
			float clipRect_left = savedInstanceState.getFloat(STATE_CLIP_RECT_LEFT);
			float clipRect_top = savedInstanceState.getFloat(STATE_CLIP_RECT_TOP);
			float clipRect_right = savedInstanceState.getFloat(STATE_CLIP_RECT_RIGHT);
			float clipRect_bottom = savedInstanceState.getFloat(STATE_CLIP_RECT_BOTTOM);
			float imageRect_left = savedInstanceState.getFloat(STATE_IMAGE_RECT_LEFT);
			float imageRect_top = savedInstanceState.getFloat(STATE_IMAGE_RECT_TOP);
			float imageRect_right = savedInstanceState.getFloat(STATE_IMAGE_RECT_RIGHT);
			float imageRect_bottom = savedInstanceState.getFloat(STATE_IMAGE_RECT_BOTTOM);

			mImageView.setSavedClipRect(clipRect_left, clipRect_top, clipRect_right, clipRect_bottom, imageRect_left, imageRect_top, imageRect_right, imageRect_bottom);
			mImagePos = savedInstanceState.getInt(STATE_IMAGE_POS);
			updateImageView();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK, which the preview's set button sends, leads to a wallpaper change.
		// Leaving the preview with back gives RESULT_CANCELED, which is ignored.
		if (requestCode == Const.PREVIEW_SET_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (mClipRectInit) {
					new SetWallpaperTask().execute();
					AppBrain.getAdvertiserService().sendConversionEvent("set_preview", 1);
					MaybeShowInterstitial();
				}
				else {
					// Wait until the clip rect is ready, then set the wallpaper
					mToSetWallpaper = true;
				}
			}
		}
	}

	/**
	 * Writes the current picture as share.jpg in an app-named folder on external storage, then
	 * offers it through a send chooser as a file URI. The name is fixed, so each share overwrites
	 * the previous file. With no connected network nothing is written and a toast is shown.
	 */
	private void share() {

		ConnectivityManager cn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo nf = cn.getActiveNetworkInfo();  
		if (nf != null && nf.isConnected()) {  
			
			
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), Const.IMAGES[mImagePos]);
			String path = Environment.getExternalStorageDirectory().getPath() + "/"	+ getString(R.string.app_name);
			String name = "share" + ".jpg";

			// When the write fails the chooser is not opened, so no URI to an unwritten file is
			// sent.
			if (!saveBitmapOnSdCard(bmp, path, name, Bitmap.CompressFormat.JPEG, 100)) {
				Toast.makeText(this, IMAGE_NOT_SAVED, Toast.LENGTH_LONG).show();
				return;
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");

			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path + "/" + name));
			
			
			startActivity(Intent.createChooser(intent, "Share image"));
			
			
			
		} else {  
			Toast.makeText(this, "Network is not available! Please, check your network connection and try again!",Toast.LENGTH_LONG).show();
		} 
		
		
	}

	/**
	 * Creates the directory chain, removes any file of the same name, and compresses the bitmap
	 * into a new one. Returns true when the stream opens and closes without an exception; a
	 * FileNotFoundException or IOException is printed and gives false.
	 */
	public static boolean saveBitmapOnSdCard(Bitmap bmp, String dir, String name, Bitmap.CompressFormat format, int quality) {

		File path = new File(dir);
		// The result of mkdirs is ignored. If the folder is missing, opening the stream throws
		// FileNotFoundException and the method returns false.
		path.mkdirs();
		File filePhoto = new File(path, name);
		if (filePhoto.exists()) {
			filePhoto.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(filePhoto);

			bmp.compress(format, quality, fos);
			fos.close();
			return true;
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both rects are stored because setSavedClipRect takes all eight edges together on
		// restore.
		RectF clipRect = mImageView.getClipRect();
		RectF imageRect = mImageView.getImageRect();
		outState.putFloat(STATE_CLIP_RECT_LEFT, clipRect.left);
		outState.putFloat(STATE_CLIP_RECT_TOP, clipRect.top);
		outState.putFloat(STATE_CLIP_RECT_RIGHT, clipRect.right);
		outState.putFloat(STATE_CLIP_RECT_BOTTOM, clipRect.bottom);
		outState.putFloat(STATE_IMAGE_RECT_LEFT, imageRect.left);
		outState.putFloat(STATE_IMAGE_RECT_TOP, imageRect.top);
		outState.putFloat(STATE_IMAGE_RECT_RIGHT, imageRect.right);
		outState.putFloat(STATE_IMAGE_RECT_BOTTOM, imageRect.bottom);
		outState.putInt(STATE_IMAGE_POS, mImagePos);
	}

	/**
	 * Requires mImagePos to be a valid index of Const.IMAGES; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void updateImageView() {
		mImageView.setImageResource(Const.IMAGES[mImagePos]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new ad request is made on every resume, including the first one after onCreate.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_image, menu);
		return true;
	}

	/**
	 * Save and more-wallpapers return true to consume the selection. Any other item goes to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result ;
		switch (item.getItemId()){
		case R.id.save_to_sd:
			AppBrain.getAdvertiserService().sendConversionEvent("save", 1);
			saveToSd();
			MaybeShowInterstitial();
			result = true;
			break;
		case R.id.more_wallpapers:
			AppBrain.getAdvertiserService().sendConversionEvent("more wallpapers", 1);
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev"));
			startActivity(intent);
			
			result = true;
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
    /**
     * Reads the time of the last interstitial from the private "shared" preferences, with 0 when
     * none is stored. Example: with an InterstitialTime of 60000 and a last showing at 1000000, a
     * call at 1050000 shows nothing, while a call at 1070000 shows one and stores 1070000.
     */
    public void MaybeShowInterstitial() {
    	AppBrain.getAdvertiserService().sendConversionEvent("maybeinterstitial", 1);
    	
        SharedPreferences data_shared = getSharedPreferences("shared",MODE_PRIVATE);
        Long previous_timestamp = data_shared.getLong("INTERSTITIAL_SHOWED_DATA_STAMP", 0);
        Long current_timestamp = System.currentTimeMillis();
        // Show the interstitial at most once per Const.InterstitialTime
        if (current_timestamp-previous_timestamp>Const.InterstitialTime){
        	AppBrain.getAdvertiserService().sendConversionEvent("show_interstitial", 1);
            AppBrain.getAds().showInterstitial(context);
            // The stamp changes only when an interstitial is requested, so calls that show nothing
            // do not move the next allowed time.
            data_shared.edit().putLong("INTERSTITIAL_SHOWED_DATA_STAMP", current_timestamp).commit();
        }   
    }
    
	/**
	 * Unlike share, the file name contains the index, for example pic_3.jpg. Saves of different
	 * pictures are kept side by side, and saving the same picture again replaces its file.
	 */
	private void saveToSd() {

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), Const.IMAGES[mImagePos]);
		String path = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name);
		String name = "pic_" + mImagePos + ".jpg";

		if (saveBitmapOnSdCard(bmp, path, name, Bitmap.CompressFormat.JPEG, 100)) {
			Toast.makeText(this, getString(R.string.image_has_been_saved), Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(this, IMAGE_NOT_SAVED, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows a progress dialog, crops the picture to the view's final rect on a worker thread, and
	 * installs the result with WallpaperManager. It then dismisses the dialog and shows a toast.
	 * mImageView and mImagePos are read when doInBackground runs, not when the task is created.
	 */
	class SetWallpaperTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ImageActivity.this);
			dialog.setMessage(getString(R.string.setting_wallpaper));
			dialog.show();
		}
		@SuppressLint("ServiceCast")
		@Override
		protected Void doInBackground(Void... params) {
			WallpaperManager wallpaperManager = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);

			// Example for the crop below: a final rect of (0,0)-(1080,1920) gives a 1070x1910
			// bitmap taken from (5,5). createBitmap throws if that area leaves the decoded image
			// or its size is not positive.
			RectF clippedRect = mImageView.getFinalRect();
			Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), Const.IMAGES[mImagePos]);
			if (clippedRect.left == Float.NaN || clippedRect.top == Float.NaN || clippedRect.right == Float.NaN || clippedRect.bottom == Float.NaN) {
				clippedRect = mImageView.getFinalRect();
			}

			// Trim a 5 px border off each side of the clipped area
			Bitmap clippedBitmap = Bitmap.createBitmap(imageBitmap, (int) clippedRect.left + 5, (int) clippedRect.top + 5, (int) clippedRect.width() - 10, (int) clippedRect.height() - 10);
			if (imageBitmap != null) {
				imageBitmap.recycle();
			}

			try {
				
				AppBrain.getAdvertiserService().sendConversionEvent("setBitmap", 1);
				
				// A failure here is only logged and sent as an error conversion event.
				// onPostExecute runs the same way in either case.
				wallpaperManager.setBitmap(clippedBitmap);
				
				

			}
			catch (IOException e) {
				
				AppBrain.getAdvertiserService().sendConversionEvent("setBitmap error", 1);
				
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground returns, and closes the dialog made in
			// onPreExecute.
			dialog.dismiss();
			Toast.makeText(ImageActivity.this, getString(R.string.wallpaper_has_been_set),Toast.LENGTH_SHORT).show();
		}
	}
}
