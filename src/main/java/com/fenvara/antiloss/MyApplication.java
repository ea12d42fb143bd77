/*
 * Sets up process-wide state once at start: the ImageLoader singleton with its default
 * configuration, the shared display options for tag icons, and the DbManager that the DAO needs
 * before any screen touches the database.
 */
package com.fenvara.antiloss;

import android.app.Application;

import com.fenvara.antiloss.database.DbManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zoqin.zfinder.R;

public class MyApplication extends Application {

	/**
	 * Shows the default avatar while an icon loads and when it can't be read.
	 */
	public static DisplayImageOptions imageOptions;

	/**
	 * The app's screens between onStart and onStop; BaseActivity counts them.
	 */
	int startedScreens = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// init must run before any ImageLoader display call.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_perimage)
				.showImageOnFail(R.mipmap.default_perimage).build();
		DbManager.init(this);
	}
}
