/*
 * Reads and writes small text files kept directly in the app's data directory, which is the parent
 * of getFilesDir, rather than inside files/. The path constants start with a slash and are joined
 * as children of that directory. AuthLifecycleCallbacks reads AUTH_FILE_PATH and parses its text
 * as epoch seconds.
 */
package com.mitanor.authentication.realname;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    public final static  String AUTH_FILE_PATH="/mitanor_authentication.t";
    public final static  String TOAST_FILE_PATH="/mitanor_toast.t";

    /**
     * 读取内部存储文件
     * @return 文件内容，文件不存在时返回null
     */
    public static String readFile(Context context, String filePath) throws IOException {
        String path = context.getFilesDir().getParent();
        File file = new File(path, filePath);
        String readStr = "";

        //判断文件是否存在
        if (!file.exists()) {
            // A missing file gives null rather than an empty string; an existing empty file gives
            // "".
            return null;
        }
        FileInputStream fis = new FileInputStream(file);
        try {
            //生成reader对象获取文件内容
            InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line = "";
            //读取文件
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined with their line breaks removed, so multi-line content comes
                // back as a single line.
                readStr = readStr + line;
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
        return readStr;
    }

    /**
     * 存储数据到内部存储
     */
    public static void writeFile(Context context, String filePath, String fileContent) throws IOException {
        String path = context.getFilesDir().getParent();
        File file = new File(path, filePath);
        //文件不存在创建文件
        if (!file.exists()) {
            file.createNewFile();
        }
        // FileOutputStream without append truncates, so each write replaces the whole file; the
        // bytes use the platform default charset, while readFile decodes them as UTF-8.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(fileContent.getBytes());
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

}
