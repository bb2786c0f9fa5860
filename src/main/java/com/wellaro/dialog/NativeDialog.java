/*
 * Shows native Android dialogs for native code and reports button presses back through two native
 * callback methods. Every public method posts its work with runOnUiThread, so it can be called
 * from any thread and the posted calls run in order. Two fields track the single modal spinner and
 * the single progress bar, so later calls can replace, update or dismiss them; confirmation,
 * update and input dialogs are not tracked. Each dialog is made non-cancelable and then switched
 * to full-screen through setFullScreenMode.
 */
package com.wellaro.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.wellaro.deviceevents.DeviceEvent;

import java.util.List;

public class NativeDialog {
    
    private Activity ctx = null;
    private Dialog modalDialog = null;
    private List<DeviceEvent> deviceEventsQueue = null;
    private ProgressDialog progressDialog = null;
    
    /**
     * Sticky immersive mode hides the bars again shortly after a swipe reveals them. The layout
     * flags keep content sized as if the bars were gone, so it doesn't shift.
     */
    public final static int UI_FLAGS =  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY 
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    
    public NativeDialog(Activity ctx, List<DeviceEvent> deviceEventsQueue){
        this.ctx = ctx;
        this.deviceEventsQueue = deviceEventsQueue;
    }

    /**
     * Both are JNI entry points, so their library must be loaded before any button that calls them
     * is pressed; the index is the caller's callbackId, handed back unchanged.
     */
    private native static void execVoidCallbackNative(int callbackIndex);
    private native static void execStringCallbackNative(int callbackIndex, String str);
    
    public void showModalDialog(final String message, final String title) {
        ctx.runOnUiThread(new Runnable() {
        public void run() {
            
            // Replaces any earlier modal dialog so that only one is ever tracked.
            if(modalDialog != null) modalDialog.dismiss();
            
            final ProgressDialog ringProgressDialog;
            
            // The final true makes it indeterminate: a spinner with no progress value.
            ringProgressDialog = ProgressDialog.show(ctx, title, message, true);

            ringProgressDialog.setCancelable(false);
            // Returning false consumes no key, so keys take their default path; with cancelable
            // off, Back does not close the dialog.
            ringProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }

            });

            modalDialog = ringProgressDialog;
            modalDialog.show();
            setFullScreenMode(modalDialog.getWindow());
        }
    });
    }
    
    public void hideModalDialog() {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                if(modalDialog != null) {
                    modalDialog.dismiss();
                    modalDialog = null;
                }
            }
        });
    }

    /**
     * Since the dialog is non-cancelable, the user can close it only with its single button, which
     * then fires the callback with callbackId.
     */
    public void showConfirmationDialog(final String message, final String title, final String buttonText, final int callbackId){
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(message).setTitle(title);

                builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        execVoidCallbackNative(callbackId);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
                setFullScreenMode(dialog.getWindow());
            }
        });
    }
    
    public void  showUpdateDialog(final String message, final String title){
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(message).setTitle(title);

                // Tries the Play Store app link first; if no app handles it,
                // ActivityNotFoundException leads to the web link. The finally block finishes the
                // activity either way, even if the second start also throws.
                builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String appPackageName = ctx.getPackageName();
                        try {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        } finally {
                            ctx.finish();
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
                setFullScreenMode(dialog.getWindow());
            }
        });

        
    }
    
    public void showProgressDialog(final String message, final String title){
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                // Only one progress dialog is tracked, so any earlier one is dismissed before it is
                // replaced.
                if(progressDialog != null) progressDialog.dismiss();
                progressDialog = new ProgressDialog(ctx);
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                // A horizontal bar out of 100, so updateProgressDialog scales its fraction to this
                // range.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.show();
                setFullScreenMode(progressDialog.getWindow());
            }
        });
    }


    /**
     * If no progress dialog exists when this runs, the update is dropped. Posted calls run in
     * order, so an update posted after showProgressDialog finds its dialog.
     */
    public void updateProgressDialog(final float progress, final String message){
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                if(progressDialog != null){
                    // progress is a fraction: 0.456 becomes 45.6, which rounds to 46.
                    progressDialog.setProgress(Math.round(progress * 100));
                    progressDialog.setMessage(message);
                }
            }
        });
    }

    public void hideProgressDialog(){
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                if(progressDialog != null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * The text in the field when the button is pressed, possibly still defaultValue, goes to
     * execStringCallbackNative with callbackId.
     */
    public void showInputDialog(final String message, final String title, final String buttonName, final String placeholder, final String defaultValue, final int callbackId){
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                    alert.setTitle(title);
                    alert.setMessage(message);
                    alert.setCancelable(false);

                    // Set an EditText view to get user input 
                    final EditText input = new EditText(ctx);
                    alert.setView(input);
                    input.setHint(placeholder);
                    input.setText(defaultValue);
                    // Selecting all on focus lets typing replace the prefilled default at once.
                    input.setSelectAllOnFocus(true);

                    alert.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final String value = input.getText().toString();
                        execStringCallbackNative(callbackId, value);
                    }
                });

                // show creates and shows the dialog in one step and returns it, and its window is
                // needed below.
                AlertDialog dialog = alert.show();
                setFullScreenMode(dialog.getWindow());
            }
        });
    }
    
    /**
     * Static, so it can be applied to any window, including each dialog's own.
     */
    public static void setFullScreenMode(final Window window){

        // The immersive flags do not exist below API 19, so the bars are hidden without them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            // for new api versions.
            window.getDecorView().setSystemUiVisibility(UI_FLAGS);

            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                // Re-applies the flags once the status bar shows up again
                @Override
                public void onSystemUiVisibilityChange(int visibility) {

                    // Reapplies the flags whenever the reported visibility lacks the fullscreen
                    // bit, as when a swipe shows the bars.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                        window.getDecorView().setSystemUiVisibility(UI_FLAGS);

                    }
                }
            });
        }
    }
}
