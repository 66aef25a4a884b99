/*
 * Keeps one process-wide map from emoticon codes to drawable resource names and turns message text
 * into a SpannableString with those codes drawn as images. getFileText must run before
 * getExpressionString has anything to replace. getFileText appends to the map, so a second call
 * without clear only overwrites codes that repeat. getExpressionString resolves each code's
 * drawable by name on every call.
 */
package com.pelrevio.ui.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情转换: assets/face.txt 每行 "f0,[微笑]", 表情代码 -> drawable 名称
 */
public class FaceConversionUtil {
	private static FaceConversionUtil instance;

	/** 表情代码 -> drawable 名称 */
	private Map<String, String> faceMap = new LinkedHashMap<String, String>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstance() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * 清空表情表
	 */
	public void clear() {
		faceMap.clear();
	}

	/**
	 * 从 assets/face.txt 读取表情表
	 */
	public void getFileText(Context context) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getAssets().open("face.txt"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				int i = line.indexOf(',');
				// i > 0 skips lines with no comma and lines with nothing before the comma. For
				// example, "f0,[微笑]" stores key "[微笑]" with value "f0".
				if (i > 0) {
					// A later line with the same code replaces the value but keeps the code's
					// first insertion position in the LinkedHashMap.
					faceMap.put(line.substring(i + 1).trim(), line.substring(0, i).trim());
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把文字中的表情代码换成对应的图片
	 */
	public SpannableString getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		for (Map.Entry<String, String> face : faceMap.entrySet()) {
			String code = face.getKey();
			int start = text.indexOf(code);
			if (start < 0) {
				continue;
			}
			int resId = context.getResources().getIdentifier(face.getValue(), "drawable",
					context.getPackageName());
			// getIdentifier returns 0 when no drawable has that name, so such a code stays plain
			// text.
			if (resId == 0) {
				continue;
			}
			while (start >= 0) {
				spannable.setSpan(new ImageSpan(context, resId), start, start + code.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after the matched code, so each non-overlapping occurrence
				// gets its own ImageSpan. For example, "[a]" in "[a][a]" is spanned at 0-3 and at
				// 3-6.
				start = text.indexOf(code, start + code.length());
			}
		}
		return spannable;
	}
}
