/*
 * Hosts the payment screens and the Google Play billing bridge they use. invokeAction stores the
 * caller's ICallback in a static field and starts this activity. onCreate then shows either the
 * pay list or the web pay fragment through onFragmentChange, which hands the callback and the
 * bundle to the fragment classes, and for the list also this activity as IGooglePay. The
 * IGooglePay methods drive an IabHelper created by initGooglePay and report each outcome as a
 * Handler message whose what value encodes the result. A static flag records whether the pay UI is
 * on screen.
 */
package com.hg.i18n.core.pay.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.pay.google.util.IabException;
import com.hg.i18n.core.pay.google.util.IabHelper;
import com.hg.i18n.core.pay.google.util.IabResult;
import com.hg.i18n.core.pay.google.util.Inventory;
import com.hg.i18n.core.pay.google.util.Purchase;
import com.hg.i18n.core.pay.product.google.IGooglePay;
import com.hg.i18n.core.ui.ActionType;
import com.hg.i18n.core.ui.BaseActivity;
import com.hg.i18n.core.ui.FragmentID;
import com.hg.i18n.core.ui.iapi.IBackPress;
import com.hg.i18n.core.ui.iapi.IFragmentChange;
import com.hg.i18n.core.ui.iapi.IShowFloatWidget;
import com.hg.i18n.core.util.Log;

import java.util.Arrays;
import java.util.List;

