package com.wellaro.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.deviceevents.EventKeyboardCanceled;
import com.wellaro.deviceevents.EventKeyboardClosed;
import com.wellaro.deviceevents.EventKeyboardTextChanged;
import com.wellaro.dialog.NativeDialog;

import java.util.List;

/**
 * Single-line text field in a translucent fullscreen dialog. Text changes, done and cancel are
 * reported as device events on the shared queue, and the setters, show and hide post their work to
 * the UI thread.
 */
public class TextInputView {
	private EditText textView;
	private final Activity ctx;
	private final List<DeviceEvent> deviceEventQueue;
	private RelativeLayout layout;	
	private String textToSet;
	private boolean shouldSetText;
	private boolean shown;
	private final Dialog dialog;

	public TextInputView(Activity ctxt, List<DeviceEvent> deviceEventQueue) {
		textToSet = "";
		shouldSetText = false;
		ctx = ctxt;
		this.deviceEventQueue = deviceEventQueue;
		
		// Create layout to hold the views
		layout = new RelativeLayout(ctx);
		// Create the layout parameters to expand the view to match the
		// parent size
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				// Returning true accepts the drag, so the layout keeps receiving its drag events.
				return true;
			}

		});

		// Handle touch on the main view to cancel the dialog.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch anywhere outside the text field counts as cancel and is consumed.
				cancel();
				return true;
			}

		});

		// Remove padding so the text view is at the bottom of the screen and to
		// allow the width to expand to the size
		// of the parent.
		layout.setPadding(0, 0, 0, 0);

		// Create the text view
		textView = new EditText(ctx) {
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				// Back only hides, so no cancel event is queued. The key arrives here before the
				// IME sees it, and the second call on key up does nothing because shown is already
				// false.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					hide();
				}

				return super.onKeyPreIme(keyCode, event);
			}
		};

		// Set the id of the text view to avoid conflicts with other controls
		textView.setId((int) System.currentTimeMillis());
		// Set to a single line
		textView.setSingleLine(true);

		// Create a layout with predefined parameters
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Place the EditText at the bottom of the screen
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, textView.getId());

		// Apply the layout parameters to the EditText
		textView.setLayoutParams(params);
		// Limit the length of the characters of the text
		setTextLimit(255);
		// Keep the IME from switching to its fullscreen extract UI
		textView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Set the onChange listener so it can generate text change event
		textView.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This fires on every edit, including text put in by updateText, and sends the
				// whole current text.
				deviceEventQueue.add(new EventKeyboardTextChanged(s.toString()));
			}

		});

		// Handle the enter button to close the dialog
		textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Either the enter key going down or the IME done action closes with done(); returning
				// false leaves the default handling in place.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN)
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					done();
				}

				return false;
			}
		});

		// Add the text view to the layout
		layout.addView(textView);

		// Create the dialog that will have the layout
		dialog = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Set the layout for the dialog
		dialog.setContentView(layout);
		// Disable the cancel behavior
		dialog.setCancelable(false);
		// Hide the dialog
		dialog.hide();

		// Keep the Navigation bar hidden
		NativeDialog.setFullScreenMode(dialog.getWindow());
	}
	
	public void setTextLimit(final int limit) {
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// setFilters replaces all filters, so the length limit and the emoji filter must
				// be set together.
				textView.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(limit),
						createEmojiFilter()
						});

			}

		});
	}

	public void setText(final String str) {
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				textToSet = str;

				// Without focus, the text is held until show() applies it.
				if (textView.hasFocus()) {
					updateText();
				} else {
					shouldSetText = true;
				}
			}

		});
	}
	
	public void setIsPasswordField(final boolean passwordField) {
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (passwordField) {
					textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					textView.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				
			}
			
		});		
	}

	public synchronized void show() {
		// shown is flipped on the calling thread, so repeated calls made before the UI thread runs
		// do not post twice.
		if (!shown) {
			shown = true;
			ctx.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dialog.show();
					textView.requestFocus(View.FOCUS_DOWN);

					InputMethodManager imm = (InputMethodManager) ctx
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// SHOW_FORCED opens the keyboard even though the focus was requested by code,
					// not by the user.
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);

					// This runs after requestFocus, so the deferred text lands in the focused
					// field.
					if (shouldSetText) {
						updateText();
						shouldSetText = false;
					}
				}

			});
		}
	}

	public synchronized void hide() {
		if (shown) {
			shown = false;
			
			ctx.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					textView.clearFocus();

					// Hide the keyboard
					InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
					dialog.hide();

				}

			});
		}
	}

	private void cancel() {
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The event is queued before the dialog is hidden, because hide() posts its work
				// after this.
				deviceEventQueue.add(new EventKeyboardCanceled());				
			}
		
		});
		
		hide();
	}

	private void done() {
		ctx.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				deviceEventQueue.add(new EventKeyboardClosed());				
			}
		
		});

		hide();
	}
	
	private void updateText() {
		textView.setText(textToSet);

		// The length is read back after filtering, so 300 characters set with a 255 limit put the
		// cursor at 255.
		int pos = textView.getText().length();
		// Blank text leaves the cursor where setText put it.
		if (textToSet.trim().length() > 0) {
			textView.setSelection(pos, pos);
		}
	}

	private InputFilter createEmojiFilter() {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					int type = Character.getType(source.charAt(i));
					// Any surrogate in the inserted range rejects the whole insertion, so pasting
					// "hi" followed by an emoji inserts nothing.
					if (type == Character.SURROGATE) {
						return ""; // Removes emojis from text field
					}
				}

				// Returning null keeps the inserted text unchanged.
				return null;
			}
		};
	}
}
