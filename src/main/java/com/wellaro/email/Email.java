/*
 * Builds a mailto compose intent for one recipient, starts it from the held activity and appends
 * an EventEmailDialogOpen to the shared event queue: true when an activity took the intent, false
 * when none could handle it.
 */
package com.wellaro.email;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.deviceevents.EventEmailDialogOpen;

import java.util.List;

/**
 * Opens the device's mail composer. Whether it opened is reported as EventEmailDialogOpen.
 */
public class Email {
	private final Activity ctx;
	private final List<DeviceEvent> deviceEventsQueue;

	public Email(Activity ctx, List<DeviceEvent> deviceEventsQueue) {
		this.ctx = ctx;
		this.deviceEventsQueue = deviceEventsQueue;
	}

	public void sendEmail(String recipient, String subject, String body) {
		// Uri.encode escapes the recipient before it joins the scheme, so "@" becomes "%40" in the
		// intent's data string.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(recipient)));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			ctx.startActivity(intent);
			deviceEventsQueue.add(new EventEmailDialogOpen(true));
		} catch (ActivityNotFoundException e) {
			deviceEventsQueue.add(new EventEmailDialogOpen(false));
		}
	}
}
