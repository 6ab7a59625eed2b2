/*
 * Follows one thumbnail from grid to full view: the adapter must hold 33 cells, cell 12 shows
 * SMALL_IMAGES[12], tapping it starts ImageActivity with 12 under IMAGE_KEY, and an ImageActivity
 * built from that same intent shows IMAGES[12].
 */
package com.telderex.ladybug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	@Test
	public void showsTheThumbnailsAndATapOpensThatImage() {
		GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
		GridView grid = (GridView) gallery.findViewById(R.id.wallpapers_list);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(33, adapter.getCount());
		// A null convertView makes the adapter inflate a fresh cell.
		ImageView cell = (ImageView) adapter.getView(12, null, grid).findViewById(R.id.image);
		assertEquals(Const.SMALL_IMAGES[12], shadowOf(cell.getDrawable()).getCreatedFromResId());

		// The view argument can be null because the gallery's listener reads only the position.
		grid.performItemClick(null, 12, adapter.getItemId(12));
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(12, intent.getIntExtra(Const.IMAGE_KEY, -1));

		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		ImageView view = (ImageView) image.findViewById(R.id.image_view);
		assertEquals(Const.IMAGES[12], shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
