/*
 * Shows a full-screen splash dialog that cannot be cancelled, then fades the whole layout out when
 * hidden. The dialog holds a background image, a pulsing loading label, and a company image that
 * fades out after about three seconds. show, hide and setMessage may be called from any thread:
 * each one runs its work directly on the main thread or posts it there, so views are only touched
 * on the UI thread. Views and the dialog are built on the first show and cached in fields. hide
 * clears the dialog only after its fade ends, so a later show builds everything again.
 */
package com.wellaro.renderer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellaro.dialog.NativeDialog;
import com.wellaro.playmayhem.R;

import java.util.Calendar;

public class SplashScreen {
    /**
     * Root of all splash views; rebuilt each time the dialog is built, and faded out by
     * hideDialog.
     */
    private FrameLayout containerLayout;
    /**
     * Null when no splash exists; set from the first showDialog until hideDialog's fade-out ends.
     */
    private Dialog splashDialog = null;
    /**
     * Set by addLoadingText; setMessage ignores calls while it or the dialog is null.
     */
    private TextView loadingTextView = null;
    private Activity ctx;
    
    public SplashScreen (Activity ctx) {
        this.ctx = ctx;
    }
    
    public void show () {
        Log.i("Vertigo", "Showing splash screen");
        
        // Comparing against the main looper's thread lets UI-thread callers run inline; other
        // threads must post, because views may only change on the UI thread.
        if (Looper.getMainLooper().getThread () == Thread.currentThread ()) {
            showDialog ();
        } else {
            ctx.runOnUiThread (new Runnable() {
                @Override
                public void run () {
                    showDialog ();
                }
            });
        }
    }
    
    public void hide () {
        if (Looper.getMainLooper ().getThread () == Thread.currentThread ()) {
            hideDialog ();
        } else {
            ctx.runOnUiThread (new Runnable() {
                @Override
                public void run () {
                    hideDialog ();
                }
            });
        }
    }
    
