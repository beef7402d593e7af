package com.cyrerel.shequ.view;

import android.graphics.Bitmap;

import com.cyrerel.shequ.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * The shared image loader and display options of the screens that do not keep their own.
 */
public class ImageLoadView {
	public static ImageLoader loader;
	public static DisplayImageOptions options;

	public static void initOption() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic).showImageOnFail(R.drawable.no_pic)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(100)).build();
		// MyApplication.onCreate has initialised the loader with its configuration.
		loader = ImageLoader.getInstance();
	}
}
