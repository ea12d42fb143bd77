/*
 * Lets the user choose between two double-click modes and shows a mark beside the current one.
 * onCreate must fetch AppSettings before initViews, because the starting mark is decided from
 * getDoubleClickMode. Each row has its own click listener.
 */
package com.fenvara.antiloss.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.settings.AppSettings;
import com.fenvara.antiloss.view.TopTitleBar;
import com.zoqin.zfinder.R;

/**
 * 双击手机查找方式选择
 */

public class DoubleClickSettingActivity extends BaseActivity {
    private TopTitleBar titleBar;

    private View firstLayout;
    private View secondLayout;
    ImageView firstImage;
    ImageView secondImage;
    AppSettings settings;


    private void initTitleBar() {
        titleBar = (TopTitleBar) findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.double_click_set));
    }

    private void initViews() {
        initTitleBar();

        firstLayout = findViewById(R.id.layout1);
        secondLayout = findViewById(R.id.layout2);

        firstImage = (ImageView) findViewById(R.id.setting_img1);
        secondImage = (ImageView) findViewById(R.id.setting_img2);

        // Mode 0 marks the first row; any other stored value marks the second.
        if (settings.getDoubleClickMode() == 0) {
            firstImage.setVisibility(View.VISIBLE);
            secondImage.setVisibility(View.GONE);
        } else {
            firstImage.setVisibility(View.GONE);
            secondImage.setVisibility(View.VISIBLE);
        }


        firstLayout.setOnClickListener(new FirstLayoutClickListener(this));
        secondLayout.setOnClickListener(new SecondLayoutClickListener(this));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.double_click_layout);
        // Assigned before initViews, which reads it immediately.
        settings = AppSettings.getInstance(this);
        initViews();
    }
}
