/*
 * Shows the pay-channel screen and runs the Google Play purchase flow. The server's channel list
 * decides two things: whether the Google button is shown, and which other channels are listed.
 * Tapping a listed channel opens the web pay screen with that channel's URL. For Google Play, a
 * click calls queryPurchase, and results arrive as codes on the main-looper handler. An already
 * owned purchase is resubmitted to the HG server; otherwise an HG order number is fetched and
 * buyItem starts the purchase. The result is reported to the server, and then consumePurchase
 * finishes the flow. The static googlePay must be set through setGooglePay before any Google step
 * runs, and orderId and purchase carry data between handler steps.
 */
package com.hg.i18n.core.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.pay.PayAction;
import com.hg.i18n.core.pay.PayManager;
import com.hg.i18n.core.pay.adapter.WebPayChannelAdapter;
import com.hg.i18n.core.pay.entity.PayChannelEntity;
import com.hg.i18n.core.pay.google.util.Base64;
import com.hg.i18n.core.pay.google.util.Base64DecoderException;
import com.hg.i18n.core.pay.google.util.Purchase;
import com.hg.i18n.core.pay.product.google.IGooglePay;
import com.hg.i18n.core.ui.BaseFragment;
import com.hg.i18n.core.ui.FragmentID;
import com.hg.i18n.core.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户充值界面
 */
