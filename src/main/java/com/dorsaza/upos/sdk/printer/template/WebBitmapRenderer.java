/*
 * Holds the settings and buffers for turning a WebView into 1-bit print data: callers set the
 * WebView, print size, target width and listener, then startRender runs a RenderTask on the thread
 * pool. That task calls convertBitmap, which packs pixels into bits, encodes them as a BMP,
 * decodes it into resultBitmap, and reparses the BMP into bmpData as vertical 8-pixel bytes. The
 * lock guards resultBitmap and the buffers between conversion and releaseBuffers.
 */
package com.dorsaza.upos.sdk.printer.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class WebBitmapRenderer {
	private static final String LOG_TAG = "PrinterSample";

	private byte[] pixelBuffer;
	private byte[] bitBuffer;

	private int bitmapWidth;
	private int bitmapHeight;

	Object lock = new Object();

	private int rowBits;
	private int pixelCount = 0;
	private int alignedWidth = 0;
	private int alignedHeight = 0;
	private byte[] bmpData;
	WebView webView;
	int targetWidth = 0;
	int printWidth;
	int printHeight;
	Bitmap resultBitmap = null;
	OnBitmapListener bitmapListener;
   
	/**
	 * Each call returns a new, independent renderer; synchronizing on the class only serializes
	 * construction.
	 */
	public static synchronized WebBitmapRenderer create() {
		return new WebBitmapRenderer();
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public void setBitmapListener(OnBitmapListener listener) {
		bitmapListener = listener;
	}
   
	/**
	 * Each call starts a separate task on the shared pool; because the task destroys the WebView
	 * when done, setWebView must be called again before another render.
	 */
	public void startRender() {
		RenderTask task = new RenderTask(this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
   
	void convertBitmap(Bitmap bitmap) {
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		// rowBits is the width rounded up to a multiple of 32 pixels, e.g. 370 or 384 both give
		// 384; pixelCount and bitBuffer, one bit per pixel, use this padded width.
		rowBits = (bitmapWidth + 31) / 32 * 4 * 8;
		pixelBuffer = new byte[rowBits * bitmapHeight];
		bitBuffer = new byte[rowBits * bitmapHeight / 8];

		pixelCount = rowBits * bitmapHeight;

		packPixels(bitmap, bitmapWidth, bitmapHeight);

		// The reparsed BMP, not bitBuffer, is kept in bmpData; it is null when the header checks
		// fail.
		bmpData = buildPrintBitmap(bitmap);
	}
   
	private void packPixels(Bitmap bitmap, int w, int h) {
		try {
			int[] pixels = new int[pixelCount];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h); //copy all pixels at once

			final byte pixelsToBits[] = { (byte)0x80, (byte)0x40, (byte)0x20, (byte)0x10, (byte)0x08, (byte)0x04,
					(byte)0x02, (byte)0x01 };

			int cell = 0;
			int i = 0;

			// Bits fill each byte from 0x80 down to 0x01, eight consecutive pixels per byte.
			for (int j = 0; j < pixelCount; j++) {
				// ARGB ints compare signed, so an opaque pixel passes only when its 24-bit RGB
				// value is above 0x888888.
				if (pixels[j] > 0xff888888) {
					bitBuffer[cell] |= pixelsToBits[i];
				}

				if (i == 7) {
					cell++;
					i = 0;
				} else {
					i++;
				}
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, ex.toString());
		}
	}

	/**
	 * Assembles four bytes least significant first, e.g. 0x80, 0x01, 0x00, 0x00 give 0x180 = 384.
	 */
	private int readIntLE(byte[] bitmap,int offset) {
		int result = 0;
		result |= (bitmap[offset+3] & 0xff) << 24;
		result |= (bitmap[offset+2] & 0xff) << 16;
		result |= (bitmap[offset+1] & 0xff) << 8;
		result |= (bitmap[offset] & 0xff);
		return result;
	}

	private int readShortLE(byte[] bitmap,int offset) {
		int result = 0;
		result |= (bitmap[offset+1] & 0xff) << 8;
		result |= (bitmap[offset] & 0xff);
		return result;
	}

	private byte[] buildPrintBitmap(Bitmap bitmap) {
		BmpEncoder bmpEncoder = new BmpEncoder();
		// BmpEncoder gets the packed bits with the real width and height; the rest of this method
		// parses its output.
		byte[] bmp_data = bmpEncoder.encode(bitBuffer, bitmap.getWidth(), bitmap.getHeight());

		BitmapFactory.Options options= new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		// resultBitmap is the decoded BMP that RenderTask takes and returns to the listener; later
		// steps use only the raw bytes.
		resultBitmap = BitmapFactory.decodeByteArray(bmp_data,0,bmp_data.length, options);
		WeakReference<Bitmap> reference_resultBitmap = new WeakReference<>(resultBitmap);
		resultBitmap = null;
		resultBitmap = reference_resultBitmap.get();

		InputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(bmp_data));
		int width = 0;
		int height = 0;
		try {
			// The 14-byte file header is read only for the BM signature; pixel rows are read
			// straight after the 40-byte info header and an 8-byte two-colour palette.
			byte[] buf_14 = new byte[14];
			inputStream.read(buf_14,0,buf_14.length);
			String sign = new String(buf_14,0,2, "GBK");
			if (!sign.equals("BM")) {
				return null;
			}

			byte[] info_header = new byte[40];
			inputStream.read(info_header,0,info_header.length);
			// Width, height, bit depth and compression sit at offsets 4, 8, 14 and 16 of the info
			// header; only uncompressed images of at most 1 bit per pixel pass.
			width = readIntLE(info_header,4);
			height = readIntLE(info_header,8);
			alignedWidth = ((width + 7) / 8) * 8;//8的整数位
			alignedHeight = ((height + 7) / 8) * 8;//8的整数位

			int compression = readIntLE(info_header,16);
			if (compression != 0) {
				return null;
			}

			int bpp = readShortLE(info_header,14);
			if (bpp > 1) { //only monocolor bitmaps are supported
				return null;
			}

			boolean invert_pixels = true;

			// BMP rows are padded to 4 bytes, e.g. width 370 gives 48 bytes read per row, while
			// only alignedWidth/8 = 47 are kept.
			int bytes_per_line = ((width * bpp + 31) / 32) * 4;//4 bytes per stride
			int pixel_rows_offset = 0;

			pixel_rows_offset = alignedWidth / 8 * height;
			int new_stride_size = alignedWidth / 8;
			int new_copy_size = new_stride_size * height;

			bmp_data = new byte[new_copy_size + new_stride_size * (alignedHeight - height)];//8的整数位对齐
			byte[] palette = new byte[8];
			inputStream.read(palette, 0, 8);

			// If the first palette entry starts with 0xFF the bytes stay as read; otherwise every
			// byte is inverted at the end.
			if (palette[0] == (byte)0xFF) {
				invert_pixels = false;
			}

			// Pre-filling gives the extra rows up to alignedHeight, which no BMP row reaches, the
			// complement of the first palette byte.
			Arrays.fill(bmp_data, (byte)~palette[0]);

			byte[] input_buffer = new byte[bytes_per_line];
			for(int i = 0; i < height; i++) {
				inputStream.read(input_buffer,0,input_buffer.length);
				// BMP stores rows bottom-up, so row i goes to slot height-1-i, giving top-down
				// order.
				System.arraycopy(input_buffer, 0
						, bmp_data
						, pixel_rows_offset - (i+1) * new_stride_size
						, new_stride_size);
			}

			//色彩反相
			if(invert_pixels) {
				invertBytes(bmp_data);
			}

			byte[] output_buffer = transposeBits(bmp_data, this.alignedWidth, this.alignedHeight);

			return output_buffer; //return bits
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		return null;
	}

	private void invertBytes(byte[] buf) {
		for(int i = 0; i < buf.length; i++) {
			buf[i] ^= 0xFF;
		}
	}

	/**
	 * Turns row-major MSB-first bits into bytes that each hold 8 vertically stacked pixels of one
	 * column, bit 0 the top one, w bytes per band of 8 rows; e.g. column 10, row 19 moves from
	 * byte 1+19*(w/8), mask 0x20, to byte 10+2*w, bit 3.
	 */
	private byte[] transposeBits(byte[] buf, int w, int h) {
		int old_stride_size = w / 8;
		int output_size = old_stride_size * h;
		byte[] output_buffer = new byte[output_size];
		for (int y = 0; y < w; y++) {
			int input_stride_offset = y / 8;
			for (int x = 0; x < h; x++) {
				output_buffer[y + (x / 8) * w] |= ((buf[input_stride_offset + x * old_stride_size] & (0x80 >>> (y & 0x07))) != 0x00) ? (1 << (x & 0x07)) : 0x00;
			}
		}
		return output_buffer;
	}

	public void setPrintSize(int width, int height) {
		printWidth = width;
		printHeight = height;
	}

	public void setTargetWidth(int destWidth) {
		targetWidth = destWidth;
	}
   
	/**
	 * Called under lock after each render; recycles any resultBitmap the task did not take and
	 * drops the buffers.
	 */
	final void releaseBuffers() {
		recycleBitmap(resultBitmap);

		if(bmpData != null) {
			bmpData = null;
		}

		if(bitBuffer != null) {
			bitBuffer = null;
		}

		if(pixelBuffer != null) {
			pixelBuffer = null;
		}
		
		Log.d(LOG_TAG,"gc release");
		System.gc();
	}

	/**
	 * Null or already recycled bitmaps are only logged, so a second call on the same bitmap does
	 * nothing.
	 */
	final void recycleBitmap(Bitmap bitmap) {
		if ((bitmap == null) || (bitmap.isRecycled())) {
			Log.d(LOG_TAG,"bitmap is null or already recycled");
		} else {
			bitmap.recycle();
			Log.d(LOG_TAG,"gc recycle bitmap");
			System.gc();
		}
	}

}
