/*
 * A title bar that inflates its own layout and exposes a left button and a title text; the left
 * button closes the hosting activity unless a caller installs another click listener.
 */
package com.fenvara.antiloss.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoqin.zfinder.R;

public class TopTitleBar extends RelativeLayout {

	private Button leftBtn;
	private TextView titleTv;

	public TopTitleBar(Context context) {
		super(context);
		initViews();
	}

	public TopTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public TopTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		// Passing this as the root attaches the inflated children here, so the lookups below find
		// them; every constructor runs this before any setter can touch the fields.
		LayoutInflater.from(getContext()).inflate(R.layout.top_title_bar, this);
		leftBtn = (Button) findViewById(R.id.left_btn);
		titleTv = (TextView) findViewById(R.id.title_tv);
		leftBtn.setOnClickListener(new LeftBtnClickListener());
	}

	public void setTitle(int resId) {
		titleTv.setText(getContext().getString(resId));
	}

	public void setLeftBtnBackground(int visibility, int resId,
			OnClickListener listener) {
		leftBtn.setVisibility(visibility);
		// With GONE, the old background or text and the old listener, by default the finish
		// action, stay on the hidden button.
		if (visibility != View.GONE) {
			leftBtn.setBackgroundResource(resId);
			leftBtn.setOnClickListener(listener);
		}
	}

	public void setLeftBtnText(int visibility, String str,
			OnClickListener listener) {
		leftBtn.setVisibility(visibility);
		if (visibility != View.GONE) {
			leftBtn.setText(str);
			leftBtn.setOnClickListener(listener);
		}
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}
	/**
	 * Unlike setLeftBtnBackground, this leaves visibility and the click listener as they are.
	 */
	public void setLeftBtnStyle(int resId){
		leftBtn.setBackgroundResource(resId);
	}

	// Default action of the left button: close the hosting screen
	class LeftBtnClickListener implements OnClickListener {

		/**
		 * Requires the view's context to be an Activity.
		 */
		@Override
		public void onClick(View v) {
			((Activity) getContext()).finish();
		}

	}

}
