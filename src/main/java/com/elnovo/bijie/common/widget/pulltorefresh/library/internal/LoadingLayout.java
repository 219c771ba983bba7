/*
 * Header or footer panel for the pull container, built from an icon, a spinner, a label and a time
 * line. It keeps three label texts and switches among them as the base class calls reset while
 * pulling, releaseToRefresh past the threshold and refreshing after release. The label setters
 * only store text, which appears at the next state change. The icon and the spinner are never
 * shown together.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.widget.pulltorefresh.library.ILoadingLayout;

/**
 * 下拉刷新的头部 / 上拉加载的尾部：一行文字（拉动中、可松开、刷新中），刷新中显示转圈。
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final ImageView mIcon;
	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final TextView mTime;
	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	public LoadingLayout(Context context, int pullLabel, int releaseLabel, int refreshingLabel) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_refresh_loading, this);
		mIcon = (ImageView) findViewById(R.id.pull_icon);
		mProgress = (ProgressBar) findViewById(R.id.pull_progress);
		mLabel = (TextView) findViewById(R.id.pull_label);
		mTime = (TextView) findViewById(R.id.pull_time);
		mPullLabel = context.getString(pullLabel);
		mReleaseLabel = context.getString(releaseLabel);
		mRefreshingLabel = context.getString(refreshingLabel);
		// Starts in the pulling state, so the panel is already correct when it is first revealed.
		reset();
	}

	/** 拉动中，还没到松手刷新的距离 */
	public void reset() {
		mLabel.setText(mPullLabel);
		mProgress.setVisibility(View.GONE);
		mIcon.setVisibility(View.VISIBLE);
	}

	/** 已拉过刷新距离，松手即刷新 */
	public void releaseToRefresh() {
		// Changes only the text; the icon and spinner keep what reset set.
		mLabel.setText(mReleaseLabel);
	}

	public void refreshing() {
		mLabel.setText(mRefreshingLabel);
		mIcon.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mTime.setText(label);
		// A null or empty label collapses the time line, so it takes no space.
		mTime.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mIcon.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface medium) {
		mLabel.setTypeface(medium);
		mTime.setTypeface(medium);
	}
}
