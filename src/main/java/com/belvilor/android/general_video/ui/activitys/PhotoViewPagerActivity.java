/*
 * Shows a list of PhotoAlbum entries as full-screen pages in a ViewPager built in code, with one
 * ImageView per page loading the entry's bigUrl. invoke packs the list and the start index into
 * the Intent under "photoAlbum" and "position". onCreate reads them back, builds the pager on a
 * black background and moves to that index. Tapping any page finishes the activity.
 */
package com.belvilor.android.general_video.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.general_video.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 相册大图: the album's big pictures side by side, opened at the tapped one; a tap closes it.
 */
public class PhotoViewPagerActivity extends BaseActivity {

	/**
	 * Read from the Intent in onCreate; null when no list was passed, which the adapter counts as
	 * zero pages.
	 */
	private ArrayList<PhotoAlbum> mPhotos;

	public static void invoke(Activity context, ArrayList<PhotoAlbum> photoAlbums, int position) {
		Intent intent = new Intent(context, PhotoViewPagerActivity.class);
		// The list travels as a Serializable extra, so each PhotoAlbum must be serializable for
		// the cast in onCreate to get it back.
		intent.putExtra("photoAlbum", photoAlbums);
		intent.putExtra("position", position);
		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "pphoto_album";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhotos = (ArrayList<PhotoAlbum>) getIntent().getSerializableExtra("photoAlbum");
		ViewPager viewPager = new ViewPager(this);
		// The pager is not inflated from XML and so has no id of its own; Android saves a view's
		// state only when it has an id, so one is generated.
		viewPager.setId(View.generateViewId());
		viewPager.setBackgroundColor(Color.BLACK);
		setContentView(viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPhotos == null ? 0 : mPhotos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(container.getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(v -> finish());
				// Pages are created as the user scrolls near them, so each ImageView loads only
				// its own entry's picture.
				ImageLoaderUtil.loadImage(mPhotos.get(position).bigUrl, imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Called after setAdapter so the pager knows the page count; a missing extra opens the
		// first picture.
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
