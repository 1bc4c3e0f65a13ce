/*
 * Opens the multi-image selector activity for a result, with convenience overloads that fill in
 * defaults.
 */
package com.fentalio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 图片选择
 */
public class ImageUtils {

    /**
     * 请求识别码
     */
    public static final int REQUEST_IMAGE = 2;

    /**
     * Context must be an Activity, since it is cast to start the selector; the result comes back
     * with REQUEST_IMAGE.
     */
    public static void showImageSelector(Context context, boolean isShowCame, int maxNum, int mode, ArrayList<String> selected) {

        Intent intent = new Intent(context, MultiImageSelectorActivity.class);

        // 是否显示调用相机拍照
        intent.putExtra("show_camera", isShowCame);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", maxNum);
        // 选择模式
        intent.putExtra("select_count_mode", mode);
        // 默认选择
        if(selected != null && selected.size() > 0) {

            // Preselected paths are passed only when the list is non-empty.
            intent.putExtra("default_list", selected);
        }
        ((Activity) context).startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Shows the camera option, allows one image, and passes mode 0.
     */
    public static void showImageSelector(Context context, ArrayList<String> selected) {

        showImageSelector(context, true, 1, 0, selected);
    }

    public static void showImageSelector(Context context) {

        showImageSelector(context, null);
    }
}
