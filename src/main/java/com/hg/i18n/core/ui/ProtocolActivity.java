package com.hg.i18n.core.ui;

import android.os.Bundle;

/**
 * The user agreement, from the string resource hg_protocol_text.
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResId("hg_activity_protocol", "layout"));
	}
}
