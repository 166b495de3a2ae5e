/*
 * Shows a full-screen splash image from assets once per process, then hands over to
 * TDMainActivity. The first showSplash call starts this activity and finishes the caller. onCreate
 * builds a single ImageView, loads and fades the image, and posts a delayed stop message;
 * handleMessage handles it by starting TDMainActivity and finishing the splash.
 */
package com.cylatra.seaofwar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.utils.SafeHandler;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity implements Handler.Callback {
    private ImageView mImgSplash = null;
    private final int SPLASH_DURATION = 2000;
    private final int MSG_STOP_SPLASH = 1000;
    /**
     * Static, so it stays false for the rest of the process after the first showSplash call, and
     * later calls return false without showing anything.
     */
    private static boolean mShowSplashActivity = true;
    private SafeHandler mHandler = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new SafeHandler(this);
        initViewContent();
        setSplash("splash_images/0.png", -1);
        // The 2000 ms delay matches the two 1000 ms fade phases set up in setSplash, so the switch
        // happens as the fade-out ends.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_STOP_SPLASH), SPLASH_DURATION);
    }

    private void initViewContent()
    {
        RelativeLayout parentView    = new RelativeLayout(this);
        this.setContentView(parentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mImgSplash = new ImageView(this);
        parentView.addView(mImgSplash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mImgSplash.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private void setSplash(String splashName, int bgColor)
    {
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(splashName);
            Bitmap bm;

            bm = BitmapFactory.decodeStream(is);
            is.close();
            mImgSplash.setImageBitmap(bm);

            //背景颜色
            mImgSplash.setBackgroundColor(bm.getPixel(0, 0));

            //透明动画
            Animation aniFadeIn = new AlphaAnimation(0.1f, 1.0f);
            aniFadeIn.setDuration(1000);
            Animation aniFadeOut = new AlphaAnimation(1.0f, 0.1f);
            aniFadeOut.setDuration(1000);
            // The offset starts the fade-out when the fade-in ends: alpha rises from 0.1 to 1.0
            // over 0–1000 ms, then falls back to 0.1 over 1000–2000 ms.
            aniFadeOut.setStartOffset(1000);

            AnimationSet aniSet = new AnimationSet(true);
            aniSet.addAnimation(aniFadeIn);
            aniSet.addAnimation(aniFadeOut);
            // Keeps the final alpha of 0.1 after 2000 ms instead of snapping back to full opacity
            // before the activity finishes.
            aniSet.setFillAfter(true);
            mImgSplash.setAnimation(aniSet);
            aniSet.startNow();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onSplashStop()
    {
        Intent intent = new Intent(this, TDMainActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_STOP_SPLASH:
                onSplashStop();
                return true;
        }
        return false;
    }

    public static boolean showSplash(Activity activity)
    {
        if (mShowSplashActivity)
        {
            mShowSplashActivity = false;
            Intent intent = new Intent(activity, SplashActivity.class);
            activity.startActivity(intent);
            activity.finish();

            return true;
        }
        else
        {
            return false;
        }
    }
}
