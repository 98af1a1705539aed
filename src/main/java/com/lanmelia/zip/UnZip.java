package com.lanmelia.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a folder, creating the folder and any missing subfolders.
 */
public class UnZip {
	

	/**
	 * 解压
	 * 
	 * @param zipFilePath
	 * @param destPath
	 * @throws ZipException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void unZip(String zipFilePath, String destPath) throws ZipException, IOException, FileNotFoundException {
		
		// zip文件
		File file = new File(zipFilePath);
		if (!file.exists()) {
			throw new FileNotFoundException("File:" + zipFilePath + " is not found!");
		}

		File destFile = new File(destPath);
		if (!destFile.exists()) {
			boolean flag = destFile.mkdirs();
			if (!flag) {
				throw new IOException("Can't create folder: " + destPath);
			}
		}
		// Entries are walked in order through the stream below, but each entry's bytes are read
		// through this ZipFile. Both are closed in the finally.
		java.util.zip.ZipFile zipFile = new ZipFile(file);

		// 输入流
		ZipEntry zipEntry = null;
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = new ZipInputStream(new FileInputStream(file));
			// The trailing separator keeps a sibling path from passing the prefix test. With
			// destination /data/out, an entry that resolves to /data/out2/a does not start with
			// /data/out/.
			String destCanonicalPath = destFile.getCanonicalPath() + File.separator;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String fileName = zipEntry.getName();
				File entryFile = new File(destPath + File.separator + fileName);
				// 防止条目名称指向解压目录之外
				if (!entryFile.getCanonicalPath().startsWith(destCanonicalPath)) {
					// Extraction stops at the first such entry, and files already written stay on
					// disk.
					throw new IOException("Bad zip entry: " + fileName);
				}
				
				writeEntry(zipFile, zipEntry, entryFile);
			}
		} finally {
			if (zipInputStream != null) {
				zipInputStream.close();
				zipInputStream = null;
			}
			zipFile.close();
		}
	}
	
	/**
	 * 将当前的Entry写到文件
	 * @param zipFile
	 * @param entry
	 * @param file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static void writeEntry(ZipFile zipFile, ZipEntry entry, File file)
			throws FileNotFoundException, IOException {
		// Entries may arrive without their directory entries, so the parent is created here for
		// every entry.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (entry.isDirectory()) {
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			// 做一层判定的保护,确认父文件夹已经创建
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			OutputStream os = null;
			InputStream is = null;
			try {
				os = new FileOutputStream(file);
				is = zipFile.getInputStream(entry);
				// 读写文件内容
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}
			} finally {
				if (os != null) {
					os.flush();
					os.close();
				}
				if (is != null) {
					is.close();
				}
			}
		}
	}
	
}
