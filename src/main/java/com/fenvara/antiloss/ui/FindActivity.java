/*
 * Shows and edits one device's find settings: phone light, device alarm and alarm volume. onCreate
 * takes the device address from the intent, and initViews loads the stored find states from
 * AntilossDao. Each toggle change broadcasts a six-byte command, and onPause writes the toggles
 * and volume back. The command layout matches the anti-loss screen but uses byte 1 instead of byte
 * 0.
 */
package com.fenvara.antiloss.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.database.AntilossDao;
import com.fenvara.antiloss.view.TopTitleBar;
import com.zoqin.zfinder.R;

public class FindActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private ToggleButton lightToggle; /*手机灯光开关*/
    private ToggleButton alertToggle; /*设备报警开关*/
    private SeekBar volumeSeekBar; /*调整音量的seekBar*/
    private TopTitleBar titleBar;
    private View ringView;
    String deviceAddress;

    /**
     * Uses the same broadcast action as the anti-loss screen, carrying the device address and the
     * command.
     */
    private void sendAlarmCommand(byte[] cmd) {
        Intent intent = new Intent("con.calm.ble.action_alarm_value_change");
        intent.putExtra("device_address", deviceAddress);
        intent.putExtra("cmd", cmd);
        sendBroadcast(intent);
    }

    private void initTitleBar() {
        titleBar = (TopTitleBar) findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.find_me));
    }

    private void initViews() {
        initTitleBar();
        lightToggle = (ToggleButton) findViewById(R.id.select_light_state);
        alertToggle = (ToggleButton) findViewById(R.id.device_alert_state);
        volumeSeekBar = (SeekBar) findViewById(R.id.adjust_volume_seekBar);
        ringView = findViewById(R.id.select_ring);

        boolean lightState = AntilossDao.isFindLightOn(deviceAddress);
        boolean alertState = AntilossDao.isFindVoiceOn(deviceAddress);
        int progress = AntilossDao.getFindVolume(deviceAddress);
        // States are set before the listeners are attached, so opening the screen sends no
        // command.
        lightToggle.setChecked(lightState);
        alertToggle.setChecked(alertState);
        lightToggle.setOnCheckedChangeListener(this);
        alertToggle.setOnCheckedChangeListener(this);

        // No listener on the seek bar; its value is only saved in onPause.
        volumeSeekBar.setProgress(progress);

        ringView.setOnClickListener(new FindRingClickListener(this));

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only byte 1 is set, with bit 0 meaning light off and bit 1 meaning alarm off. For
        // example, light on with alarm off gives 0x02, and both off gives 0x03.
        byte[] cmd = {0, 0, 0, 0, 0, 0};
        switch (buttonView.getId()) {
            case R.id.select_light_state:
                if (isChecked) {
                    if (alertToggle.isChecked()) {
                        cmd[1] = 0x00;
                    } else {
                        cmd[1] = 0x02;
                    }
                } else {
                    if (alertToggle.isChecked()) {
                        cmd[1] = 0x01;
                    } else {
                        cmd[1] = 0x03;
                    }
                }
                sendAlarmCommand(cmd);
                break;
            case R.id.device_alert_state:
                if (isChecked) {
                    // Turning the alarm on reads the light from its toggle: light on gives 0x00
                    // and light off gives 0x01.
                    if (lightToggle.isChecked()) {
                        cmd[1] = 0x00;
                    } else {
                        cmd[1] = 0x01;
                    }
                } else {
                    if (lightToggle.isChecked()) {
                        cmd[1] = 0x02;
                    } else {
                        cmd[1] = 0x03;
                    }
                }
                sendAlarmCommand(cmd);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        deviceAddress = getIntent().getStringExtra("device_address");
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, including when the activity is finishing.
        AntilossDao.updateFindSettings(deviceAddress, lightToggle.isChecked(),
                volumeSeekBar.getProgress(), alertToggle.isChecked());
    }
}
