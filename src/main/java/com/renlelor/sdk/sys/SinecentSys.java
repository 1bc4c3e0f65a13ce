/*
 * Gives an app device-level controls: reading build info, screen brightness, density, stream
 * volumes and screen size, and rebooting or powering off. Brightness goes through the system
 * settings provider, and volume goes through one AudioManager fetched at construction. Reboot,
 * shutdown and density changes run shell commands through su. The delayed reboot and shutdown
 * sleep on a new background thread so the caller returns at once. Most failures are printed and
 * swallowed, with reads falling back to 0.
 */
package com.renlelor.sdk.sys;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.renlelor.sdk.sys.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SinecentSys {

    private Activity activity;

    private Context context;

    private DataOutputStream dataOutputStream = null;

    private AudioManager audioManager;

    /**
     * The Context serves settings, audio and getScreenSize type 1; the Activity is used only by
     * getScreenSize type 2.
     */
    public SinecentSys(Activity mActivity, Context mContext) {
        this.activity = mActivity;
        this.context = mContext;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 获取系统版本
     */
    public String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取Rom版本号
     */
    public String getRomVersion() {
        return Build.DISPLAY;
    }

    /**
     * 获取机器序列号
     */
    public String getSerialNo() {
        return Build.SERIAL;
    }

    /**
     * 获取屏幕当前亮度，读取失败时返回0
     */
    public int getCurrentBrightness() {
        ContentResolver contentResolver = context.getContentResolver();
        int result = 0;
        try {
            // Throws SettingNotFoundException when the value is absent; the catch leaves result at
            // 0.
            result = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 调整屏幕亮度（大于255时设为200，小于10时设为10）
     *
     * @param brightness 亮度值
     */
    public void adjustBrightness(int brightness) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        // Clamps out-of-range input: 300 becomes 200 rather than 255, 5 becomes 10, and 10 to 255
        // pass through unchanged.
        if (brightness > 255) {
            brightness = 200;
        }
        if (brightness < 10) {
            brightness = 10;
        }
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        // Tells observers registered on the brightness setting's URI that it changed.
        resolver.notifyChange(uri, null);

    }

    /**
     * 设备重启
     */
    public void rebootDevice() {
        try {
            // The single-string form is split on whitespace, giving su, -c and reboot as three
            // arguments.
            Runtime.getRuntime().exec("su -c reboot");
        } catch (Exception e) {
            Log.e("rebootDevice:", e.getMessage());
        }
    }

    /**
     * 设备重启
     *
     * @param second 输入参数为设备重启的延迟时间（秒）
     */
    public void rebootDevice(final int second) {
        // Negative delays do nothing at all; 0 reboots right away but still on the new thread.
        if (second >= 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sleeps off the caller's thread; a delay of 5 waits 5000 ms.
                    SystemClock.sleep(second * 1000);
                    try {
                        Runtime.getRuntime().exec("su -c reboot");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 关机
     */
    public void shutDownDevice() {
        try {
            // The array form keeps "reboot -p" as one argument to su -c, so the shell receives the
            // power-off flag.
            Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot -p"});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关机
     *
     * @param second 输入参数为设备关机的延迟时间（秒）
     */
    public void shutDownDevice(final int second) {
        if (second >= 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(second * 1000);
                    try {
                        Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot -p"});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 调整屏幕DPI值
     *
     * @param value          设置DPI值
     * @param needToReboot 设置后是否需要重启 false/true
     */
    public void adjustDPI(int value, boolean needToReboot) {
        // A value of 0 or less skips both the density change and any reboot.
        if (value > 0) {
            try {
                Runtime.getRuntime().exec(new String[]{"su", "-c", "wm density " + Integer.toString(value)});
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (needToReboot) {
                rebootDevice();
            }
        }
    }

    /**
     * 获取当前系统DPI值（取dumpsys输出中"dpi"前的三个字符），读取失败时返回0
     */
    public int getCurrentDPI() {
        // Starts empty so that if the command fails, indexOf finds nothing, parseInt gets an empty
        // string and the method returns 0.
        String rdpiString = "";
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "dumpsys window displays"});
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            int read;
            // Reads all output until end of stream before waitFor, so the process cannot block on
            // a full output pipe.
            while ((read = bufferedReader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            bufferedReader.close();
            process.waitFor();
            rdpiString = output.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int index;
        String dpistr = "";
        index = rdpiString.indexOf("dpi");
        // Takes the three characters just before the first "dpi": for "... 320dpi ..." index
        // points at the d and the substring is "320". Math.max keeps the start at 0 when the match
        // begins at position 1 or 2.
        if (index > 0) {
            dpistr = rdpiString.substring(Math.max(0, index - 3), index);
        }
        Log.i("result：", dpistr);
        try {
            // trim drops a leading space in a case like " 80dpi"; text that is not a number ends
            // in the 0 return.
            return Integer.parseInt(dpistr.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 动态调整媒体音量
     *
     * @param value 设置音量值（#Max为AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)的返回值）
     */
    public void adjustMusicVolume(int value) {
        try {
            int max = getMaxMusicVolume();
            // Clamps to 0..max: with a max of 15, 20 becomes 15 and -3 becomes 0.
            if (value < 0 || value > max) {
                if (value > max) {
                    value = max;
                } else {
                    value = 0;
                }
            }
            // Flags of 0 change the volume without showing the system volume panel or playing a
            // sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态调整系统音量
     *
     * @param value 设置音量值（#Max为AudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)的返回值）
     */
    public void adjustSystemVolume(int value) {
        try {
            int max = getMaxSystemVolume();
            // Same clamp as the music stream, bounded by the system stream's own maximum.
            if (value < 0 || value > max) {
                if (value > max) {
                    value = max;
                } else {
                    value = 0;
                }
            }
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, value, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取媒体音量最大值
     */
    public int getMaxMusicVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 获取系统音量最大值
     */
    public int getMaxSystemVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }

    /**
     * 获取屏幕尺寸
     *
     * @param type 1：通过Context获取实际分辨率；2：通过Activity获取
     */
    public int[] getScreenSize(int type) {
        // Any type other than 1 or 2 returns this one-element {0}, so check the length before
        // reading a height; types 1 and 2 return {width, height}.
        int screenSize[] = {0};
        if (type == 1) {
            screenSize = Utils.getGesolution(context);
        } else if (type == 2) {
            screenSize = Utils.getGesolution(activity);
        }
        return screenSize;
    }

}
