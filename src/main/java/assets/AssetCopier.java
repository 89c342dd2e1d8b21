/*
 * Copies bundled assets out of the APK into ordinary files, either one asset at a time or a whole
 * asset folder recursively, creating the target directories first. copyAssetDir lists each level
 * and hands every leaf entry to copyFile. Failures are printed and swallowed, so callers get no
 * signal of a partial copy. The class also holds the process-wide OCR engine instance that
 * FrameAnalyzer recognizes with.
 */
package assets;

import engine.OcrEngine;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AssetCopier {

    /**
     * The single engine shared by every caller; volatile so that a replacement assigned on one
     * thread is seen by camera analysis threads.
     */
    public static volatile OcrEngine engine = new OcrEngine(); // 实例化加载对象

    /**
     * 获取assets的文件到内部存储中
     *
     * @param context   Context
     * @param assetPath assets中指定的文件名字
     * @param filePath  内部存储路径
     */
    public static void copyFile(Context context, String assetPath, String filePath) {
        if (assetPath.isEmpty() || filePath.isEmpty()) {
            return;
        }
        // 创建文件夹
        String parentPath = filePath.substring(0, filePath.lastIndexOf('/'));
        if (parentPath.length() > 0) {
            // Walks the parent path one segment at a time from the root, calling mkdir for each
            // missing level so every parent exists before its child; for "/data/x/f.txt" it checks
            // the root, then /data, then /data/x.
            String[] listPath = parentPath.split("\\/");
            String path = "";
            for (int i = 0; i < listPath.length; i++) {
                path = path + "/" + listPath[i];
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdir();
                }
            }
        }

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(context.getAssets().open(assetPath));
            outputStream = new BufferedOutputStream(new FileOutputStream(new File(filePath)));
            // Copies in 1 KB chunks and writes only the len bytes actually read, so the last
            // partial chunk is not padded.
            byte[] buff = new byte[1024];
            int len;
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The buffered output stream is closed first so that its remaining buffered bytes
                // are flushed to the file.
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取assets下的所有文件
     *
     * @param context  Context
     * @param sAssets  Assets文件
     * @param sDirPath 内部存储路径
     */
    public static void copyAssetDir(Context context, String sAssets, String sDirPath) {
        if (sAssets.isEmpty() || sDirPath.isEmpty()) {
            return;
        }
        try {
            // 创建目标目录
            File file = new File(sDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            // 获取assets目录下的所有文件及目录名
            String[] fileNames = context.getAssets().list(sAssets);
            // An entry counts as a directory when listing it returns children, so an empty asset
            // folder looks like a file and is passed to copyFile.
            for (String fileName : fileNames) {
                // 构建完整路径（保持目录结构）
                String srcFileName = sAssets + File.separator + fileName;
                String outFileName = sDirPath + File.separator + fileName;
                // 检查当前路径是文件还是目录
                if (context.getAssets().list(srcFileName).length > 0) {
                    // 递归复制子目录
                    copyAssetDir(context, srcFileName, outFileName);
                } else {
                    // 复制文件
                    copyFile(context, srcFileName, outFileName);
                }
            }

        } catch (Exception e) {
            // Any exception at this level, such as a failed listing, stops copying the remaining
            // entries here; files already written are left in place.
            e.printStackTrace();
        }
    }
}
