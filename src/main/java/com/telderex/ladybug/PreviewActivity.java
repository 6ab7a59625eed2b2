/*
 * Shows a cropped picture before the wallpaper is set. The index and two crop rects, one for
 * portrait and one for landscape, arrive as intent extras. The rect matching the current
 * orientation is cut out of the decoded resource and displayed. The set button returns RESULT_OK,
 * so the calling screen applies the wallpaper itself.
 */
package com.telderex.ladybug;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PreviewActivity extends Activity {
	private int mImagePos;
	private RectF mPortraitClipRect;
	private RectF mLandscapeClipRect;
	private ImageView mImageView;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		
		mAdView = (AdView) findViewById(R.id.ad_frame);

		AppBrain.init(this);
		
		mImagePos = getIntent().getIntExtra(Const.IMAGE_KEY, Const.IMAGE_UNDEFINED);
		mPortraitClipRect = new RectF();
		mLandscapeClipRect = new RectF();
		// Each missing extra defaults to 0, so an absent rect becomes an empty rect at the origin.
		float portraitclipRectLeft = getIntent().getFloatExtra(Const.PORTRAIT_CLIP_RECT_LEFT, 0);
		float portraitclipRectTop = getIntent().getFloatExtra(Const.PORTRAIT_CLIP_RECT_TOP, 0);
		float portraitclipRectRight = getIntent().getFloatExtra(Const.PORTRAIT_CLIP_RECT_RIGHT, 0);
		float portraitclipRectBottom = getIntent().getFloatExtra(Const.PORTRAIT_CLIP_RECT_BOTTOM, 0);
		mPortraitClipRect.set(portraitclipRectLeft, portraitclipRectTop, portraitclipRectRight, portraitclipRectBottom);
		float landscapeclipRectLeft = getIntent().getFloatExtra(Const.LANDSCAPE_CLIP_RECT_LEFT, 0);
		float landscapeclipRectTop = getIntent().getFloatExtra(Const.LANDSCAPE_CLIP_RECT_TOP, 0);
		float landscapeclipRectRight = getIntent().getFloatExtra(Const.LANDSCAPE_CLIP_RECT_RIGHT, 0);
		float landscapeclipRectBottom = getIntent().getFloatExtra(Const.LANDSCAPE_CLIP_RECT_BOTTOM, 0);
		mLandscapeClipRect.set(landscapeclipRectLeft, landscapeclipRectTop, landscapeclipRectRight, landscapeclipRectBottom);
		mImageView = (ImageView) findViewById(R.id.image_view);
		updateImageView();

		AppBrain.getAdvertiserService().sendConversionEvent("preview", 1);
		Button setButton = (Button) findViewById(R.id.set_button);
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller starts the wallpaper task when it receives this result.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Picks the rect for the orientation reported at the moment of the call. Example: in portrait
	 * with a rect of (100,0)-(700,1200), it shows a 600x1200 cut starting at x=100, y=0.
	 */
	private void updateImageView() {
		RectF clippedRect = new RectF();

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			clippedRect.set(mPortraitClipRect);
		}
		else {
			clippedRect.set(mLandscapeClipRect);
		}

		Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), Const.IMAGES[mImagePos]);

		Bitmap clippedBitmap = Bitmap.createBitmap(imageBitmap, (int) clippedRect.left, (int) clippedRect.top, (int) clippedRect.width(), (int) clippedRect.height());
		// createBitmap can return the source itself when the cut covers the whole image, so the
		// source is recycled only when a new bitmap was made.
		if (imageBitmap != null && imageBitmap != clippedBitmap) {
			imageBitmap.recycle();
		}

		mImageView.setImageBitmap(clippedBitmap);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
	}

};
