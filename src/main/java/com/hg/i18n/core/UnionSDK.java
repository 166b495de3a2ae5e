/*
 * Serves as the game-facing entry point. init stores the application context, turns logging on or
 * off from the debug setting, and delegates to SDKManager and ScreenUtil. login and pay open SDK
 * screens through ActivityContainer and PayManager. The role and progress methods put the user
 * fields, ADHelper's app info and device info into one map and hand it to AdManager for reporting.
 * The lifecycle callbacks only write log lines. State is static, so only the first init takes
 * effect.
 */
package com.hg.i18n.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.core.account.UserManager;
import com.hg.i18n.core.ad.ADHelper;
import com.hg.i18n.core.graph.facebook.FacebookUtil;
import com.hg.i18n.core.iapi.IAppStatus;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.pay.PayManager;
import com.hg.i18n.core.ui.ActionType;
import com.hg.i18n.core.ui.ActivityContainer;
import com.hg.i18n.core.util.Log;
import com.hg.i18n.core.util.RunLogUtil;
import com.hg.i18n.core.util.ScreenUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UnionSDK implements IAppStatus {

    private final static UnionSDK instance = new UnionSDK();
    private String TAG = "UnionSDK";
    private static Context initContext;
    private static Activity floatContext;
    private static Intent floatIntent;
    private static boolean isFloatWidgetShowed = false;

    public static UnionSDK getInstance() {
        return instance;
    }

    private UnionSDK() {
        // Logging is off from construction until init decides otherwise.
        Log.disableLog();
    }

    @Override
    public void init(Activity context, ICallback callback) {
        // The stored application context doubles as the "already initialized" flag; later calls
        // only answer the callback with 0.
        if (initContext == null) {
            Log.d("UnionSDK init");
            initContext = context.getApplicationContext();
            // The debug flag is applied before SDKManager.init, so that init's log lines follow
            // the chosen setting.
            if (SDKManager.isDebugEnable(context.getApplicationContext())) {
                Log.enableLog();
            } else {
                Log.disableLog();
            }
            SDKManager.getInstance().init(context.getApplicationContext(), callback);
            // ScreenUtil gets the Activity itself, not the application context.
            ScreenUtil.init(context);
        } else {
            Log.d("UnionSDK init， 忽略重复初始化");
            if (callback != null) {
                callback.onCallback(0, null);
            }
        }
    }

    public Context getInitContext() {
        return initContext;
    }

    @Override
    public void onPause(Activity context) {

        Log.d("UnionSDK onPause");
    }

    @Override
    public void onResume(Activity context) {

        Log.d("UnionSDK onResume");
    }

    @Override
    public void onDestroy(Activity context) {

        Log.d("UnionSDK onDestroy");
    }

    @Override
    public void onStop(Activity context) {

        Log.d("UnionSDK onStop");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("UnionSDK onActivityResult");
    }

    public void login(Context context, ICallback callback) {
        // While ActivityContainer's login-UI flag stays true, repeated login calls do not open a
        // second login screen.
        if (!ActivityContainer.isLoginUIShowed()) {
            Log.d("invoke Login, show ui");
            ActivityContainer.invokeAction(context, ActionType.LOGIN, null, callback);
            ActivityContainer.setLoginUIStatus(true);
        } else {
            Log.d("invoke Login, not show ui");
        }
    }

    public void pay(Context context, Map userMap, Map orderMap, int appPayType, ICallback callback) {
        // Copying into TreeMaps leaves the caller's maps untouched and sorts the keys.
        TreeMap userParams = new TreeMap(userMap);
        TreeMap orderParams = new TreeMap(orderMap);

        // A type of 1 opens the in-app payment list; every other value opens web payment.
        if (appPayType == 1) {
            onPay(context, userParams, orderParams, callback);
        } else {
            onWebPay(context, userParams, orderParams, callback);
        }
    }

    private void onPay(Context context, TreeMap<String, Object> userParams, TreeMap<String, Object> orderParams, ICallback callback) {
        Log.d("UnionSDK onPay");

        // A missing or empty access_token only shows a centered toast, and the callback is never
        // called.
        if (userParams.get("access_token") == null || ((String) userParams.get("access_token")).equals("")) {
            Toast toast = Toast.makeText(context, context.getString(context.getResources().getIdentifier("hg_pay_no_have_token", "string", context.getPackageName())), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            PayManager.getInstance().invokePay(context, ActionType.PAY_LIST, userParams, orderParams, callback);
        }
    }

    private void onWebPay(Context context, TreeMap<String, Object> userParams, TreeMap<String, Object> orderParams, ICallback callback) {

        if (userParams.get("access_token") == null || ((String) userParams.get("access_token")).equals("")) {
            Toast toast = Toast.makeText(context, context.getString(context.getResources().getIdentifier("hg_pay_no_have_token", "string", context.getPackageName())), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            PayManager.getInstance().invokePay(context, ActionType.PAY_WEB, userParams, orderParams, callback);
        }
    }

    private void onShowFloatWidget(Activity context) {

        Log.i("onShowFloatWidget");

        // The guard keeps the service from being started twice. destroyFloatWidget stops any
        // earlier service before the new intent is started.
        if (!isFloatWidgetShowed) {
            floatContext = context;
            destroyFloatWidget();
            floatIntent = new Intent();
            // The service is named by its bare class name within the caller's package.
            floatIntent.setClassName(context.getPackageName(), "FloatDialogService");
            floatContext.startService(floatIntent);
            isFloatWidgetShowed = true;
        }
    }

    private void destroyFloatWidget() {
        isFloatWidgetShowed = false;
        if (null != floatContext && null != floatIntent) {
            floatContext.stopService(floatIntent);
        }
    }


    public void quitAccount(Context context){
        Log.e("login out");
        // Logging out only clears the stored user info through UserManager.
        UserManager.getInstance().clearUserInfo(context);
    }


    public void onCreateRole(String userId,String role_id,String role_name,String server_id){
        Log.e("into create role");
        try{
            Map userData = new HashMap();
            userData.put("user_id",userId);
            userData.put("role_id",role_id);
            userData.put("role_name",role_name);
            userData.put("server_id",server_id);
            // User fields go under user_data and device details under extra_data, inside the
            // app-info map from ADHelper.
            Map hashMap = ADHelper.getAppInfo();
            hashMap.put("user_data",userData);
            hashMap.put("extra_data",ADHelper.getDeviceInfo());
            // The catch-all keeps a reporting failure from reaching the game; it only prints the
            // stack trace.
            AdManager.getInstance().createRole(hashMap);
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    public void onIntoGame(Context context,String userId,String role_id,String role_name,String server_id,String level){
        Log.e("into login game");

        try{
            Map userData = new HashMap();
            userData.put("user_id",userId);
            userData.put("role_id",role_id);
            userData.put("role_name",role_name);
            userData.put("server_id",server_id);
            userData.put("user_level",level);

            Map hashMap = ADHelper.getAppInfo();
            hashMap.put("user_data",userData);
            hashMap.put("extra_data",ADHelper.getDeviceInfo());

            AdManager.getInstance().onLoginGame(hashMap);
            // RunLogUtil is set up with the same map that was just reported as enter_server.
            RunLogUtil.init(context,hashMap);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    public void onLevelUp(String userId,String role_id,String role_name,String level,String server_id){
        Log.e("into leve up");
        try{
            Map userData = new HashMap();
            userData.put("user_id",userId);
            userData.put("role_id",role_id);
            userData.put("role_name",role_name);
            userData.put("server_id",server_id);
            userData.put("user_level",level);
            Map hashMap = ADHelper.getAppInfo();
            hashMap.put("user_data",userData);
            hashMap.put("extra_data",ADHelper.getDeviceInfo());
            AdManager.getInstance().onLevelUp(hashMap);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void onQuitGame() {
        Log.e("queit game");
        try{
            Map hashMap = ADHelper.getAppInfo();
            hashMap.put("extra_data",ADHelper.getDeviceInfo());
            AdManager.getInstance().onQuitGame(hashMap);
            // Cancels the RunLogUtil alarm when the player quits.
            RunLogUtil.getInstance().cancelAlarm();

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    public void facebookShareMessage(Activity context , String title , String message , String imageUrl , String contentUrl , CallbackManager callbackManager, ICallback callback) {
        Log.e("into facebook share message");
        FacebookUtil.shareMessage(context ,  title ,  message , imageUrl , contentUrl , callbackManager ,callback);
    }

    public void facebookInvite(Activity context , String appLinkUrl , String previewImageUrl , ICallback callback){
        FacebookUtil.facebookInvite(context , appLinkUrl  , previewImageUrl , callback);
    }

}
