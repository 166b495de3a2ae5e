/*
 * Wraps two Facebook SDK dialogs behind the app's ICallback result codes. shareMessage shows a
 * link-share dialog and turns the SDK's success, cancel and error callbacks into codes 0, 2 and 1.
 * facebookInvite shows an app-invite dialog when the SDK allows it, and otherwise reports 1 at
 * once. Both methods are static and keep no state between calls.
 */
package com.hg.i18n.core.graph.facebook;

import android.app.Activity;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {

    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private FacebookUtil() {

    }

    /**
     * facebook分享功能，FacebookSdk未初始化时会先初始化
     *
     * @param activity
     * @param title            分享的标题
     * @param message          分享的内容信息
     * @param facebookIconPath 分享时候配的图片的路径
     * @param imageUrl		   分享时候的链接
     * @param uiCallback     facebook分享的回调，需要CallbackManager的实例manager
     */
    public static void shareMessage(Activity activity, String title, String message, String facebookIconPath,
                                String imageUrl, CallbackManager uiCallback, final ICallback callback) {
    	// Initializes the SDK from the application context on first use, before the ShareDialog is
    	// built.
    	if(!FacebookSdk.isInitialized()){
    		FacebookSdk.sdkInitialize(activity.getApplicationContext());
    	}
        ShareDialog shareDialog = new ShareDialog(activity);

        // The listener is attached to the caller's CallbackManager, so a result only arrives if
        // the activity forwards its activity result to that same manager.
        shareDialog.registerCallback(uiCallback, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("success");
                callback.onCallback(0,null);
            }

            @Override
            public void onCancel() {
                Log.e("cancel");
                callback.onCallback(2,null);
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("error:"+error.getLocalizedMessage());
                // Errors reach the caller as code 1 with {"msg": error message}; if building that
                // JSON fails, code 1 is sent with null instead.
                JSONObject jsonObject = new JSONObject();
                try{
	                jsonObject.put("msg", error.getMessage());
	                callback.onCallback(1,jsonObject);
                } catch (JSONException e){
                	e.printStackTrace();
                	callback.onCallback(1,null);
                }
            }
        });

        // The parameter roles here are: imageUrl becomes the shared link (content URL) and
        // facebookIconPath becomes the preview image.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(message)
                .setContentUrl(Uri.parse(imageUrl))
                .setImageUrl(Uri.parse(facebookIconPath)).build();
        shareDialog.show(content);
    }

    /**
	 * 发送facebook好友邀请，无法显示邀请对话框时回调失败
	 * 
	 * @param activity
	 * @param facebookInviteUrl
	 *            邀请使用的app link
	 * @param facebookInviteUrlImagePath
	 *            邀请预览图片的链接
	 */
	public static void facebookInvite(Activity activity,
			String facebookInviteUrl,String facebookInviteUrlImagePath,final ICallback callback) {
		
		// When the dialog can be shown, this method calls no callback at all; only the case where
		// the dialog is unavailable reports code 1.
		if( AppInviteDialog.canShow()){
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(facebookInviteUrl)
					.setPreviewImageUrl(facebookInviteUrlImagePath).build();
			AppInviteDialog.show(activity, content);
		}else {
			callback.onCallback(1,null);
		}
		
	}

}
