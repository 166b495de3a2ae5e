/*
 * Keeps process-wide SDK configuration and device facts in static fields. init fills sdkInfo and
 * deviceInfo from the application context, copies location and area into Location, and starts a
 * background lookup of the advertising id. The getters read those statics afterwards. Most device
 * getters return "" before init, while getAppId, getAppKey, getChannel, getArea and getHostIP use
 * their objects directly. A second init only reports success to the callback.
 */
package com.hg.i18n.core;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.iapi.ISDKManager;
import com.hg.i18n.core.util.AndroidOSInfo;
import com.hg.i18n.core.util.ApkInfo;
import com.hg.i18n.core.util.DeviceInfo;
import com.hg.i18n.core.util.Location;
import com.hg.i18n.core.util.Log;
import com.hg.i18n.core.util.SdkInfo;

public class SDKManager implements ISDKManager {
    private static final String SDK_VERSION = "2.0.0";
    private static String TAG = "SDKManager";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static SDKManager ourInstance = new SDKManager();
    private static SdkInfo sdkInfo;
    private static DeviceInfo deviceInfo;
    private static Context context;
    /**
     * volatile makes the value written by the lookup thread visible to getAdvertisingId on other
     * threads.
     */
    private static volatile String advertisingId = null;
    public static SDKManager getInstance() {
        return ourInstance;
    }

    private SDKManager() {

    }

    @Override
    public void init(Context context, ICallback callback) {
        // The static context doubles as the "already initialized" flag.
        if (this.context == null) {
            Log.i("union sdk init");
            Log.i("version: " + SDK_VERSION);
            this.context = context;

            // SdkInfo must be set up before the Location calls below, which read location and area
            // from it.
            SdkInfo.getInstance().initSdk(context.getApplicationContext());
            this.sdkInfo = SdkInfo.getInstance();

            DeviceInfo.init(context.getApplicationContext());
            this.deviceInfo = DeviceInfo.getInstance();

            Location.getInstance().setLocation(sdkInfo.getLocation());
            Location.getInstance().setArea(sdkInfo.getArea());

            // The advertising-id lookup runs on its own thread, so the callback below can fire
            // before the id is known.
            getAdvertisingIdThread();

            if (callback != null) {
                // Both branches report code 0 with no data.
                callback.onCallback(0, null);
            }
        } else {
            Log.d("SDKManager init 不重复初始化");
            if (callback != null) {
                callback.onCallback(0, null);
            }
        }
    }

    @Override
    public String getAppId() {
        return sdkInfo.getAppId();
    }

    @Override
    public String getAppKey() {
        return sdkInfo.getAppKey();
    }

    public String getChannel() {
        return sdkInfo.getChannel();
    }

    public String getArea() {
        return sdkInfo.getArea();
    }

    public String getDeviceId() {
        return deviceInfo == null ? "" : deviceInfo.getDeviceUUID();
    }

    public String getIMEI() {
        return deviceInfo == null ? "" : deviceInfo.getIMEI();
    }

    public String getAndroidId() {
        return deviceInfo == null ? "" : deviceInfo.getAndroidId();
    }

    public String getAdvertisingId(){ return advertisingId != null ? advertisingId : ""; }

    public void getAdvertisingIdThread(){
        new Thread() {
            @Override
            public void run() {
                try
                {
                    // getAdvertisingIdInfo blocks and cannot run on the main thread, which is why
                    // it runs on this worker.
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertisingId = idInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the id becomes "", which getAdvertisingId also returns while the
                    // lookup is still pending.
                    advertisingId = "";
                }
            }
        }.start();
    }

    public String getApkPackageName() {
        return ApkInfo.getApkPackageName(context);
    }

    public String getApkVersion() {
        return ApkInfo.getApkVersion(context);
    }

    public String getDeviceName() {
        return deviceInfo == null ? "" : deviceInfo.getDeviceName();
    }

    public String getLocalIpAddress() {
        return deviceInfo == null ? "" : deviceInfo.getLocalIpAddress();
    }

    public String getMACAddress() {
        return deviceInfo == null ? "" : deviceInfo.getMACAddress();
    }

    public String getHostIP() {
        String ip = deviceInfo.getHostIP();
        return ip != null ? ip : "";
    }

    public String getAndroidVersion() {
        return AndroidOSInfo.getAndroidVersion();
    }

    public String getAndroidSDKLevel() {
        return AndroidOSInfo.getAndroidSDKInt() + "";
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public static boolean isDebugEnable(Context context) { return SdkInfo.isDebugEnable(context); }

    /**
     * Checks deviceInfo for null, but then calls the static DeviceInfo.getScreenSize.
     */
    public String getScreenSize() { return deviceInfo == null ? "" : DeviceInfo.getScreenSize(); }
}
