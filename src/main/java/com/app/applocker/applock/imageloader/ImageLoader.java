package com.app.applocker.applock.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Loads an image from a url into an ImageView, cached on disk.
 */
public class ImageLoader {

	Context mContext;

	public ImageLoader(Context context) {
		this.mContext = context;
	}

	public void displayImage(String url, ImageView imageView) {
		Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
	}
}
