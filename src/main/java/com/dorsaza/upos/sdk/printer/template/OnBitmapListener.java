package com.dorsaza.upos.sdk.printer.template;

import android.graphics.Bitmap;

/**
 * 渲染完成，收到打印用的位图；位图在回调返回后即被回收
 */
public interface OnBitmapListener {
    void onGetBitmap(Bitmap bitmap);
}
