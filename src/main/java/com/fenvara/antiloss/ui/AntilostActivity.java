/*
 * Shows and edits one device's anti-loss settings: the on/off toggle, phone light, device alarm,
 * alarm volume and a near, centre or far alarm distance. onCreate reads the device address from
 * the launching intent, then initViews fills the controls from AntilossDao and AppSettings.
 * Flipping the light or alarm toggle broadcasts a six-byte command built from both toggles.
 * Choosing a distance stores it in AppSettings and broadcasts a change notice. The toggles and
 * volume are written back to AntilossDao only in onPause.
 */
package com.fenvara.antiloss.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.database.AntilossDao;
import com.fenvara.antiloss.settings.AppSettings;
import com.fenvara.antiloss.view.TopTitleBar;
import com.zoqin.zfinder.R;

/**
 * 防丢
 */

public class AntilostActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private ToggleButton antilostToggle; /*防丢功能开关*/
    private ToggleButton lightToggle; /*手机灯光开关*/
    private ToggleButton alertToggle; /*设备报警开关*/
    private SeekBar volumeSeekBar; /*调整音量的seekBar*/
    private TopTitleBar titleBar;
    private TextView nearText; /*近*/
    private TextView centreText;
    private TextView farText;
    private View ringView;
    String deviceAddress;

    /**
     * One listener instance is registered on all three distance labels in initViews.
     */
    private View.OnClickListener distanceClickListener = new DistanceClickListener(this);



    /**
     * Gives the chosen label (1 near, 2 centre, 3 far) the yellow background and the other two the
     * plain one; any other id changes nothing and leaves the previous highlight in place.
     */
    private void setDistanceHighlight(int id) {
        switch (id) {
            case 1:
                nearText.setBackgroundResource(R.mipmap.cell_back_yellow);
                centreText.setBackgroundResource(R.mipmap.cell_back);
                farText.setBackgroundResource(R.mipmap.cell_back);
                break;
            case 2:
                nearText.setBackgroundResource(R.mipmap.cell_back);
                centreText.setBackgroundResource(R.mipmap.cell_back_yellow);
                farText.setBackgroundResource(R.mipmap.cell_back);
                break;
            case 3:
                nearText.setBackgroundResource(R.mipmap.cell_back);
                centreText.setBackgroundResource(R.mipmap.cell_back);
                farText.setBackgroundResource(R.mipmap.cell_back_yellow);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the alarm-value-change broadcast with this device's address and the command bytes;
     * both the light and alarm toggles go through here.
     */
    private void sendAlarmCommand(byte[] cmd) {
        Intent intent = new Intent("con.calm.ble.action_alarm_value_change");
        intent.putExtra("device_address", deviceAddress);
        intent.putExtra("cmd", cmd);
        sendBroadcast(intent);
    }

    /**
     * Maps a distance choice to the stored alarm distance: 1 gives 5, 2 gives 8, 3 gives 11, and
     * any other id falls back to 8. The highlight, the AppSettings write and the change broadcast
     * follow in that order. The broadcast carries no extras, so the new distance exists only in
     * AppSettings.
     */
    final void selectDistance(int id) {
        int alarmDistance;
        switch (id) {
            case 1: /*近*/
                alarmDistance = 5;
                break;
            case 2: /*中*/
                alarmDistance = 8;
                break;
            case 3: /*远*/
                alarmDistance = 11;
                break;
            default:
                alarmDistance = 8;
                break;
        }
        setDistanceHighlight(id);
        AppSettings.getInstance(this).setAlarmDistance(alarmDistance);
        sendDisAlarmChange();
    }

    private void initTitleBar() {
        titleBar = (TopTitleBar) findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.antilost));
    }

    private void initViews() {
        initTitleBar();
        antilostToggle = (ToggleButton) findViewById(R.id.select_antilost_state);
        alertToggle = (ToggleButton) findViewById(R.id.device_alert_state);
        lightToggle = (ToggleButton) findViewById(R.id.open_ligth_state);
        volumeSeekBar = (SeekBar) findViewById(R.id.adjust_volume_seekBar);
        ringView = findViewById(R.id.select_ring);

        boolean antilostState = AntilossDao.isAntilossOn(deviceAddress);
        boolean lightState = AntilossDao.isAntilossLightOn(deviceAddress);
        boolean alertState = AntilossDao.isAntilossVoiceOn(deviceAddress);
        int progress = AntilossDao.getAntilossVolume(deviceAddress);

        // Saved states are applied before the listeners are attached below, so these setChecked
        // calls never reach onCheckedChanged and opening the screen sends no command.
        antilostToggle.setChecked(antilostState);
        lightToggle.setChecked(lightState);
        alertToggle.setChecked(alertState);
        antilostToggle.setOnCheckedChangeListener(this);
        lightToggle.setOnCheckedChangeListener(this);
        alertToggle.setOnCheckedChangeListener(this);

        // The seek bar gets no change listener; its position is only read back in onPause.
        volumeSeekBar.setProgress(progress);

        ringView.setOnClickListener(new RingClickListener(this));

        nearText = (TextView) findViewById(R.id.dis_near);
        centreText = (TextView) findViewById(R.id.dis_centre);
        farText = (TextView) findViewById(R.id.dis_far);
        // Reverse of selectDistance: 5 shows near, 11 shows far, and any other value shows centre.
        int alarmDistance = AppSettings.getInstance(this).getAlarmDistance();
        if (alarmDistance == 5) {
            setDistanceHighlight(1);
        } else if (alarmDistance == 11) {
            setDistanceHighlight(3);
        } else {
            setDistanceHighlight(2);
        }

        nearText.setOnClickListener(distanceClickListener);
        centreText.setOnClickListener(distanceClickListener);
        farText.setOnClickListener(distanceClickListener);

    }

    private void sendDisAlarmChange() {
        Intent intent = new Intent("con.calm.ble.action_alarm_dis_change");
        sendBroadcast(intent);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Six zero bytes, of which only byte 0 is set here. Its value encodes both toggles after
        // the change: bit 0 is set when the light is off and bit 1 when the alarm is off. So light
        // on with alarm on gives 0x00, light off with alarm on 0x01, light on with alarm off 0x02,
        // and both off 0x03.
        byte[] cmd = {0, 0, 0, 0, 0, 0};
        switch (buttonView.getId()) {
            // The new light state comes from isChecked, while the alarm state is read from the
            // other toggle.
            case R.id.open_ligth_state:
                if (isChecked) {
                    if (alertToggle.isChecked()) {
                        cmd[0] = 0x00;
                    } else {
                        cmd[0] = 0x02;
                    }
                } else {
                    if (alertToggle.isChecked()) {
                        cmd[0] = 0x01;
                    } else {
                        cmd[0] = 0x03;
                    }
                }
                sendAlarmCommand(cmd);
                break;
            // Same encoding seen from the alarm side; for example, turning the alarm off while the
            // light is on gives 0x02.
            case R.id.device_alert_state:
                if (isChecked) {
                    if (lightToggle.isChecked()) {
                        cmd[0] = 0x00;
                    } else {
                        cmd[0] = 0x01;
                    }
                } else {
                    if (lightToggle.isChecked()) {
                        cmd[0] = 0x02;
                    } else {
                        cmd[0] = 0x03;
                    }
                }
                sendAlarmCommand(cmd);
                break;
            // The anti-loss toggle has no case, so flipping it sends nothing; its state is only
            // saved in onPause.
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antilost_layout);
        // Must be read before initViews, which uses it for every AntilossDao lookup.
        deviceAddress = getIntent().getStringExtra("device_address");
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves all three toggles and the volume each time the screen leaves the foreground, so
        // the choices persist even though the toggles themselves only broadcast commands.
        AntilossDao.updateAntilossSettings(deviceAddress, antilostToggle.isChecked(),
                lightToggle.isChecked(), volumeSeekBar.getProgress(), alertToggle.isChecked());
    }
}
