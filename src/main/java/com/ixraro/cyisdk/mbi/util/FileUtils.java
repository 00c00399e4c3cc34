/*
 * File helpers for the MBI log folders. They check whether a folder exists, create the internal
 * folder (and the external one when the SD card can be written), and append one UTF-8 line to a
 * file.
 */
package com.ixraro.cyisdk.mbi.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FileUtils {

	public static boolean isExistDir(String path) {
		return new File(path).isDirectory();
	}

	/**
	 * 创建内存目录, SD卡可用时也创建SD卡目录
	 * 
	 * @param context
	 * @param memoryDir
	 * @param sdcardDir
	 * @return
	 */
	public static boolean createMemoryAndSDCardDir(Context context, String memoryDir, String sdcardDir) {
		// mkdirs returns false when the folder already exists, and isExistDir turns that case into
		// success.
		boolean memory = new File(memoryDir).mkdirs() || isExistDir(memoryDir);
		if(SDCardUtils.isAvailable()) {
			// When the SD card is usable, both folders must exist for the result to be true.
			return (new File(sdcardDir).mkdirs() || isExistDir(sdcardDir)) && memory;
		}
		return memory;
	}

	/**
	 * 在文件末尾追加一行
	 * 
	 * @param file
	 * @param line
	 * @throws IOException
	 */
	public static void write(File file, String line) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
		try {
			writer.write(line);
			writer.write("\n");
		} finally {
			writer.close();
		}
	}
}
