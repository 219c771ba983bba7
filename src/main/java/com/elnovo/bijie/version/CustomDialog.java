/*
 * A confirmation dialog with a title, a message and an OK/cancel pair, shown in the Dialog_Full
 * style. The constructors only store the text, the listener, the message gravity and the
 * forced-update flag. onCreate applies them to the dialog_normal layout, so they must be set
 * before the dialog is first shown.
 */
package com.elnovo.bijie.version;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnovo.bijie.R;

/**
 * 自定义样式对话框 取消相对于关闭
 * 
 * 
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	private TextView titleText;
	private TextView contentText;
	private Button okay, cancel;
	private View v_line;

	private String title, content; // 内容部分

	private int titleImage;
	private CustomOnClickListener click;
	private int gravity = Gravity.CENTER;
	private String okContent = "确定";
	private String cancelContent = "取消";
	/**
	 * When true, onCreate removes the cancel button and the divider and makes the dialog
	 * impossible to cancel by back or an outside touch. That leaves OK as the only way out.
	 */
	private boolean ifUpdate;// 是否强制更新Dialog

	public CustomDialog(Context context) {
		this(context, 0);
	}

	public CustomDialog(Context context, int theme) {
		super(context, R.style.Dialog_Full);
	}

	public CustomDialog(Context context, String content, String title, CustomOnClickListener click) {
		this(context);
		this.content = content;
		this.title = title;
		this.click = click;
	}

	public CustomDialog(Context context, String content, String title, CustomOnClickListener click, String okContent, String cancelContent) {
		this(context);
		this.content = content;
		this.title = title;
		this.click = click;
		this.okContent = okContent;
		this.cancelContent = cancelContent;
	}

	public CustomDialog(Context context, String content, String title, CustomOnClickListener click, int gravity, boolean ifUpdate) {
		this(context);
		this.content = content;
		this.title = title;
		this.click = click;
		this.gravity = gravity;
		this.ifUpdate = ifUpdate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_normal);
		setCancelable(true);
		setCanceledOnTouchOutside(false);

		okay = (Button) findViewById(R.id.okay);
		cancel = (Button) findViewById(R.id.cancel);
		v_line = findViewById(R.id.v_line);
		titleText = (TextView) findViewById(R.id.title);
		contentText = (TextView) findViewById(R.id.content);
		contentText.setGravity(gravity);

		okay.setText(okContent);
		cancel.setText(cancelContent);

		// A null title or content leaves whatever text the layout defines.
		if (title != null)
			titleText.setText(title);
		if (content != null)
			contentText.setText(content);

		if (ifUpdate) {
			setCanceledOnTouchOutside(false);
			setCancelable(false);
			v_line.setVisibility(View.GONE);

			cancel.setVisibility(View.GONE);
			okay.setBackgroundResource(R.drawable.selector_dialog_left_button_ifupdate);
		}

		okay.setOnClickListener(this);
		cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okay:
			// The dialog is dismissed before the callback runs, so the listener finds it already
			// closed. A null listener makes OK act as a plain close.
			dismiss();
			if (click != null) {
				click.click();
			}
			break;
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Called only after OK is tapped.
	 */
	public interface CustomOnClickListener {
		public void click();
	}

}
