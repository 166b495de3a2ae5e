package com.hg.i18n.base.library.network;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The one HTTP client the SDK's requests share.
 */
public class AsyncHttpClientInstance {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		// android-async-http 1.4.4 holds each response handler only weakly while its answer waits
		// on the main looper, so a garbage collection could drop the answer. Each request (which
		// holds its handler) is kept until the main looper has handled what it posted.
		client.setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>()) {
			@Override
			public Future<?> submit(final Runnable request) {
				return super.submit(new Runnable() {
					@Override
					public void run() {
						request.run();
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								request.hashCode();
							}
						});
					}
				});
			}
		});
	}

	public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		client.post(url, params, responseHandler);
	}
}
