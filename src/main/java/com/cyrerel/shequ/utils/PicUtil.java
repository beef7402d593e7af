/*
 * Bitmap helpers that delete a local file, shrink a bitmap by lowering its JPEG quality, write a
 * bitmap to a file as JPEG, and turn an image into a Base64 string. The methods share no state.
 * saveImage and imgToBase64 print their exceptions and return false or null instead of throwing.
 */
package com.cyrerel.shequ.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicUtil {
	/**
	 * Does nothing for a null or empty path, or for a file that does not exist.
	 */
	public void deletePic(String urlPath) {
		// path是图片的本地路径
		if (!TextUtils.isEmpty(urlPath)) {
			File file = new File(urlPath);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * 获得一个图片的压缩图
	 *
	 * @param image
	 * @return
	 */
	public Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// length / 1024 is integer division, so the loop stops once the data is under 103424
		// bytes. Passes use quality 100, 90, 80 and so on down to 20. After that, options is 10
		// and the loop ends even if the data is still larger.
		while (baos.toByteArray().length / 1024 > 100 && options>10) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * Overwrites any existing file at spath. Returns true only when compress, flush and close all
	 * finish without an exception.
	 */
	public boolean saveImage(Bitmap photo, String spath) {
		boolean isSave=false;
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(spath, false));
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			isSave=true;
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSave;
	}

	public String imgToBase64(String imgPath) {
		Bitmap bitmap = null;
		String str = null;
		ByteArrayOutputStream out = null;
		try {
			// A null or empty path, or a file that BitmapFactory cannot decode, leaves bitmap
			// null. compress then throws, and the catch returns null.
			if (imgPath != null && imgPath.length() > 0) {
				bitmap = BitmapFactory.decodeFile(imgPath);
			}
			out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

			byte[] imgBytes = out.toByteArray();
			// Base64.DEFAULT wraps output lines, so the string contains line breaks.
			str = Base64.encodeToString(imgBytes, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str;

	}
	public String imgToBase64(Bitmap bitmap) {
		
		String str = null;
		ByteArrayOutputStream out = null;
		try {
			
			out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

			byte[] imgBytes = out.toByteArray();
			str = Base64.encodeToString(imgBytes, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return str;

	}
}
