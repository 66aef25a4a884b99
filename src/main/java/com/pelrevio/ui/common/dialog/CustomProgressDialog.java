/*
 * Builds and immediately shows a non-cancelable waiting dialog whose content is an image
 * animation. Callers create it to begin the wait and call stopProgressDialog() to dismiss it. The
 * animation is started from a pre-draw listener on the image, not directly in the constructor.
 */
package com.pelrevio.ui.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;

import com.pelrevio.R;

/**
 * 带加载动画的等待对话框
 * */
public class CustomProgressDialog {
	AlertDialog ad;
	Window window;

	/**
	 * 等待
	 * */
	AnimationDrawable animationDrawable;
	
	/**
	 * The dialog is already visible once construction returns. opdl is a field initializer, so it
	 * is set before this body runs and can be registered below.
	 */
	public CustomProgressDialog(Context context) {
		
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);// 点返回键不可以退出
		ad.setCanceledOnTouchOutside(true); //点外部退出
		ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// setCanceledOnTouchOutside(true) makes the dialog cancelable again, so the back key is consumed here
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		ad.show();
		
		// The custom layout is set after show() because AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		window = ad.getWindow();
		window.setContentView(R.layout.customprogressdialog);
	
		ImageView loadingImageView = (ImageView) window.findViewById(R.id.loadingImageView);
		
		//加载动画
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground(); 
		// 通过ImageView对象拿到背景显示的AnimationDrawable
		loadingImageView.getViewTreeObserver().addOnPreDrawListener(opdl);
	}

	/**
	 * 停止等待对话框
	 * */
	public void stopProgressDialog(){
		ad.dismiss();
	}
	
	/**
	 * 监听Draw事件
	 * */
	ViewTreeObserver.OnPreDrawListener opdl = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
        	// This runs before every frame because the listener is never removed. start() has no
        	// effect while the animation is already running, so repeated calls do not restart it,
        	// and returning true lets each draw proceed.
        	animationDrawable.start();  // 开始加载动画
            return true;
        }
    };
	
}