public class PayActivityContainer extends BaseActivity implements
		IFragmentChange, IBackPress, IShowFloatWidget, IGooglePay,
		View.OnClickListener {

	private static final String ACTION_PARAMS = "ACTION_PARAMS";
	
	private PayListFragment payListFragment;

	private FragmentManager fragmentManager;

	private FragmentTransaction fragmentTransaction;

	private WebPayFragment mWebPayFragment;

	/**
	 * Static, so other code can call isPayUIShowed() without a reference to the activity; it
	 * outlives the activity and is reset in onBackPressed, onBackPress and onDestroy.
	 */
	private static boolean isPayUIShowed = false;

	/**
	 * Set by invokeAction before the activity starts and read by onFragmentChange. A later
	 * PAY_LIST or PAY_WEB call replaces it; other action types leave the previous callback in
	 * place.
	 */
	private static ICallback payCallback;

	/**
	 * Created in initGooglePay and used by every other billing method and by onActivityResult, so
	 * initGooglePay has to run first.
	 */
	private IabHelper mHelper;

	private ImageView backImage;

	/* 谷歌Pay购买结果的Handler */
	private Handler googleHandler;
	/**
	 * Each buyIntent or consumePurchase call replaces its handler, so only the handler of the
	 * latest call receives the result.
	 */
	private Handler consumeHandler;

	/**
	 * Purchase outcome messages: 53 with the Purchase on success, 55 when the response is -1005,
	 * and 54 for any other failure. The message is dropped if buyIntent never set googleHandler.
	 */
	private IabHelper.OnIabPurchaseFinishedListener onPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {

			Message msg = Message.obtain();
			if (result.isSuccess()) {
				msg.what = 53;
				msg.obj = info;
			} else {
				// -1005: 用户取消购买
				if (result.getResponse() == -1005) {
					msg.what = 55;
				} else {
					msg.what = 54;
				}

			}

			if (googleHandler != null) {
				googleHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * Consume outcome messages: 56 with the consumed Purchase, or 57 with the result's message
	 * text. The message is dropped if no consumeHandler was set.
	 */
	private IabHelper.OnConsumeFinishedListener onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			Message msg = Message.obtain();
			if (result.isSuccess()) {
				msg.what = 56;
				msg.obj = purchase;
			} else {
				msg.what = 57;
				msg.obj = result.getMessage();
			}

			if (consumeHandler != null) {
				consumeHandler.sendMessage(msg);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResId("hg_activity_container","layout"));
		backImage = findViewById(getResId("hg_title_bar_back_image"));
		backImage.setOnClickListener(this);
		getWindow().setGravity(Gravity.CENTER);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing type defaults to PAY_LIST. PAY_LIST passes only the nested ACTION_PARAMS
			// bundle, while PAY_WEB passes the whole extras, which also hold TYPE and
			// ACTION_PARAMS. With no extras, no fragment is shown.
			int type = bundle.getInt(ActionType.TYPE, ActionType.PAY_LIST);

			switch (type) {
			case ActionType.PAY_LIST:
				onFragmentChange(FragmentID.PAY_LIST_FRAGMENT,
						getIntent().getBundleExtra(ACTION_PARAMS));
				break;
			case ActionType.PAY_WEB:
				onFragmentChange(FragmentID.WEB_PAY_FRAGMENT, bundle);

				break;
			default:
				break;

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public static void invokeAction(final Context context, int actionType,
			Bundle bundle, final ICallback callback) {
		
		switch (actionType) {
		case ActionType.PAY_LIST:
			payCallback = callback;
			break;
		case ActionType.PAY_WEB:
			payCallback = callback;
			break;
		default:
			break;
		}
		Intent intent = new Intent();
		intent.setClass(context, PayActivityContainer.class);
		intent.putExtra(ActionType.TYPE, actionType);
		intent.putExtra(ACTION_PARAMS, bundle);
		context.startActivity(intent);
	}

	@Override
	public void onFragmentChange(int toFragment, Bundle bundle) {
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		backImage.setVisibility(View.VISIBLE);
		switch (toFragment) {
		case FragmentID.PAY_LIST_FRAGMENT:
			Log.d("change to Pay ListFragment");
			// Fragment inputs are set through static setters before the transaction, and the
			// fragment instance is reused across calls within this activity.
			PayListFragment.setCallback(payCallback);
			if(payListFragment == null){
				payListFragment = new PayListFragment();
			}
			PayListFragment.setExtra(bundle);
			PayListFragment.setGooglePay(this);
			fragmentTransaction
					.replace(getResId("hg_container_layout_main_frame"),
							payListFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;

		case FragmentID.WEB_PAY_FRAGMENT:
			Log.d("change to third pay fragment");
			WebPayFragment.setCallback(payCallback);
			WebPayFragment.setExtra(bundle);
			if(mWebPayFragment == null){
				mWebPayFragment = new WebPayFragment();
			}
			
			fragmentTransaction
					.replace(getResId("hg_container_layout_main_frame"),
							mWebPayFragment);
			fragmentTransaction.addToBackStack("web pay");
			fragmentTransaction.commit();
			break;

		default:
			break;
		}
		// Set even when toFragment matches neither case.
		isPayUIShowed = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Touches outside the decor view's bounds are consumed, and the edges count as outside.
		// Example: in a 600-pixel-wide window, x = 650 or x = 0 returns true without reaching
		// super.
		int right = getWindow().getDecorView().getWidth();
		int bottom = getWindow().getDecorView().getHeight();
		
		// 窗口外的触摸事件直接消费掉
		int rawX = (int) ev.getX();
		int rawY = (int) ev.getY();
		if( rawX > 0 && rawY > 0 && rawX < right && rawY < bottom){
			return super.onTouchEvent(ev);
		}else{
			return true;
		}

	}

	@Override
	public void onBackPressed() {
		isPayUIShowed = false;
		// When a pay fragment is visible, the activity finishes instead of popping the back stack,
		// because popping the first transaction would leave the container empty.
		if ((payListFragment != null && payListFragment.isVisible())
				|| (mWebPayFragment != null && mWebPayFragment.isVisible())) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPayUIShowed = false;
		onDispose();
	}

	@Override
	public void onBackPress() {
		isPayUIShowed = false;
		onBackPressed();
	}

	@Override
	public void onShowFloatWidget() {

	}

	public static boolean isPayUIShowed() {
		return isPayUIShowed;
	}

	public static void setPayUIStatus(boolean isShow) {
		isPayUIShowed = isShow;
	}

	public static ICallback getPayCallback() {
		return payCallback;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Purchase results for request code 10000 from buyIntent come back here. IabHelper gets
		// the first chance, and only results it does not handle go to super.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.e("onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void initGooglePay(final Handler handler) {
		mHelper = new IabHelper(this);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					// Setup reports 40 on success and 41 on failure to the given handler.
					handler.sendEmptyMessage(40);
				} else {
					handler.sendEmptyMessage(41);
				}

			}
		});

	}

	@Override
	public void buyIntent(Handler handler, String sdkProductId,String sdkOrderId) {
		this.googleHandler = handler;
		// 10000 is the request code that later comes back through onActivityResult. sdkOrderId is
		// passed into the purchase flow along with the product id.
		mHelper.launchPurchaseFlow(this, sdkProductId, 10000,
				onPurchaseFinishedListener,sdkOrderId);
	}

	@Override
	public void queryPurchase(final Handler handler, final String sdkProductId) {

		// queryInventory is called synchronously here, so it runs on a new thread, and the message
		// is delivered on the handler's own thread. The message is 48 with the Purchase if the
		// product has one, and 49 if it has none or the query throws.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				Message msg = Message.obtain();
				try {
					Inventory inventory = mHelper.queryInventory(true,Arrays.asList(sdkProductId));
					if (inventory != null && inventory.hasPurchase(sdkProductId)) {
						msg.what = 48;
						msg.obj = inventory.getPurchase(sdkProductId);
					} else {

						msg.what = 49;
					}

				} catch (IabException e) {
					e.printStackTrace();
					msg.what = 49;
				}

				handler.sendMessage(msg);
			}
		};

		new Thread(runnable).start();
	}

	@Override
	public void queryPurchases(final Handler handler) {

		// Sends 64 with the full purchase list when there is at least one purchase, and 65 for an
		// empty or null list or a failed query.
		mHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {

				if (result.isSuccess()) {
					List<Purchase> purchaseList = inv.getAllPurchases();

					if (purchaseList != null && purchaseList.size() > 0) {

						Message msg = Message.obtain();
						msg.obj = purchaseList;
						msg.what = 64;
						handler.sendMessage(msg);

					} else {
						handler.sendEmptyMessage(65);
					}
				} else {
					handler.sendEmptyMessage(65);
				}

			}
		});

	}

	@Override
	public void consumePurchase(final Handler handler, Purchase purchase) {

		consumeHandler = handler;
		mHelper.consumeAsync(purchase, onConsumeFinishedListener);
	}

	@Override
	public void onDispose() {

		try {
			// Any exception from dispose, including when initGooglePay never created mHelper, is
			// only printed, so onDestroy still completes.
			mHelper.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onClick(View v) {
		// Clicks on the back image go through onBackPressed, so they clear the flag and close the
		// activity the same way the system back key does.
		if(v.getId() == backImage.getId()){
			onBackPressed();
		}
	}
}
