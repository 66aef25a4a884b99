/*
 * Wraps an AlertDialog that is shown at once and whose window holds the custom_alert layout. The
 * setters fill the title, message and buttons by looking up views in that window. The buttons are
 * plain layout buttons, so a click listener must call dismiss itself to close the dialog.
 */
package com.pelrevio.ui.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelrevio.R;

/**
 * 自定义提示对话框，创建后立即显示
 */
public class CustomAlertDialog {
	AlertDialog ad;
	Window window;

	public CustomAlertDialog(Context context) {
		ad = new AlertDialog.Builder(context).create();
		ad.show();
		// 在 show() 之后设置内容，否则会被对话框自己的布局替换
		window = ad.getWindow();
		window.setContentView(R.layout.custom_alert);
	}

	public void setTitle(String title) {
		((TextView) window.findViewById(R.id.title)).setText(title);
	}

	public void setMessage(String message) {
		((TextView) window.findViewById(R.id.message)).setText(message);
	}

	/**
	 * 设置按钮（R.id.submit_butt 或 R.id.cancel_butt）的文字和点击事件
	 */
	public void setNegativeButton(int buttonId, String text, View.OnClickListener listener) {
		// buttonId must name a Button in custom_alert. The method sets whichever button it is
		// given, submit or cancel.
		Button button = (Button) window.findViewById(buttonId);
		button.setText(text);
		button.setOnClickListener(listener);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