    /**
     * When no splash is up, the message is dropped rather than kept for a later show.
     */
    public void setMessage (final String message) {
        if (Looper.getMainLooper ().getThread () == Thread.currentThread ()) {
            if (splashDialog != null && loadingTextView != null) {
                loadingTextView.setText (message);
            }
        } else {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    if (splashDialog != null && loadingTextView != null) {
                        loadingTextView.setText (message);
                    }
                }
            });
        }
    }
    
    private void showDialog() {
        // Building happens only once per splash; a repeated show on an existing dialog just shows
        // it again and reapplies full-screen mode.
        if (splashDialog == null) {
            // Init screen size information
            WindowManager wm = (WindowManager)ctx.getSystemService (Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point ();
            display.getSize (size);
            final int displayWidth = size.x;
            final int displayHeight = size.y;
            
            // Splash is laid out at 4:3 of the display height, centered horizontally
            final int height = displayHeight;
            // Width is derived from height, e.g. a 1920x1080 display gives height 1080 and width
            // 1440.
            final int width = (int)(4.0 / 3.0 * height);
            
            // Init font
            Typeface type = Typeface.createFromAsset (ctx.getAssets(), "fonts/default.ttf");
            
            // Configure container layout

            containerLayout = new FrameLayout(ctx);
            
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (width, height);
            // Shifts the layout by half the difference in width to center it; with width 1440 on a
            // 1920 display the margin is -(1440-1920)/2 = 240, moving it right.
            layoutParams.leftMargin = -(width - displayWidth) / 2;
            containerLayout.setLayoutParams (layoutParams);
            
            // Add components
            addSplashImage ();
            // Add order sets stacking: splash image at the back, loading text above it, company
            // image last and brought to front.
            addLoadingText (height, type);
            addCompanySplash();
            
            // Init dialog
            splashDialog = new Dialog (ctx, android.R.style.Theme_Translucent_NoTitleBar);
            splashDialog.getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            splashDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            splashDialog.setContentView (containerLayout, layoutParams);
            // Not cancelable, so the back key cannot dismiss it; only hideDialog removes it.
            splashDialog.setCancelable (false);
        }
        
        splashDialog.show();
        // Applied after every show, including redisplays of a cached dialog.
        NativeDialog.setFullScreenMode (splashDialog.getWindow());
    }

    private void addSplashImage () {
        ImageView splashImage = new ImageView(ctx);
        splashImage.setImageResource (R.drawable.splash);
        splashImage.setScaleType (ScaleType.CENTER_CROP);
        containerLayout.addView (splashImage);
    }
    
    private void addRightsReservedText (Typeface type) {
        TextView tvReserved = new TextView (ctx);
        final int year = Calendar.getInstance().get (Calendar.YEAR);
        tvReserved.setText("All Rights Reserved. Examplestudio. 2013-" + year);
        tvReserved.setTypeface (type);
        
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams (
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        tvReserved.setGravity (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tvReserved.setLayoutParams (layoutParams);
        tvReserved.requestLayout ();
        tvReserved.setTextColor (Color.WHITE);
        tvReserved.setTextSize (14);
        tvReserved.setShadowLayer (5, 0, 0, Color.BLACK);
        
        containerLayout.addView (tvReserved);
    }
    
    private void addLoadingText (final int height, Typeface type) {
        loadingTextView = new TextView (ctx);
        loadingTextView.setText("   LOADING");
        loadingTextView.setTypeface (type);
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams (
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Lifts the label by 10% of the layout height, e.g. 108 px for height 1080; the int cast
        // truncates.
        lp.setMargins (0, 0, 0, (int)(height * 0.10));
        loadingTextView.setGravity (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        loadingTextView.setLayoutParams (lp);
        loadingTextView.requestLayout();
        loadingTextView.setTextColor (Color.WHITE);
        loadingTextView.setTextSize (28);
        loadingTextView.setShadowLayer (5, 0, 0, Color.BLACK);
        
        // Pulses the label: opacity rises from 0 to 1 over 1500 ms, then reverses, repeating
        // indefinitely.
        Animation anim = new AlphaAnimation (0.0f, 1.0f);
        anim.setDuration(1500);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        loadingTextView.startAnimation (anim);
        
        containerLayout.addView (loadingTextView);
    }
    
    private void addCompanySplash () {
        final ImageView companySplash = new ImageView (ctx);
        companySplash.setImageResource (R.drawable.company_splash);
        companySplash.setScaleType (ScaleType.CENTER_CROP);
        containerLayout.addView (companySplash);
        companySplash.bringToFront();
        
        // The company image stays opaque for 2500 ms, then fades over 500 ms.
        Animation companySplashAnim = new AlphaAnimation (1.0f, 0.0f);
        companySplashAnim.setDuration (500);
        companySplashAnim.setStartOffset (2500);
        companySplashAnim.setAnimationListener (new AnimationListener () {
            @Override
            public void onAnimationStart (Animation animation) {}
            
            @Override
            public void onAnimationRepeat (Animation animation) {}
            
            @Override
            public void onAnimationEnd (Animation animation) {
                // Hiding it at the end keeps it from snapping back to opaque, since an alpha
                // animation does not keep its final value.
                companySplash.setVisibility (View.GONE);
            }
        });
        companySplash.setAnimation (companySplashAnim);
        companySplash.startAnimation (companySplashAnim);
    }
    
    private void hideDialog (){
        // Does nothing when no splash is shown.
        if (splashDialog != null) {
            AlphaAnimation animation = new AlphaAnimation (1.0f, 0.0f);
            animation.setDuration(1200);
            containerLayout.setAnimation(animation);
            containerLayout.startAnimation(animation);
            animation.setAnimationListener (new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
          
                @Override
                public void onAnimationRepeat(Animation animation) {}
          
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Until this runs, splashDialog stays set, so a show during the 1200 ms fade
                    // finds the existing dialog instead of building a new one.
                    splashDialog.hide();
                    splashDialog.dismiss();
                    splashDialog = null;
                }
            });
        }
    }
}
