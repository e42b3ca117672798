/*
 * Stores and loads one text file kept in a fixed subdirectory of the app's private files
 * directory; the subdirectory is created when the path is resolved. writeIpFileData replaces the
 * whole file with the given string, and readIpFileData returns the full contents, or null when the
 * file cannot be opened or read. Both methods find the location through GetConfigFilePath, and
 * both log failures instead of throwing them.
 */
package com.Dallavan;

import com.Dallavan.common.FileService;
import com.Dallavan.common.LOG;
import com.Dallavan.common.SchedulingConfig;
import com.EvvaNo.EvvaNo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class generateConfigFile {

	public static void writeIpFileData(String message) {
		try {
			File saveFile = new File(GetConfigFilePath(SchedulingConfig.getIpFileName()));
			// The stream opens in truncate mode, so each write replaces all earlier contents;
			// callers that want to keep old entries must merge them into the message first.
			FileOutputStream fout = new FileOutputStream(saveFile);
			try {
				byte[] bytes = message.getBytes();
				fout.write(bytes);
			} finally {
				fout.close();
			}
		} catch (Exception e) {
			LOG.e("", "" + e.getMessage());
		}
	}

	public static String readIpFileData() {
		String retStr = null;
		try {
			File saveFile = new File(GetConfigFilePath(SchedulingConfig.getIpFileName()));

			FileInputStream fin = new FileInputStream(saveFile);
			// The buffer is sized from available(), which is taken here as the whole file length,
			// and a single read fills it.
			byte[] bytes = new byte[fin.available()];
			/**
			 * 通过流读取字节数，写入bytes中，并返回读取的字节数
			 */
			try {
				fin.read(bytes);
			} finally {
				fin.close();
			}
			// Decoding uses the platform default charset, the same one getBytes uses when writing.
			retStr = new String(bytes);
			bytes = null;
		} catch (Exception e) {
			LOG.e("", "" + e.getMessage());
		}
		return retStr;
	}
	
    public static String GetConfigFilePath(String filename) {
        String filePath;
        
        String appPath = EvvaNo.getContext().getFilesDir().getAbsolutePath();
        filePath = appPath + "/com.tencent.Scheluding";

        FileService.makeFileDir(filePath);
        filePath = filePath + "/" + filename;
        LOG.d("",filePath);
        return filePath;
    }
    
}
