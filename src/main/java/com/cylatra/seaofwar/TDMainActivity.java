/*
 * Main game activity that passes native game messages to the UnionSDK and Facebook SDK and reports
 * results back. onCreate wires a SafeHandler into EventFromCPP and shares the inherited
 * mEventSender with TDMessageHandle. handleMessage then receives native payloads as JSONObjects,
 * and handleCPPMsg routes them by class name to login, payment, logout, invite, event-tracking or
 * in-app handlers, passing the rest to HandleMsgFromCPP. doSetExtData stores the access token and
 * user id in static fields that payment and event tracking read later, and results go back as
 * formatted strings through mEventSender.
 */
package com.cylatra.seaofwar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TQFramework.TQFrameworkActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.iapi.ICallback;
import com.cylatra.gamehelp.TDMessageHandle;
import com.utils.EventFromCPP;
import com.utils.EventSender;
import com.utils.SafeHandler;
import com.utils.WebManage;

import java.util.Date;
import java.util.TreeMap;

import org.json.JSONObject;

public class TDMainActivity extends TQFrameworkActivity implements Handler.Callback {
    public static Handler    mHandler   = null;
    private static String accessToken = "";
    private static String userId      = "";
    /**
     * Static so SDK initialization happens at most once per process, even if the activity is
     * recreated.
     */
    private static boolean mInitSDK = false;
    /**
     * Stays null until the first Facebook share, and onActivityResult forwards results only once
     * it is set.
     */
    CallbackManager callbackManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

