package com.hg.i18n.core.iapi;

import org.json.JSONObject;

/**
 * Result of an SDK call: a result code and the data that goes with it (may be null).
 */
public interface ICallback {
	void onCallback(int code, JSONObject data);
}
