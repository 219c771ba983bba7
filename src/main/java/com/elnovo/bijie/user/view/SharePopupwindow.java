/*
 * A full-screen popup offering share targets. A tap on WeChat, WeChat moments or QQ builds a
 * UMImage from imageUrl, hands title, text, image and targetUrl to SocializeShare.share, then
 * closes the popup. The constructor runs initView before initListener because the listeners attach
 * to the views the inflate finds. init prepares the fade animations that update and dismiss play
 * on the caller's backgroudView.
 */
package com.elnovo.bijie.user.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.SocializeShare;

/**
 * @description 分享
 *
 */
public class SharePopupwindow extends PopupWindow {
	private static final int DURATION = 300;
	private static final int OFFSET = 50;
	private Activity context;
	private Animation mPopupInAnim;
	private Animation mPopupOutAnim;
	/**
	 * A view supplied by the caller, outside the popup. It is faded in on update, and on dismiss
	 * it is faded out and made invisible.
	 */
	private View backgroudView;
	private View cancelView;
	private View mWechatLinearLayout;
	private View mCircleLinearLayout;
	private View mQQLinearLayout;
	private View mCancelTextView;
	private String title;
	private String text; 
    private String imageUrl;
    private String targetUrl;
	public SharePopupwindow(Activity context, View view, String title, String text, String imageUrl, String targetUrl) {
		this.context = context;
		this.backgroudView = view;
		this.title = title;
		this.text = text;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;

		initView();
		initListener();
		init();
	}

	private void initView() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_share, null, false);
		cancelView = contentView.findViewById(R.id.cancel);
		mWechatLinearLayout = contentView.findViewById(R.id.ll_wechat);
		mCircleLinearLayout = contentView.findViewById(R.id.ll_circle);
		mQQLinearLayout = contentView.findViewById(R.id.ll_qq);
		mCancelTextView = contentView.findViewById(R.id.tv_cancel);

		setContentView(contentView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);

		// The background drawable is fully transparent (alpha 0), so the popup itself adds no tint
		// over the screen.
		ColorDrawable drawable = new ColorDrawable(0x00000000);
		setBackgroundDrawable(drawable);
	}

	private void initListener() {
		cancelView.setOnClickListener(onClickListener);
		mWechatLinearLayout.setOnClickListener(onClickListener);
		mCircleLinearLayout.setOnClickListener(onClickListener);
		mQQLinearLayout.setOnClickListener(onClickListener);
		mCancelTextView.setOnClickListener(onClickListener);
	}

	private void init() {
		setAnimationStyle(R.style.AnimBottom);

		// The fade-in lasts 300 ms and starts 50 ms late; the fade-out runs 350 ms. fillAfter
		// keeps each end alpha after the animation stops.
		mPopupInAnim = new AlphaAnimation(0f, 1f);
		mPopupInAnim.setDuration(DURATION);
		mPopupInAnim.setStartOffset(OFFSET);
		mPopupInAnim.setFillAfter(true);

		mPopupOutAnim = new AlphaAnimation(1f, 0f);
		mPopupOutAnim.setDuration(DURATION + 50);
		mPopupOutAnim.setFillAfter(true);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both the cancel area and the cancel text close the popup without sharing.
			case R.id.cancel:
				dismiss();
				break;

			case R.id.ll_wechat:
				share(SHARE_MEDIA.WEIXIN);
				break;

			case R.id.ll_circle:
				share(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;

			case R.id.ll_qq:
				share(SHARE_MEDIA.QQ);
				break;

			case R.id.tv_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void update() {
		super.update();
		// clearAnimation runs first so a fade that is still running is replaced rather than left
		// mid-way.
		backgroudView.clearAnimation();
		backgroudView.setVisibility(View.VISIBLE);
		backgroudView.startAnimation(mPopupInAnim);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		backgroudView.clearAnimation();
		backgroudView.setVisibility(View.INVISIBLE);
		backgroudView.startAnimation(mPopupOutAnim);
	}

	/**
	 * The popup is dismissed right after the share call, for every platform.
	 */
	private void share(final SHARE_MEDIA platform) {
		UMImage image = new UMImage(context, imageUrl);
		SocializeShare.share(context, platform, title, text, image, targetUrl);
		dismiss();
	}
}
