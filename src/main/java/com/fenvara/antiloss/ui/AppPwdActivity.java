/*
 * Password settings screen with two text rows, one to switch the app password on or off and one to
 * change it, each with its own click listener. onResume rereads the stored password state every
 * time the screen returns, so the labels follow any change made while the screen was away.
 */
package com.fenvara.antiloss.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.settings.AppSettings;
import com.fenvara.antiloss.view.TopTitleBar;
import com.zoqin.zfinder.R;

public class AppPwdActivity extends BaseActivity {


    /**
     * Last value read from AppSettings; 1 means the password is on, and any other value is treated
     * as off.
     */
    int pwdState = 0;
    private TopTitleBar titleBar;
    private TextView openPwdText; /*开启/ 关闭 密码*/
    private TextView changePwdText; /*修改密码*/
    private AppSettings settings;

    private void initTitleBar() {
        titleBar = (TopTitleBar) findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.app_psw));
        titleBar.setLeftBtnText(View.VISIBLE, null, new TitleBarActionListener(this));
    }

    public void initViews() {
        // Assigned during onCreate, so it is ready before onResume first reads it.
        settings = AppSettings.getInstance(this);

        openPwdText = (TextView) findViewById(R.id.open_pwd_tv);
        changePwdText = (TextView) findViewById(R.id.change_pwd_tv);

        openPwdText.setOnClickListener(new OpenPwdClickListener(this));
        changePwdText.setOnClickListener(new ChangePwdClickListener(this));


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_pwd_layout);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pwdState = settings.getPasswordState();
        Log.d("CALM", "getPasswordState---------==:" + pwdState);
        // When the password is on, the first row offers closing and the change row is black and
        // clickable. Otherwise the first row offers opening and the change row is grey and not
        // clickable.
        if (pwdState == 1) { /*已开启密码设置*/
            openPwdText.setText(getResources().getString(R.string.close_psw));
            changePwdText.setTextColor(Color.BLACK);
            changePwdText.setClickable(true);
        } else {
            openPwdText.setText(getResources().getString(R.string.open_psw));
            changePwdText.setTextColor(Color.GRAY);
            changePwdText.setClickable(false);
        }

    }
}
