package com.hg.i18n.core.iapi;

import android.app.Activity;
import android.content.Intent;

/**
 * The game activity's life cycle, as the SDK hears of it.
 */
public interface IAppStatus {
	void init(Activity context, ICallback callback);

	void onPause(Activity context);

	void onResume(Activity context);

	void onDestroy(Activity context);

	void onStop(Activity context);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
