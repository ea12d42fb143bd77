/*
 * Plays one of eleven alarm sounds and stops it again for each device. getInstance creates one
 * shared player on first use, which loads every sound into a SoundPool and reads the music
 * stream's maximum volume. play sets the system music volume from a 0–10 level and remembers the
 * stream under the device address. stop looks that stream up and stops it.
 */
package com.fenvara.antiloss.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zoqin.zfinder.R;

import java.util.HashMap;
import java.util.Map;

/*
 * 报警铃声播放类
 * */
public class AlarmPlayer {
    private Context context;
    private SoundPool soundPool; /*播放短音频或音效的API*/
    private Map<Integer, Integer> soundIds;
    private static AlarmPlayer instance = null;
    private int streamId = 0; /*播放短音频时所在的streamId*/
    private Map<String, Integer> streamIds = new HashMap<String, Integer>();/*根据设备标识，记录streamId*/
    private int maxVolume = 0; /*手机设置的最大音量*/
    AudioManager audioManager;

    @SuppressLint("UseSparseArrays")
    private AlarmPlayer(Context c) {
        context = c;
        // Up to 11 streams may play at once on the music stream.
        soundPool = new SoundPool(11, AudioManager.STREAM_MUSIC, 100);
        soundIds = new HashMap<Integer, Integer>();
        // Keys 0 to 10 are the sound numbers that play accepts.
        soundIds.put(0, soundPool.load(context, R.raw.alarm, 1));
        soundIds.put(1, soundPool.load(context, R.raw.alarm_bird, 1));
        soundIds.put(2, soundPool.load(context, R.raw.alarm_car, 1));
        soundIds.put(3, soundPool.load(context, R.raw.alarm_cat, 1));
        soundIds.put(4, soundPool.load(context, R.raw.alarm_chatcall, 1));
        soundIds.put(5, soundPool.load(context, R.raw.alarm_dog, 1));
        soundIds.put(6, soundPool.load(context, R.raw.alarm_fire, 1));
        soundIds.put(7, soundPool.load(context, R.raw.alarm_music, 1));
        soundIds.put(8, soundPool.load(context, R.raw.alarm_radar, 1));
        soundIds.put(9, soundPool.load(context, R.raw.alarm_trumpet, 1));
        soundIds.put(10, soundPool.load(context, R.raw.alarm_whistle, 1));


        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);/*获取手机设置的最大音量*/
    }

    public static AlarmPlayer getInstance(Context c) {
        // Only the first call's context is used; later calls get the same instance.
        if (null == instance) {
            instance = new AlarmPlayer(c);
        }
        return instance;
    }

    /*播放音频，int sound: 铃声序号（0-10）*/
    public void play(int sound, int volume, boolean isLooped, String address) {
        /*音量调整*/
        int v = Math.round(((float) volume / 10) * maxVolume);
        if (v < 0) {
            v = 0;
        }
        if (v > maxVolume) {
            v = maxVolume;
        }
        /*设置音量*/
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, AudioManager.FLAG_PLAY_SOUND);
        int times = 0;
        if (isLooped) {
            // -1 repeats until stopped; 0 plays once.
            times = -1; /*循环播放*/
        }
        // A sound number with no entry makes the lookup null, and unboxing it throws
        // NullPointerException.
        streamId = soundPool.play(soundIds.get(sound), (float) volume / 10, (float) volume / 10, 0, times, 1.0f);
        // A second play for the same address overwrites the stored id, so stop only reaches the
        // newest stream for that address.
        streamIds.put(address, streamId);
    }

    /*停止播放*/
    public void stop(String address) {
        // Removing the entry means a repeated stop, or an address that never played, does nothing.
        Integer id = streamIds.remove(address);
        if (id != null) {
            soundPool.stop(id);
        }
    }

}
