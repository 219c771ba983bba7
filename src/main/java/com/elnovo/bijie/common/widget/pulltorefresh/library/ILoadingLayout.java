package com.elnovo.bijie.common.widget.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that allows the header/footer views of LoadingLayout to be interacted with in a common way
 */
public interface ILoadingLayout {

	/**
	 * Setters shared by the pull-to-refresh header and footer layouts, so either can be set up
	 * through this one type.
	 */
	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置文字字体
	 * @param medium 字体
	 */
	public void setTextTypeface(Typeface medium);
}
