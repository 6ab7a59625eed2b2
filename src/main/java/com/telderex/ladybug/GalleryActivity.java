/*
 * Shows the small wallpaper images as a grid and opens ImageActivity for the one tapped. The
 * adapter serves one cell per entry of Const.SMALL_IMAGES, and the tap listener passes the cell's
 * position on as the Const.IMAGE_KEY extra, so that position is the index both screens share.
 */
package com.telderex.ladybug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class GalleryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		GridView gridView = (GridView) findViewById(R.id.wallpapers_list);
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GalleryActivity.this, ImageActivity.class);
				intent.putExtra(Const.IMAGE_KEY, position);
				startActivity(intent);
			}
		});
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Const.SMALL_IMAGES.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed drawable resource id, so callers get an Integer, not an image.
			return Const.SMALL_IMAGES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when the grid has no cell to recycle; a reused cell keeps its last
			// thumbnail until the image is set below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.grid_list_item, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			imageView.setImageResource(Const.SMALL_IMAGES[position]);
			return convertView;
		}
	}
}
