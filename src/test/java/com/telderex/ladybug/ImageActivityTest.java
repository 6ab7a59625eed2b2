package com.telderex.ladybug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

	@Test
	public void opensOnTheImageOfItsKey() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		intent.putExtra(Const.IMAGE_KEY, 4);
		ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		CustomImageView view = (CustomImageView) activity.findViewById(R.id.image_view);
		assertEquals(Const.IMAGES[4], shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