public class PayListFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Key read from the "content" object of the order-number response; its value becomes the order
	 * number passed to buyItem.
	 */
	private String HG_TRADE_NO = "hg_trade_no";
	private ListView lvWebPay;
	private Button btnGooglePay;

	private List<PayChannelEntity> webPayEntities = new ArrayList<PayChannelEntity>();

	/**
	 * Static, so every instance shares it; it is set from outside via setGooglePay and
	 * dereferenced without a null check by initGooglePay, onClick, buyItem, consumePurchase and
	 * onDestroy.
	 */
	private static IGooglePay googlePay;

	/**
	 * Written by handler case 38 and read by case 53, so the order number must arrive before the
	 * purchase result.
	 */
	private String orderId = "";
	private static String productId;

	/**
	 * Passed to consumePurchase: GOOGLE_PAY_TYPE reports success to callback and finishes the
	 * activity, while GOOGLE_REPAY_TYPE only shows a toast.
	 */
	private static int GOOGLE_PAY_TYPE = 0; // 表示标准支付订单类型
	private static int GOOGLE_REPAY_TYPE = 1; // 表示重新补单订单类型

	private Purchase purchase;

	/**
	 * initTime counts channels processed from the channel list and is compared with channelCount
	 * to know when loading is done.
	 */
	private int initTime = 0;
	private int channelCount = 0;

	private static final int GOOGLE_ORDER_TYPE = 1; // 表示正常支付订单类型
	private static final int BLUE_PLAY_SUCCESS = 11; // 表示BLUE Play支付成功
	private static final int BLUE_PLAY_FAIL = 12; // 表示BLUE Play支付失败

	private static final int UPAY_ORDER_TYPE = 4;
	private static final int MIMO_PAY_ORDER_TYPE = 12;
	private static final int UPAY_PLAY_SUCCESS = 13;
	private static final int UPAY_PLAY_FAIL = 14;

	private static final int COUNT_DOWN_TIME_TYPE = 3; // 查询订单次数时间类型
	/**
	 * Decremented once per COUNT_DOWN_TIME_TYPE message; at zero it stops the timer, shows the
	 * failure toast and goes back to 90.
	 */
	private int timeSearchResult = 90;
	private Timer countDownTimer = null;
	private static final int DISMISS_DIALOG = 15; // 取消加载UI

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Marks the pay UI as open in the shared container as soon as the fragment attaches.
		PayActivityContainer.setPayUIStatus(true);
	}

	/**
	 * 统计是否加载完毕
	 */
	private void initTimeCount() {
		initTime++;
		// With 3 channels, the third call sends DISMISS_DIALOG and resets the counter. With an
		// empty list the method is never called, so this path sends nothing.
		if (initTime == channelCount) {
			handler.sendEmptyMessage(DISMISS_DIALOG);
			initTime = 0;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so consumePurchase can report a finished Google payment to the caller.
		callback = PayActivityContainer.getPayCallback();
		View view = inflater.inflate(
				getResId("hg_fragment_pay_list", "layout"), container, false);
		btnGooglePay = view
				.findViewById(getResId("hg_pay_list_button_google"));
		// Stays hidden until the channel list enables Google Play or the channel request fails.
		btnGooglePay.setVisibility(View.GONE);
		lvWebPay = view
				.findViewById(getResId("hg_pay_list_list_view"));
		btnGooglePay.setOnClickListener(this);
		// This dialog closes when initTimeCount has counted every channel, or directly on the
		// failure branch.
		showDialog();
		PayAction.getInstance().getPayChannels(
				PayManager.getInstance().getUserParams(), new ICallback() {
					@Override
					public void onCallback(int retCode, JSONObject data) {
						// 51: 获取支付渠道成功
						if (retCode == 51) {
							Log.e(data.toString());
							webPayEntities.clear();
							JSONObject dataObj;
							JSONArray array = data.optJSONArray("content");
							channelCount = array.length();
							for (int i = 0; i < channelCount; i++) {
								dataObj = array.optJSONObject(i);
								PayChannelEntity entity = PayChannelEntity
										.jsonToEntity(dataObj);
								// Entries with payType 1 are never listed. Only one named exactly
								// "GOOGLE PLAY" changes the button: status 1 shows it and starts
								// Google setup. Every other payType goes into the web list.
								if (entity.getPayType() == 1) {
									if (entity.getName().equals("GOOGLE PLAY")) {
										// 标准的google支付
										if (entity.getStatus() == 1) {
											btnGooglePay
													.setVisibility(View.VISIBLE);
											initGooglePay();
										} else {
											btnGooglePay
													.setVisibility(View.GONE);
										}
									}

								} else {
									webPayEntities.add(entity);
								}
								// Counted for every entry, Google ones included, so the total
								// matches channelCount.
								initTimeCount();
							}

							if (webPayEntities.size() > 0) {
								WebPayChannelAdapter payAdapter = new WebPayChannelAdapter(
										activity, webPayEntities);
								lvWebPay.setAdapter(payAdapter);
								lvWebPay.setVisibility(View.VISIBLE);
								lvWebPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Only the channel URL is passed; the web pay screen
										// appends the user and order data itself.
										Bundle b = new Bundle();
										b.putString(
												"url",
												webPayEntities.get(position)
														.getUrl());
										// 切换到网页支付界面
										fragmentChange.onFragmentChange(
												FragmentID.WEB_PAY_FRAGMENT,
												b);
									}
								});
							} else {
								lvWebPay.setVisibility(View.GONE);
							}
						} else {
							// Any code other than 51 falls back to offering Google Play alone.
							btnGooglePay.setVisibility(View.VISIBLE);
							initGooglePay();
							dismissDialog();
						}
					}
				});
		return view;
	}

	/**
	 * 初始化google pay sdk 服务
	 */
	private void initGooglePay() {
		// The SDK init runs off the main thread and reports back through handler. A thrown
		// exception becomes code 41, which shows the not-supported dialog.
		showDialog();
		btnGooglePay.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					googlePay.initGooglePay(handler);
				} catch (Exception e) {
					e.printStackTrace();
					// 41: 不支持google pay
					handler.sendEmptyMessage(41);
				}
			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map orderParam = PayManager.getInstance().getOrderParams();
		// Read once per creation into the static field, so every later Google step buys this
		// product.
		productId = (String) orderParam.get("product_id");
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		int clicked = v.getId();

		if (clicked == btnGooglePay.getId()) {
			showDialog();
			// The button stays disabled until the handler receives 48 or 49.
			disableViewClick(btnGooglePay);
			googlePay.queryPurchase(handler, productId);
		}
	}

	/**
	 * 向谷歌发起支付请求
	 * 
	 * @param orderNo
	 *            要支付的订单号
	 */
	private void buyItem(String orderNo) {
		// The HG order number travels Base64-encoded in the developer payload, so
		// sendGooglePayRePay can decode it back for a purchase found later.
		String developerPayload = Base64.encode(orderNo.getBytes());
		googlePay.buyIntent(handler, productId, developerPayload);
	}

	/**
	 * 通知HG服务器google支付成功
	 * 
	 * @param orderId
	 *            订单号
	 * @param googleParams
	 *            订单参数
	 */
	private void sendGooglePaySuccess(String orderId,
			TreeMap<String, Object> googleParams) {
		showDialog();

		// On code 32 the purchase is consumed as a standard payment; any other code shows the
		// server's msg, or a fallback text when data is null.
		PayAction.getInstance().onGooglePlaySuccess(activity, orderId,
				PayManager.getInstance().getUserParams(),
				PayManager.getInstance().getOrderParams(), googleParams,
				new ICallback() {
					@Override
					public void onCallback(int retCode, JSONObject data) {
						dismissDialog();

						// 32: 支付成功
						if (retCode == 32) {
							// Uses the purchase field stored by handler case 53, not a parameter.
							consumePurchase(purchase, GOOGLE_PAY_TYPE, data);
						} else {
							// 充值失败，直接提示错误
							if (data != null) {
								showToast(data.optString("msg"));
							} else {
								showToast(getResString("hg_google_pay_pay_fail"));
							}
						}
					}
				});

	}

	/**
	 * 重新补单，向HG服务器提交请求重新通知HG服务器google支付成功
	 * 
	 * @param purchase
	 */
	private void sendGooglePayRePay(final Purchase purchase) {
		// Builds the same receipt fields as handler case 53, this time from an owned purchase.
		TreeMap<String, Object> googleParams = new TreeMap<String, Object>();
		googleParams.put("google_wallet_data", purchase.getOriginalJson()); // 凭证
		googleParams.put("signature", purchase.getSignature());
		String orderId;
		try {
			// If the payload does not decode, the exception is printed and nothing is sent to the
			// server.
			orderId = new String(Base64.decode(purchase.getDeveloperPayload()));

			showDialog();
			PayAction.getInstance().googlePlayRepay(orderId,
					PayManager.getInstance().getUserParams(),
					PayManager.getInstance().getOrderParams(), googleParams,
					new ICallback() {
						@Override
						public void onCallback(int retCode, JSONObject data) {
							dismissDialog();

							// Code 32 consumes as a repay, which only shows a toast. Code 37
							// consumes as a standard payment with null data, so the caller gets
							// null and ad reporting is skipped.
							if (retCode == 32) {
								consumePurchase(purchase, GOOGLE_REPAY_TYPE,
										data);

							} else if (retCode == 37) {
								consumePurchase(purchase, GOOGLE_PAY_TYPE, null);
							} else {
								if (data != null) {
									showToast(data.optString("msg"));
								} else {
									showToast(getResString("hg_google_pay_repay_fail"));
								}
							}

						}
					});
		} catch (Base64DecoderException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 让用户消耗掉自己拥有的产品
	 * 
	 * @param purchase
	 *            产品数据
	 * @param type
	 *            类型
	 * @param data
	 */
	private void consumePurchase(Purchase purchase, final int type,
			final JSONObject data) {
		showDialog();
		// A separate main-looper handler for the consume result; only code 56 acts, and any other
		// code just closes the dialog.
		googlePay.consumePurchase(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				dismissDialog();
				switch (msg.what) {
				// 56: 消耗成功
				case 56:
					if (type == GOOGLE_PAY_TYPE) {
						showToast(getResString("hg_google_pay_pay_success"));
						callback.onCallback(32, data);
						activity.finish();
					} else {
						showToast(getResString("hg_google_pay_repay_success"));
					}

					// Ad tracking runs only when the server data has a "content" object; money
					// goes as a string to onPay and as a double to onGooglePay.
					if (data != null) {
						JSONObject jsonObject = data.optJSONObject("content");
						if (jsonObject != null) {
							AdManager.getInstance().onPay(activity,
									jsonObject.optString("money"));

							AdManager.getInstance().onGooglePay(
									activity,
									jsonObject.optString("product_id"),
									jsonObject.optString("order_sn"),
									(String) PayManager.getInstance()
											.getOrderParams().get("product"),
									"google_pay",
									jsonObject.optDouble("money"), 1L);
						}

					}
					break;
				}
			}
		}, purchase);
	}

	/**
	 * 获取定单编号,表示向服务器发起HG的支付请求
	 * 
	 * @param payType
	 *            表示向服务器发送的请求类型：1 为 google pay
	 */
	private void getOrderNo(final int payType) {
		// Re-enabled when the request returns, whether or not it succeeded.
		disableViewClick(btnGooglePay);
		showDialog();
		PayAction.getInstance().getOrderNo(
				PayManager.getInstance().getUserParams(),
				PayManager.getInstance().getOrderParams(),
				payType + "", new ICallback() {
					@Override
					public void onCallback(int retCode, JSONObject data) {
						dismissDialog();
						enableViewClick(btnGooglePay);

						// 38: 获取订单号成功
						if (retCode == 38) {
							Message msg = Message.obtain();
							msg.what = 38;
							msg.arg1 = payType;
							// The trade number is sent on as code 38, with payType in arg1, so
							// case 38 calls buyItem only for Google orders.
							msg.obj = data.optJSONObject("content").optString(
									HG_TRADE_NO);
							handler.sendMessage(msg);
						} else {
							if (data == null) {
								showToast(getResString("hg_dialog_pay_get_order_no_fail"));
							} else {
								showToast(data.optString("msg"));
							}
						}
					}
				});
	}

	/**
	 * Handler 消息同步执行
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		// Every googlePay result and every internal step is funnelled here on the main thread, in
		// the order the messages arrive.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Each purchase in the list is resubmitted to the HG server one by one.
			case 64:
				dismissDialog();
				@SuppressWarnings("unchecked")
				List<Purchase> purchaseList = (List<Purchase>) msg.obj;
				for (Purchase owned : purchaseList) {
					sendGooglePayRePay(owned);
				}
				break;
			case 65:
				dismissDialog();
				break;
			case 41:
				showNoSupportGoogleDialog();
				break;
			// Code 48 carries one owned purchase, which is resubmitted; code 49 starts a new order
			// instead.
			case 48:
				enableViewClick(btnGooglePay);
				purchase = (Purchase) msg.obj;
				sendGooglePayRePay(purchase);
				break;
			case 49:
				enableViewClick(btnGooglePay);
				getOrderNo(GOOGLE_ORDER_TYPE); // 向服务器发起请求，通知HG服务器即将要支付的是google类型的产品
				break;
			case 38:
				orderId = (String) msg.obj;
				// 1为google pay
				if (msg.arg1 == GOOGLE_ORDER_TYPE) {
					buyItem(orderId); // 向google平台发起支付请求
				}
				break;
			case 53:
				// Stored for the later consume step and reported together with the orderId saved
				// by case 38.
				purchase = (Purchase) msg.obj;
				TreeMap<String, Object> googleParams = new TreeMap<String, Object>();
				googleParams.put("google_wallet_data",
						purchase.getOriginalJson()); // 凭证
				googleParams.put("signature", purchase.getSignature());
				sendGooglePaySuccess(orderId, googleParams); // 向HG服务器发起请求，通告google已支付成功
				break;
			case 40:
				btnGooglePay.setEnabled(true);
				break;
			case 54:
				showToast(getResString("hg_dialog_pay_google_pay_buy_fail"));
				break;
			case COUNT_DOWN_TIME_TYPE:
				timeSearchResult--;
				if (timeSearchResult == 0) {
					dismissDialog();
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					countDownTimer = null;
					showToast(getResString("hg_upay_pay_fail"));
					timeSearchResult = 90;
				} else {
					showDialog(String.format(
							getResString("hg_upay_search_pay_result"),
							timeSearchResult));
				}
				break;
			case DISMISS_DIALOG:
				dismissDialog();
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onDestroy() {
		try {
			Log.e("get upay instance");
			// Exceptions from onDispose are printed and swallowed, so super.onDestroy is still
			// reached.
			googlePay.onDispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The pay container is held statically; a newer one may already have replaced it.
		if (googlePay == activity) setGooglePay(null);
		super.onDestroy();
	}

	/**
	 * 提示用户手机不支持google pay
	 */
	private void showNoSupportGoogleDialog() {
		// 提示界面
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The dialog can't be cancelled, and its button disables Google Play for the rest of this
		// screen.
		builder.setCancelable(false)
				.setTitle(
						getResString("hg_dialog_pay_no_support_title"))
				.setMessage(
						getResString("hg_dialog_pay_no_support_text"))
				.setPositiveButton(
						getResString(
								"hg_dialog_pay_no_support_button_text"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								btnGooglePay.setEnabled(false);
							}
						});
		builder.create().show();
	}

	/**
	 * 设置Google Pay的实例对象
	 * 
	 * @param googlePay
	 *            用于处理google支付的服务对象
	 */
	public static void setGooglePay(IGooglePay googlePay) {
		// Static assignment, so it changes the instance used by every PayListFragment.
		PayListFragment.googlePay = googlePay;
	}

}
