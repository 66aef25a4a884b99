/*
 * Static helpers shared by the screens: folders under the fixed /sdcard/gim/ root, toasts,
 * password hashing, version lookup, head images with status badges, emoticon lookup for
 * Html.fromHtml, and opening a browser. TreeViewHolder uses getUserHeadPath to load a stored head
 * image and getUserHead to draw the contact's status on a copy of it.
 */
package com.pelrevio.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.pelrevio.R;

import java.io.File;

public class CimUtils {
	private static final String ROOT = "/sdcard/gim/";

	/**
	 * 创建附件目录
	 */
	public static void createExists() {
		new File(ROOT + "head/").mkdirs();
	}

	/**
	 * 创建用户图片目录
	 */
	public static void createUserExists(String loginId) {
		new File(ROOT + loginId + "/images/").mkdirs();
	}

	public static void showToastView(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 自定义密码加密 (encryptType 2)
	 */
	public static String encryptionPassword(String password) {
		// Hashes twice: the first digest string is passed through MD5.toMD5 again.
		return MD5.toMD5(MD5.toMD5(password));
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// An unknown package yields an empty string instead of an exception.
			return "";
		}
	}

	public static String getUserHeadPath(String faceIndex) {
		return ROOT + "head/" + faceIndex + ".png";
	}

	/**
	 * 头像加状态图标：在线、忙碌、离开、隐身画在右下角，其它状态为灰色头像
	 */
	public static Bitmap getUserHead(Context context, Bitmap head, int status) {
		int w = head.getWidth();
		int h = head.getHeight();
		// Draws into a new ARGB_8888 bitmap of the same size, so the head passed in is not
		// changed.
		Bitmap bitmap = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		int badge = 0;
		switch (status) {
		case 10:
		// Status 100 shares the online badge with 10.
		case 100:
			badge = R.drawable.status_online;
			break;
		case 20:
			badge = R.drawable.status_busy;
			break;
		case 30:
			badge = R.drawable.status_leave;
			break;
		case 400:
			badge = R.drawable.status_invisible;
			break;
		// Any other status, 0 included, gets no badge and is drawn grey by a zero-saturation
		// filter.
		default:
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			break;
		}
		canvas.drawBitmap(head, null, new Rect(0, 0, w, h), paint);
		if (badge != 0) {
			Drawable drawable = context.getResources().getDrawable(badge);
			// The badge fills the bottom-right quarter. For example, on a 96x96 head it covers
			// 48,48 to 96,96.
			drawable.setBounds(w / 2, h / 2, w, h);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Html.fromHtml 的图片：src 为表情图片名，如 f0
	 */
	public static Html.ImageGetter getImageGetter(final Context context) {
		return new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
				// getIdentifier gives 0 for an unknown name, and null is then returned to
				// Html.fromHtml.
				if (id == 0) {
					return null;
				}
				Drawable drawable = context.getResources().getDrawable(id);
				// Html.fromHtml places the drawable by its bounds, so they are set to its
				// intrinsic size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};
	}

	public static void startBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
