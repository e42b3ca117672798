package com.Dallavan.common;

import com.Dallavan.Utils.StrBinaryTurn;
import com.Dallavan.generateConfigFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the scheduling SDK. The IP file itself is read and written by generateConfigFile.
 */
public class FileService {

	public static void makeFileDir(String dirPath) {
		new File(dirPath).mkdirs();
	}

	/**
	 * The IP file's lines, each turned back from StrBinaryTurn.StrToBinstr into its JSON text.
	 * Empty when there is no file.
	 */
	public static List<String> readIpFile() {
		List<String> lines = new ArrayList<String>();
		String data = generateConfigFile.readIpFileData();
		if (data != null) {
			for (String line : data.split("\n")) {
				lines.add(StrBinaryTurn.BinstrToStr(line));
			}
		}
		return lines;
	}
}
