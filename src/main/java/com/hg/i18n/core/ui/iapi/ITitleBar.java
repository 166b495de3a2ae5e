package com.hg.i18n.core.ui.iapi;

/**
 * The title bar of the activity that hosts the SDK's fragments.
 */
public interface ITitleBar {
	void setTitleText(String titleText);

	void showBackButton();

	void hideBackButton();
}
