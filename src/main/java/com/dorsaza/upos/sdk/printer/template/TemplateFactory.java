/*
 * Maps a TemplateClass value to a new native or JS printer template bound to the given context;
 * any other value yields null.
 */
package com.dorsaza.upos.sdk.printer.template;

import android.content.Context;

import com.dorsaza.upos.sdk.SdkInterface;

public class TemplateFactory implements SdkInterface {
	public static PrinterTemplate createTemplate(TemplateClass tc, Context context) {
		PrinterTemplateBase template = null;
		switch (tc) {

			case NATIVE:
				template = new NativePrinterTemplate(context);
				break;
			case JS:
				template = new JsPrinterTemplate(context);
			default:
				break;
		}

		return template;
	}
}
