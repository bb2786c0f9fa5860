/*
 * Starts a VIEW intent for the given URL from the held activity, leaving the system to choose the
 * app that opens it.
 */
package com.wellaro.webbrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens URLs in the device's browser.
 */
public class WebBrowser {
	private final Activity ctx;

	public WebBrowser(Activity ctx) {
		this.ctx = ctx;
	}

	public void openURL(String url) {
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
