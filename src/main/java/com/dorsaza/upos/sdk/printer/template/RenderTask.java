/*
 * Renders the renderer's WebView into a bitmap on a background thread, scales it to the target
 * width, and hands it to the renderer's convertBitmap under the shared lock, taking back the
 * decoded result. On the main thread it then gives that result to the listener, recycles it,
 * detaches and destroys the WebView, and frees the renderer's buffers, so the same WebView cannot
 * be drawn again after one run.
 */
package com.dorsaza.upos.sdk.printer.template;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

class RenderTask extends AsyncTask<Void, Void, Bitmap> {
	private static final String LOG_TAG = "PrinterSample";

	/**
	 * Renderer whose sizes, WebView, lock, buffers and listener this task reads and clears; the
	 * task keeps no state of its own.
	 */
	final WebBitmapRenderer owner;

	RenderTask(WebBitmapRenderer p) {
		owner = p;
	}
	protected Bitmap doInBackground(Void... params) {  
		Log.d(LOG_TAG, "doInBackground()");

		Bitmap renderBitmap = null;
		Bitmap bitmap = null;
		int destWidth;
		int destHeight;
		try {
			int width = owner.printWidth;
			int height = owner.printHeight;
			Log.d(LOG_TAG, "doInBackground(), after computer width=" + width);

			Log.d(LOG_TAG, "doInBackground(), after computer height=" + height);

			// Invalid sizes such as zero throw here and land in the catch, so the task returns
			// null.
			bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			WeakReference<Bitmap> bitmapWeakReference = new WeakReference<>(bitmap);
			bitmap = null;
			bitmap = bitmapWeakReference.get();

			Canvas c = new Canvas(bitmap);

			owner.webView.draw(c);

			destWidth = owner.targetWidth;
			// Height keeps the aspect ratio with integer division, e.g. printWidth 576,
			// printHeight 1000 and targetWidth 384 give 1000*384/576 = 666.
			destHeight=height * destWidth / width;
			Bitmap scaledbitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);
			Log.d(LOG_TAG, "getByteCount before：" + scaledbitmap.getByteCount());
			Log.d(LOG_TAG, "getByteCount after：" + scaledbitmap.getByteCount());

			WeakReference<Bitmap> targetbitmapWeakReference = new WeakReference<>(scaledbitmap);
			scaledbitmap = null;
			scaledbitmap = targetbitmapWeakReference.get();

			// The full-size drawing is not needed once scaled, so it is freed before conversion
			// allocates its buffers.
			owner.recycleBitmap(bitmap);

			renderBitmap = scaledbitmap;

			// renderBitmap is null here only if the weak reference was cleared, in which case
			// conversion is skipped and null is returned.
			if (renderBitmap != null) {
				Log.d(LOG_TAG, "doInBackground(), convertBitmap() begin.");
				// convertBitmap writes resultBitmap and the buffers, and releaseBuffers takes the
				// same lock; clearing resultBitmap hands the bitmap to this task so releaseBuffers
				// does not recycle the one being returned.
				synchronized(owner.lock) {
					Log.d(LOG_TAG, "get syncObj 2");

					owner.convertBitmap(renderBitmap);

					owner.recycleBitmap(renderBitmap);

					renderBitmap = owner.resultBitmap;

					owner.resultBitmap = null;
				}
				Log.d(LOG_TAG, "doInBackground(), convertBitmap() end.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			owner.recycleBitmap(bitmap);
			return null;
		} catch (OutOfMemoryError error) {
			owner.recycleBitmap(bitmap);
			return null;
		}
		return renderBitmap;
	}
	@Override
	protected void onPostExecute(Bitmap result) {
		Log.d(LOG_TAG, "onPostExecute(), result = " + result);
		if(result != null) {
			// The listener must be set before startRender and must finish with the bitmap during
			// this call, since it is recycled right after.
			owner.bitmapListener.onGetBitmap(result);
			owner.recycleBitmap(result);
		}

		// Runs on the main thread; a failing removeView is only logged and does not stop the
		// WebView from being destroyed.
		if(owner.webView != null) {
			ViewParent viewParent = owner.webView.getParent();
			if(viewParent != null) {
				try {
					Log.d(LOG_TAG, "remove webview");
					((ViewGroup)viewParent).removeView(owner.webView);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			owner.webView.removeAllViews();
			owner.webView.destroy();
		}

		// Buffers are released even when rendering failed and result is null.
		synchronized(owner.lock) {
			Log.d(LOG_TAG, "get syncObj 3");

			owner.releaseBuffers();
		}

		Log.d(LOG_TAG, "onPostExecute() end.");
	}  
}