        // Setup runs only when checkSDCardStatus passes and both ExtractRes and CheckNewVersion
        // return false; otherwise no SDK, handler or event-sender wiring happens in this onCreate.
        if (checkSDCardStatus() && !ExtractRes() && !CheckNewVersion("http://update.example/VIE_EN/"))
        {            
            initSDKs();
            EnterGame();
            
            WebManage.mcontext = this;
            // The handler is created before it is handed to EventFromCPP, and TDMessageHandle's
            // senders call mEventSender directly, so it must be set here before any in-app message
            // is dispatched.
            mHandler    = new SafeHandler(this);
            EventFromCPP.mHandler = mHandler;
            TDMessageHandle.sharedInstance().setEventSender(mEventSender);
        }
    }

    @Override
    protected void onSetSDK() {
        useSDK("SDK_HIGHGAME");
    }

    private void initSDKs() {
        if (!mInitSDK) {
            mInitSDK = true;
            FacebookSdk.sdkInitialize(getApplicationContext());
            UnionSDK.getInstance().init(this, null);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what)
        {
            // Messages with what 2000 carry the native payload as a JSONObject in obj; other codes
            // are ignored, yet true is still returned for every message.
            case 2000:
                JSONObject jObj = (JSONObject) msg.obj;
                handleCPPMsg(jObj);
                break;
        }

        return true;
    }

    private void handleCPPMsg(JSONObject jObj)
    {
        if (jObj == null)
            return;

        // optString yields an empty string for a missing key, so the switch never sees null;
        // optJSONObject yields null, so handlers receive null params when that key is absent.
        String cls  = jObj.optString(EventFromCPP.KEY_CLASS);
        String func = jObj.optString(EventFromCPP.KEY_FUNCTION);
        JSONObject params = jObj.optJSONObject(EventFromCPP.KEY_PARAMS);
        // Handled classes return early; anything else, including unknown names, goes to
        // HandleMsgFromCPP.
        switch (cls)
        {
            case "HighGameSDK":
                handleSDKMessage(func, params);
                return;
            case "InAppManage":
                TDMessageHandle.sharedInstance().handleInAppManageMessage(func, params);
                return;
            case "GameEventAdapter":
                handleGameEventMessage(func, params);
                return;
        }

        this.HandleMsgFromCPP(cls, func, params);

    }

    @Override
    public void HandleMsgFromCPP(String cls, String func, JSONObject params) {
        // Each check adds local handling but does not consume the message, which is always
        // forwarded to the superclass afterwards.
        if (cls.compareTo("CSystemInfo") == 0){
            if (func.compareTo("SystemInfo::openShared") == 0) {
                this.doFBSharedMessage();
            }
        }

        if (cls.compareTo("FacebookSDK") == 0){
            if (func.compareTo("FacebookSDK::openurl") == 0) {
                this.doOpenUrl(params);
            }
        }
        super.HandleMsgFromCPP(cls, func, params);
    }
    @Override
    protected void handleSDKMessage(String func, JSONObject params)
    {
        // Function names not listed here are ignored.
        switch (func)
        {
            case "HighGameSDK::login":
                doSDKLogin(params);
                break;
            case "HighGameSDK::setExtData":
                doSetExtData(params);
                break;
            case "HighGameSDK::pay":
                doSDKPay(params);
                break;
            case "HighGameSDK::logout":
                doSDKLogout(params);
                break;
            case "HighGameSDK::doFBInvite":
                doFBInvite(params);
                break;
        }
    }

    private void doOpenUrl(JSONObject params)
    {

        // optString gives an empty string for either key when it is absent.
        String normalUrl  = params.optString("nomalurl");
        String facebookUrl = params.optString("facebookurl");
        try {
            // Throws if the Facebook app is not installed. The catch then opens normalUrl instead.
            this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            String urlStr = "fb://profile/" + facebookUrl;//user id
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
        } catch (Exception e) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(normalUrl)));
        }
    }

    protected void handleGameEventMessage(String func, JSONObject params)
    {
        // Null params, which optJSONObject yields for a missing params key, end the call before
        // trackGameEvent.
        if (params == null)
            return;

        switch (func)
        {
            case "GameEventAdapter::trackEvent":
                trackGameEvent(params);
                break;
        }
    }

    protected void trackGameEvent(JSONObject params)
    {
        String eventName = params.optString("event");
        if (eventName == null || eventName == "")
        {
            return;
        }

        // All fields are read as strings, so roleLevel stays text such as "12" and missing fields
        // become empty strings.
        String roleId    = params.optString("roleId");
        String roleLevel = params.optString("roleLevel");
        String roleName  = params.optString("roleName");
        String serverId  = params.optString("serverId");

        // userId comes from the last doSetExtData call and is empty until then; event names other
        // than the three below are ignored.
        switch (eventName)
        {
            case "levelUp":
                UnionSDK.getInstance().onLevelUp(userId, roleId, roleName, roleLevel, serverId);
                break;
            case "createRole":
                UnionSDK.getInstance().onCreateRole(userId, roleId, roleName, serverId);
                break;
            case "loginRole":
                UnionSDK.getInstance().onIntoGame(this, userId, roleId, roleName, serverId, roleLevel);
                break;
        }
    }

    private void doSDKLogout(JSONObject params)
    {
        // Logout success is reported right after quitAccount returns, without waiting on any SDK
        // result, and the message argument is not sent.
        UnionSDK.getInstance().quitAccount(this);
        onSDKLogoutSuccess("");
    }

    private void doSDKLogin(JSONObject params)
    {
        // The result arrives later in the callback; any code other than 0 or 1 sends nothing back,
        // so the native side gets no reply in that case.
        UnionSDK.getInstance().login(this, new ICallback() {
            @Override
            public void onCallback(int resultCode, JSONObject data) {
                // 0: login success, 1: login failed
                if (resultCode == 0) {
                    String accessCode = data.optString("authorize_code");
                    String channelUserId = data.optString("user_name");
                    onSDKLoginSuccess(accessCode, channelUserId);
                } else if (resultCode == 1) {
                    onSDKLoginFailed("login failed ！");
                }
            }
        });
    }

    private void doSetExtData(JSONObject params)
    {
        // Both values go into static fields that doSDKPay and trackGameEvent read later, so this
        // message must arrive before those; a missing key stores an empty string.
        accessToken = params.optString("accessToken");
        userId      = params.optString("userId");
    }

    private void doSDKPay(JSONObject params)
    {
        int    payType     = 1;
        String serverId    = params.optString("serverId");
        String roleLevel   = params.optString("roleLevel");
        String roleId      = params.optString("roleId");
        String roleName    = params.optString("roleName");
        String productId   = params.optString("productId");
        String productName = params.optString("unitName");
        String total       = params.optString("total");
        String callBackInfo = params.optString("callBackInfo");
        Date   date        = new Date();
        // The order id is a fixed prefix plus the current epoch milliseconds, e.g. a getTime() of
        // 1234 gives "hhgl1234".
        String orderId     = "hhgl" + date.getTime();

        // Only when both productId and unitName are empty does the payment switch to the web
        // product with payType 2; if either is set, the values are kept and payType stays 1.
        if (productId.compareTo("") == 0 && productName.compareTo("") == 0)
        {
            productId     = "hg_web_product";
            productName   = "hg_web";
            payType       = 2;
        }

        // TreeMap keeps the keys in sorted order when the SDK iterates them; access_token and
        // user_id come from the last doSetExtData call.
        TreeMap<String, Object> userParams = new TreeMap<String, Object>();
        userParams.put("access_token", accessToken);
        userParams.put("user_id", userId);
        userParams.put("server_id", serverId);
        userParams.put("user_level", roleLevel);
        userParams.put("app_role_id", roleId);
        userParams.put("app_role_name", roleName);

        TreeMap<String, Object> orderParams = new TreeMap<String, Object>();
        orderParams.put("product_id", productId);
        orderParams.put("product", productName);
        orderParams.put("cp_trade_no", orderId);
        orderParams.put("total_fee", total);
        // The product name doubles as the order body text.
        orderParams.put("body", productName);
        orderParams.put("extra", callBackInfo);
        orderParams.put("exchange_rate", "2");

        doHighGamePay(payType, userParams, orderParams);
    }

     protected void doHighGamePay(int payType, final TreeMap<String, Object> userParams, final TreeMap<String, Object> orderParams){
         // The callback only logs the outcome; no pay result is sent to the native side from here.
         UnionSDK.getInstance().pay(this, userParams, orderParams, payType, new ICallback() {
             @Override
             public void onCallback(int retCode, JSONObject data) {
                 // 32: pay success
                 if(retCode == 32){
                     Log.i("SDKPay", "union sdk pay success");
                 } else {
                     Log.i("SDKPay", "union sdk pay fail");
                 }
             }
         });
     }

    protected void onSDKLoginFailed(String msg)
    {
        // String.valueOf turns a null reason into the text "null", and the two formatted pairs are
        // joined with a comma, the same layout the other result senders use.
        String Params = String.format("%s,%s",
                EventSender.formatKeyVal("reason", String.valueOf(msg)),
                EventSender.formatKeyVal("customParams", ""));
        String val = EventSender.formatMsg("HighGameSDK::onLoginFailed",  Params);

        mEventSender.sendEventToCPP(val);
    }

    protected void onSDKLoginSuccess(String accessCode, String channelUserId)
    {
        String channelLabel = "highGame";
        // The SDK authorize code is sent under the username key, alongside the channel user name
        // and the fixed channel label.
        String Params = String.format("%s,%s,%s",
            EventSender.formatKeyVal("username", accessCode),
            EventSender.formatKeyVal("channelUserId", channelUserId),
            EventSender.formatKeyVal("channelLabel", channelLabel));
        String val = EventSender.formatMsg("HighGameSDK::onLoginSuccess",  Params);

        mEventSender.sendEventToCPP(val);
    }

    protected void onSDKLogoutSuccess(String msg)
    {
        // A single empty customParams pair is sent, and msg is not included.
        String Params = EventSender.formatKeyVal("customParams", "");
        String val = EventSender.formatMsg("HighGameSDK::onLogout",  Params);
        mEventSender.sendEventToCPP(val);
    }

    protected void onSDKLogoutFailed(String msg)
    {
        String Params = String.format("%s,%s",
                EventSender.formatKeyVal("reason", msg),
                EventSender.formatKeyVal("customParams", ""));
        String val = EventSender.formatMsg("HighGameSDK::onLogoutFailed",  Params);

        mEventSender.sendEventToCPP(val);
    }

    protected void doFBInvite(JSONObject Params) {
        // Params is not read, and the empty callback means the invite outcome is never reported.
        UnionSDK.getInstance().facebookInvite(this, "https://fb.me/FB_APP_LINK_ID", "http://static.example/game_source/100000056/invite.png", new ICallback() {
            @Override
            public void onCallback(int resultCode, JSONObject data) {

            }
        });
    }
    protected void doFBSharedMessage() {
        // Initializes the Facebook SDK here as well, in case sharing is requested on a path where
        // initSDKs did not run.
        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        // A new CallbackManager replaces the previous one on each share, so onActivityResult
        // forwards results only to the latest share.
        callbackManager = CallbackManager.Factory.create();

        UnionSDK.getInstance().facebookShareMessage(this,
                "Royal Voyage",
                "The great nautical age is coming! Come to conquer the sea and accomplish our dreams in <Royal Voyage>!",
                "http://static.example/game_source/100000056/share.png",
                "https://userapi.example/userapi/fbfriend/direct?fbid=FB_APP_ID&type=scanner",
                callbackManager,
                new ICallback() {
            @Override
            public void onCallback(int resultCode, JSONObject data) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onStop, so app-event sessions follow the activity's visible
        // lifetime.
        AppEventsLogger.activateApp(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        AppEventsLogger.deactivateApp(this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Null until doFBSharedMessage runs, so results that arrive before any share go only to
        // the superclass.
        if(callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, intent);
    }
}
