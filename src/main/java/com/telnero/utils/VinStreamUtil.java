package com.telnero.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VinStreamUtil {

	/**
	 * Copies the named asset into the app's files folder under the same name, where the kernel reads
	 * it. A missing asset is reported and skipped; nothing is written for it.
	 */
	public static void initLicenseFile(Context context, String name) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(name);
			out = new FileOutputStream(new File(context.getFilesDir(), name));
			byte[] buff = new byte[1024];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
		} catch (IOException e) {
			Log.e("VinStreamUtil", "文件拷贝失败: " + name, e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
