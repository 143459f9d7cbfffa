/*
 * Shows one or more images full screen in a swipeable pager with zoomable image views. The imgurl
 * extra is split on "|". A leading all-digit part sets the maximum zoom, which defaults to 4, and
 * the parts after it are image URLs. The URL list and zoom are held in static fields that the
 * static adapter reads. Each page loads its image through the shared Volley request queue. A
 * progress dialog is shown at start and kept in a static field.
 */
package com.dalrofen.tinyapple;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class TouchImageViewActivity extends AppCompatActivity {

	private ViewPager pager;
	/**
	 * Static so that the static adapter can read them. Each new activity replaces them in
	 * onCreate.
	 */
	public static ArrayList<String> imageUrls;
	public static int maxZoom;
	public static Dialog progressDialog;
	TextView pageText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);

		setContentView(R.layout.img_view);

		progressDialog = new Dialog(TouchImageViewActivity.this, R.style.NewDialog);
		View panel = LayoutInflater.from(TouchImageViewActivity.this).inflate(R.layout.progress_circle, null);
		progressDialog.setContentView(panel);
		progressDialog.show();

		// Get intent data
		Intent i = getIntent();
		// The imgurl extra must be present; a null value would fail on the contains call.
		String imgUrl = i.getStringExtra("imgurl");
		String[] urls;

		if (imgUrl.contains("|")) {
			urls = imgUrl.split(Pattern.quote("|"));
		} else {
			urls = new String[1];
			urls[0] = imgUrl;
		}

		maxZoom = 4;
		imageUrls = new ArrayList<String>();
		// For example, "3|a.jpg|b.jpg" gives maxZoom 3 and two pages (a.jpg, b.jpg), and the page
		// text starts at "1 / 2". A single URL with no "|" gives one page at zoom 4.
		if (urls.length > 1 && TextUtils.isDigitsOnly(urls[0])) {
			maxZoom = Integer.parseInt(urls[0]);
			for (int j = 1; j < urls.length; j++) {
				imageUrls.add(urls[j]);
			}
		} else {
			imageUrls.add(urls[0]);
		}

		pageText = (TextView) findViewById(R.id.page_text);
		pageText.setText("1 / " + imageUrls.size());

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());

		// The limit equals the page count, so no page is destroyed and reloaded while swiping.
		pager.setOffscreenPageLimit(imageUrls.size());
		pager.addOnPageChangeListener(new ImagePageChangeListener(this));
	}

	/**
	 * Builds pages from the static imageUrls list. Each page inflates its own layout, adds it to
	 * the pager and queues an image request, and that request's listeners receive the page's image
	 * view.
	 */
	static class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public View instantiateItem(ViewGroup view, int position) {
			final View imageLayout = LayoutInflater.from(view.getContext()).inflate(R.layout.fullscreen_imageview, view, false);
			final TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.ori_image);
			imageView.setMaxZoom(maxZoom);
			((ViewPager) view).addView(imageLayout);
			
			ImageLoadListener imageListener = new ImageLoadListener(this, imageView);
			
			ImageErrorListener errorListener = new ImageErrorListener(this);
			
			// A maximum width and height of 0 tell Volley to decode the image at its full size.
			ImageRequest imgRequest = new ImageRequest(imageUrls.get(position), imageListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);
			VolleySingleton.getInstance(view.getContext()).getRequestQueue().add(imgRequest);

			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page's root view, so that view itself is the key object.
			return view == object;
		}
	}
}
