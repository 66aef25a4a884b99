/*
 * Previews an image file and lets the user rotate it in 90-degree steps. On completion it writes a
 * copy whose longest side is at most 800 pixels and reports RESULT_OK. onCreate builds the source
 * and target paths from the extras and decodes a downsampled bitmap. The bitmap field then carries
 * every rotation through to save. If decoding fails the bitmap is null, both buttons skip their
 * work, and finishing leaves no RESULT_OK set.
 */
package com.pelrevio.ui.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.pelrevio.R;
import com.pelrevio.vo.SystemParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片预览: 可旋转, 完成时保存缩小的副本 (最长边不超过 800) 为 small + 文件名.
 * extras: fileName, type (0: /sdcard/gim/<loginId>/images/ 下的文件名; 10: 完整路径)
 */
public class SurfaceViewActivity extends Activity implements View.OnClickListener {
	private static final int MAX_SIDE = 800;

	private ImageView imageView;
	private Bitmap bitmap;
	private String smallPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.surface);
		Bundle bundle = getIntent().getExtras();
		String fileName = bundle.getString("fileName");
		int type = bundle.getInt("type");

		String dir = "/sdcard/gim/" + SystemParams.getInstance().getLoginId() + "/images/";
		String path;
		// With a full path, the slashes are removed to form the target name. For example,
		// "/a/b.jpg" becomes "smallab.jpg" in the user's images folder.
		if (type == 10) {
			path = fileName;
			smallPath = dir + "small" + fileName.replaceAll("/", "");
		} else {
			path = dir + fileName;
			smallPath = dir + "small" + fileName;
		}
		bitmap = decode(path);

		imageView = (ImageView) findViewById(R.id.iv_image);
		imageView.setImageBitmap(bitmap);
		findViewById(R.id.rotate_butt).setOnClickListener(this);
		findViewById(R.id.complete_butt).setOnClickListener(this);
	}

	/**
	 * 按 2 的倍数缩小读入, 但最长边仍不小于 800
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longest = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// The sample is doubled while halving again still leaves at least 800 pixels. For example,
		// a 3000-pixel side gives 1500 at sample 2, but 750 at sample 4 fails, so the sample is 2.
		// If the bounds cannot be read, the sizes are -1 and the sample stays 1.
		while (longest / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		// A fresh Options object clears inJustDecodeBounds, so this pass returns real pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotate_butt:
			if (bitmap != null) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				// Each press builds a new bitmap from the current one, so rotations add up and
				// four presses return to the start.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				imageView.setImageBitmap(bitmap);
			}
			break;
		case R.id.complete_butt:
			// setResult runs only when the file was written; finish runs either way.
			if (bitmap != null && save()) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		}
	}

	/**
	 * 保存缩小的 JPEG (质量 80)
	 */
	private boolean save() {
		Bitmap small = bitmap;
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// For example, a 1600x1200 bitmap gives a scale of 0.5 and is saved as 800x600. A bitmap
		// already within 800 is saved as it is.
		if (longest > MAX_SIDE) {
			float scale = (float) MAX_SIDE / longest;
			small = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		File file = new File(smallPath);
		// If the folder cannot be made, opening the stream throws an IOException and save returns
		// false.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			small.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
