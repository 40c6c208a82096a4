/*
 * Writes and reads whole text files in the platform default charset, returning a flag or a string
 * instead of throwing. writeTxtFile creates missing parent directories and replaces any existing
 * content with the given text plus a newline. readTxtFile rebuilds the text line by line, so
 * writing abc and reading it back gives abc followed by a newline.
 */
package com.ellaza.android.guid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * 写入txt文件
     */
    public static boolean writeTxtFile(String strFilePath, String content, boolean f) {
        boolean flag = false;
        // 需要写入的文件
        File file = new File(strFilePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        FileOutputStream fos = null;
        try {
            // 每次都覆盖写入原文件
            fos = new FileOutputStream(strFilePath, false);
            fos.write((content + "\n").getBytes());
            fos.flush();
            fos.close();
            // Set only after write, flush and close succeed; the finally block closes the stream
            // again when an exception skipped the first close.
            flag = true;
        } catch (Exception e) {
            if (LogUtils.getEnabled()) {
                LogUtils.logError("TAG", "", e);
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
        return flag;
    }

    public static String readTxtFile(String strFilePath) {
        String content = ""; //文件内容字符串

        //打开文件
        File file = new File(strFilePath);
        //如果path是传递过来的参数，可以做一个非目录的判断
        if (file.isDirectory()) {
            // A directory path gives an empty string, as does a missing or unreadable file caught
            // below, so callers cannot tell an empty file from a failed read.
            if (LogUtils.getEnabled()) {
                LogUtils.logError("FileUtils", "readTxtFile    The File doesn't not exist.");
            }
        } else {
            InputStream instream = null;
            try {
                instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    // Every line, including the last, gets a newline, so a file without a trailing
                    // newline reads back with one added.
                    content += line + "\n";
                }
                instream.close();//关闭输入流
            } catch (Exception e) {
                if (LogUtils.getEnabled()) {
                    LogUtils.logError("FileUtils", "readTxtFile    err:", e);
                }
            } finally {
                try {
                    if (instream != null) {
                        instream.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return content;
    }
}
