/*
 * Renders images onto an offscreen white bitmap and turns the drawn area into packed one-bit rows
 * for a raster printer. A caller first runs an initCanvas overload to create the bitmap, canvas
 * and row buffer. It then draws with drawImage, which raises the tracked drawn height. Finally it
 * calls printDraw to get the bytes, or printPng to write the same area to a PNG file. getWidth and
 * getLength report the canvas width and the drawn height, which a caller uses to build a raster
 * command header.
 */
package com.renlelor.sdk.printer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("SdCardPath")
public class PrintPicture {

    /**
     * Draws into bm and is null until an initCanvas overload runs. A drawImage call made before
     * that fails inside its own catch, and the failure is only printed.
     */
    private Canvas canvas = null;
    private Paint paint = null;

    private int width;
    private Bitmap bm = null;
    /**
     * Height in pixels of the area drawn so far, counted from the top. printDraw and printPng
     * cover only rows 0 to this value.
     */
    private float length = 0;

    /**
     * Scratch row of width/8 bytes that printDraw fills for each pixel row before copying it out.
     * Pixels after the last full group of eight have no bits here.
     */
    private byte[] bitbuf = null;

    public PrintPicture() {
    }

    /**
     * 获取画布高度
     *
     * @return 画布高度
     */
    public int getLength() {
        return (int) length;
    }

    /**
     * 获取画布宽度
     *
     * @return 画布宽度
     */
    public int getWidth() {
        return width;
    }

    /**
     * 为当前bitmap重新创建一个画布
     *
     * @param width 画布宽度
     */
    public void initCanvas(int width) {
        // The canvas height is ten times the width, so width 384 gives 384x3840. length is not
        // touched here, so it keeps any earlier value.
        bm = Bitmap.createBitmap(width, width * 10, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE); // 背景色
        this.width = width;
        // Integer division drops the leftover pixels. A width of 220 gives 27 bytes, which cover
        // only 216 pixels.
        bitbuf = new byte[this.width / 8];
    }

    /**
     * 为当前bitmap重新创建一个画布
     *
     * @param width  画布宽度
     * @param height 画布高度
     */
    public void initCanvas(int width, int height) {
        bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE); // 背景色
        this.width = width;
        bitbuf = new byte[this.width / 8];
    }


    /**
     * 创建bitmap实例
     *
     * @param width  目标画布宽度
     * @param height 目标画布高度
     */
    public void initCanvas(int width, int height, Bitmap bitmap) {
        bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE); // 背景色
        this.width = width;
        // The source is drawn at the top-left. length becomes the smaller of its height and the
        // canvas height, so rows below the canvas are never counted.
        canvas.drawBitmap(bitmap, 0, 0, null);
        this.length = Math.min(bitmap.getHeight(), height);
        bitbuf = new byte[this.width / 8];
    }

    /**
     * 在当前画布上创建一个画笔实例
     */
    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
        paint.setColor(Color.BLACK); // 画笔颜色
        paint.setStyle(Paint.Style.STROKE); // 画笔风格
    }

    /**
     * 从指定的路径中加载需要打印的图片
     *
     * @param x    绘图横坐标
     * @param y    绘图纵坐标
     * @param path 需要打印图片的路径
     */
    public void drawImage(float x, float y, String path) {
        try {
            // decodeFile returns null for an unreadable file. A later call on it then throws, the
            // exception is only printed, and length stays unchanged.
            Bitmap orgBmp = BitmapFactory.decodeFile(path);
            canvas.drawBitmap(orgBmp, x, y, null);
            // length only grows: it becomes y plus the image height, capped at the canvas height.
            // For example, y=100 with a 300-pixel image on a 220x220 canvas gives 220.
            if (length < orgBmp.getHeight() + y) {
                length = Math.min(y + orgBmp.getHeight(), bm.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 在画布上绘制需要打印的bitmap
     *
     * @param x      绘图横坐标
     * @param y      绘图纵坐标
     * @param bitmap 需要打印的bitmap
     */
    public void drawImage(float x, float y, Bitmap bitmap) {
        try {
            canvas.drawBitmap(bitmap, x, y, null);
            if (length < bitmap.getHeight() + y) {
                length = Math.min(y + bitmap.getHeight(), bm.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将当前Bitmap以PNG格式保存到/mnt/sdcard/0.png中
     */
    public void printPng() {
        File file = new File("/mnt/sdcard/0.png");
        // Only the drawn rows, from the top of the taller canvas, are saved.
        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, width, getLength());
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 50 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException fe) {
            fe.printStackTrace();
        }
    }

    /**
     * 打印值转换
     *
     * @return 将Bitmap转换成一维数组
     */
    public byte[] printDraw() {
        // When nothing has been drawn, the result is null rather than an empty array. Printer
        // tests for null before sending.
        if (getLength() == 0) {
            return null;
        }
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(bm, 0, 0, width, getLength());

        // The size is rows times bytes per row. For example, 220 rows at width 220 give 220*27 =
        // 5940 bytes.
        byte[] print_data = new byte[getLength() * (width / 8)];

        int k = 0, value;

        for (int i = 0; i < getLength(); i++) {

            // 每8个像素合成一个字节，非白色像素记为1
            for (int j = 0; j < width / 8; j++) {

                // A pixel counts as ink unless it equals opaque white exactly, so even light grey
                // prints black.
                int colorValue0 = bitmap.getPixel(j * 8 + 0, i) == Color.WHITE ? 0 : 1;
                int colorValue1 = bitmap.getPixel(j * 8 + 1, i) == Color.WHITE ? 0 : 1;
                int colorValue2 = bitmap.getPixel(j * 8 + 2, i) == Color.WHITE ? 0 : 1;
                int colorValue3 = bitmap.getPixel(j * 8 + 3, i) == Color.WHITE ? 0 : 1;
                int colorValue4 = bitmap.getPixel(j * 8 + 4, i) == Color.WHITE ? 0 : 1;
                int colorValue5 = bitmap.getPixel(j * 8 + 5, i) == Color.WHITE ? 0 : 1;
                int colorValue6 = bitmap.getPixel(j * 8 + 6, i) == Color.WHITE ? 0 : 1;
                int colorValue7 = bitmap.getPixel(j * 8 + 7, i) == Color.WHITE ? 0 : 1;

                // The leftmost pixel takes the most significant bit. The pattern black, six
                // whites, black gives 128+1 = 129.
                value = (128 * colorValue0 + 64 * colorValue1 + 32 * colorValue2
                        + 16 * colorValue3 + 8 * colorValue4 + 4 * colorValue5
                        + 2 * colorValue6 + colorValue7);

                // The cast keeps the low eight bits, so 129 is stored as the signed byte -127 with
                // the same bit pattern.
                bitbuf[j] = (byte) value;
            }
            // Rows are appended in order, so row i starts at offset i*(width/8).
            for (int z = 0; z < width / 8; z++) {
                print_data[k++] = bitbuf[z];
            }
        }
        return print_data;
    }
}
