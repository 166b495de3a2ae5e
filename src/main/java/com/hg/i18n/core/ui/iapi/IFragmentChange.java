package com.hg.i18n.core.ui.iapi;

import android.os.Bundle;

/**
 * Implemented by the activity that hosts the SDK's fragments: shows the fragment with that id.
 */
public interface IFragmentChange {
	void onFragmentChange(int toFragment, Bundle extra);
}
