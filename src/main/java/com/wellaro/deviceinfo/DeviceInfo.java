/*
 * Gathers device, screen, network and app properties and serializes them to JSON. The constructor
 * fills most fields at once, and it fills the display metrics first because the screen fields are
 * derived from them. It then starts a background thread that reads the advertising ID and
 * schedules a timer to poll OpenUDID every 100 ms. When OpenUDID is ready, its value is stored, an
 * EventDeviceReady is added to the shared event queue and the timer stops. The advertising-ID read
 * finishes before the timer is scheduled, so idfa and openUDID both hold their final values by the
 * time that event is queued, and getJSON is complete only after it.
 */
package com.wellaro.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.wellaro.deviceevents.DeviceEvent;
import com.wellaro.deviceevents.EventDeviceReady;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.OpenUDID.OpenUDID_manager;

public class DeviceInfo {
    protected static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    @Expose
    private boolean wifi;
    @Expose
    private String openUDID = "";
    @Expose
    private String idfa = "";
    @Expose
    private String model;
    @Expose
    private String make = "";
    @Expose
    private String appVersion;
    @Expose
    private String carrier;
    @Expose
    private String osVersion;
    @Expose
    private int screenWidth;
    @Expose
    private int screenHeight;
    @Expose
    private int dpi;

    @Expose
    private boolean canVibrate;
    
    private Context ctx;
    private DisplayMetrics displayMetrics;

    /**
     * The context serves every system-service lookup below; deviceEventsQueue receives the ready
     * event later from the timer's own thread, not from the caller's.
     */
    public DeviceInfo(final Context ctx, WindowManager windowManager, final List<DeviceEvent> deviceEventsQueue){
        this.ctx = ctx;
        
        // Init the OpenUDID service
        OpenUDID_manager.sync(ctx);
        
        // This must come before getScreenProperties, which reads displayMetrics; in the reverse
        // order displayMetrics would still be null there.
        this.calculateDisplayMetrics(windowManager);
        this.getScreenProperties();
        
        // Other Values
        this.make       = android.os.Build.MANUFACTURER;
        this.model      = android.os.Build.MODEL;
        this.osVersion  = android.os.Build.VERSION.RELEASE;
        this.carrier    = this.getCarrier();
        this.appVersion = this.getAppVersion();
        this.wifi       = this.isWifi();
        this.canVibrate = this.hasVibrator();

        final Timer timer = new Timer();
        // The advertising-ID lookup blocks and throws IllegalStateException on the main thread, so
        // it runs on this separate thread.
        Thread thr = new Thread(new Runnable() {
            public void run() {
                // IdFA
                getIdfa(ctx);
                // Create delayed task: Init and possibly wait for OpenUDID
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.i("Vertigo", "OpenUDID Timer: "+OpenUDID_manager.isInitialized());
                        // The first run is immediate (delay 0), and until OpenUDID is ready each
                        // tick only logs; cancel after the add means the event is queued exactly
                        // once.
                        if(OpenUDID_manager.isInitialized()) {
                            openUDID = OpenUDID_manager.getOpenUDID();
                            deviceEventsQueue.add(new EventDeviceReady());
                            timer.cancel();
                        }
                    }
                }, 0, 100);
            }
        });

        thr.start();
    }
    
    /**
     * Calculates the physical width and height of the display in pixels
     * @param windowManager WindowManager
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void calculateDisplayMetrics(WindowManager windowManager){
        this.displayMetrics = new DisplayMetrics();

        Display display = windowManager.getDefaultDisplay();
        
        //On JellyBean MR1 and above 'getRealMetrics()' gives the real screen size.
        //On older devices the hidden getRawWidth()/getRawHeight() methods are called by reflection.

        try {
            // Any failure, such as a missing hidden method, drops to the catch, which falls back
            // to plain getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                display.getRealMetrics(this.displayMetrics);
            }
            else {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");

                // getMetrics fills density and the other fields first, and the raw sizes then
                // overwrite only the pixel width and height.
                display.getMetrics(this.displayMetrics);

                this.displayMetrics.widthPixels =(Integer)mGetRawW.invoke(display);
                this.displayMetrics.heightPixels =(Integer)mGetRawH.invoke(display);
            }
        } catch (Exception e) {
            //fallback
            display.getMetrics(this.displayMetrics);
        }
        
    }


    /**
     * openUDID and idfa remain empty strings in this output until the background thread has set
     * them.
     */
    public String getJSON(){
        return gson.toJson(this);
    }



    public int getTimezone() {
        // The offset is taken at the current time. Example: UTC-5 gives -18000000 ms, then
        // -18000 s, then -5. Half-hour zones truncate toward zero, so +5:30 gives 5.5, which
        // becomes 5.
        int seconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        // Integer division to minutes comes first, then floating division to hours: 19800 s gives
        // 330, then 5.5.
        double hours =  seconds / 60 / 60.0;
        return (int) hours;
    }

    /**
     * Returns the stored object itself, not a copy, so any change a caller makes alters it.
     */
    public DisplayMetrics getDisplayMetrics(){
        return this.displayMetrics;
    }

    public int getScreenWidth(){
        return this.screenWidth;
    }

    public int getScreenHeight(){
        return this.screenHeight;
    }

    public String getOSVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    public String getDeviceModel(){
        return android.os.Build.MODEL;
    }

    private boolean hasVibrator(){
          Vibrator mVibrator = (Vibrator) this.ctx.getSystemService(Context.VIBRATOR_SERVICE);
          return mVibrator.hasVibrator();
    }

    /**
     * Any failure leaves idfa as its initial empty string; each case only logs or prints a stack
     * trace.
     */
    private void getIdfa(Context ctx) {
        try {
            this.idfa = AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId();
        } catch (IOException e) {
            Log.e("Vertigo","Could not read Advertising ID");
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("Vertigo","Google Play Services not available");
        } catch (IllegalStateException e) {
            Log.e("Vertigo","DeviceInfo should not be run on the main thread. " + e.getMessage());
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
    }

    private void getScreenProperties() {
        // 160 dpi is the baseline for density 1.0: density 1.5 gives 240, and density 2.625 gives
        // 420.
        this.dpi = (int) (this.displayMetrics.density * 160f);
        this.screenHeight = this.displayMetrics.heightPixels;
        this.screenWidth = this.displayMetrics.widthPixels;
    }

    private String getCarrier(){
        TelephonyManager manager = (TelephonyManager) this.ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    /**
     * Returns the empty string if the package lookup throws.
     */
    private String getAppVersion(){
        String version = "";

        try {
            PackageInfo pInfo = this.ctx.getPackageManager().getPackageInfo(this.ctx.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            Log.e("Vertigo","Could not fetch app version: " + e.getMessage());
        }
        
        return version;
    }

    
    private boolean isWifi() {
        ConnectivityManager connManager = (ConnectivityManager) 
            this.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True only while a Wi-Fi connection is up, and read once at construction.
        return mWifi.isConnected();
    }
    
    
}
