/*
 * Static helpers that read the default display's size in pixels and run a command while capturing
 * its standard output. The Context overload measures the full physical display through
 * getRealMetrics. The Activity overload uses getMetrics, which gives the area available to the app
 * and can be smaller when system bars are excluded.
 */
package com.renlelor.sdk.sys.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {

    /****************************************************************
     * 方法名：getGesolution
     * 输入参数：Context context
     * 输出参数：int[] {宽, 高}
     * 功能描述: 获取屏幕实际分辨率
     ****************************************************************/
    public static int[] getGesolution(Context context) {
        int[] screenSize = new int[2];
        DisplayMetrics metric = new DisplayMetrics();

        // If the window service or display lookup throws, metric keeps its default zero fields and
        // the method returns {0, 0}.
        try {//用getRealMetrics方法来获取屏幕实际分辨率
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getRealMetrics(metric);
        } catch (Exception e) {
            e.printStackTrace();
        }

        screenSize[0] = metric.widthPixels;  // 屏幕宽度
        screenSize[1] = metric.heightPixels; // 屏幕高度
        return screenSize;
    }

    /****************************************************************
     * 方法名：getGesolution
     * 输入参数：Activity mactivity
     * 输出参数：int[] {宽, 高}
     * 功能描述: 获取屏幕分辨率
     ****************************************************************/
    public static int[] getGesolution(Activity mactivity) {
        int[] screenSize = new int[2];
        WindowManager windowManager = mactivity.getWindowManager();
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        screenSize[0] = metric.widthPixels;  // 屏幕宽度
        screenSize[1] = metric.heightPixels; // 屏幕高度
        return screenSize;
    }

    /****************************************************************
     * 方法名：execADB
     * 输入参数：String cmd
     * 输出参数：String
     * 功能描述: 执行命令并返回其输出
     ****************************************************************/
    public static String execADB(String cmd) {
        try {
            // The single-string exec splits cmd on whitespace with no shell, so quoting, pipes and
            // redirects are not interpreted.
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            int read;
            while (true) {
                // Stdout is drained to end of stream before waitFor so a full pipe cannot stall
                // the process; stderr is not read.
                if (!((read = bufferedReader.read(buffer)) > 0)) break;
                output.append(buffer, 0, read);
            }
            bufferedReader.close();
            process.waitFor();
            return output.toString();
        } catch (IOException e) {
            // Both checked failures are rethrown unchecked, so callers get a RuntimeException
            // instead of a result.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

}
