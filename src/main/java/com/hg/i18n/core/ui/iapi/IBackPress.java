/*
 * A single hook for a back press, with no arguments or result.
 */
package com.hg.i18n.core.ui.iapi;

public interface IBackPress {
	void onBackPress();
}
