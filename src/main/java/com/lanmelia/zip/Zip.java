package com.lanmelia.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip {

	/**
	 * 将文件或者文件夹打包到zip文件
	 * 
	 * @param sourcePath
	 * @param zipFilePath
	 * @throws IOException
	 */
	public static void zipFile(String sourcePath, String zipFilePath) throws IOException {

		// 待处理文件
		File zipTarget = new File(sourcePath);
		if (!zipTarget.exists()) {
			throw new IOException("File:" + sourcePath + " can't be found!");
		}


		ZipOutputStream zipOutput = null;

		try {
			zipOutput = new ZipOutputStream((new FileOutputStream(zipFilePath)));
			zipOutput.setComment("多文件处理");
			// An empty parentPath puts a file at the root. For a folder, its own name becomes the
			// first segment, so zipping docs holding a.txt and img/b.png gives docs/a.txt and
			// docs/img/b.png.
			addEntry(zipTarget, zipOutput, "");
		} catch (IOException e) {
			// 继续抛出异常
			throw e;
		} finally {
			if (zipOutput != null) {
				zipOutput.flush();
				zipOutput.close();
				zipOutput = null;
			}
		}
	}

	/**
	 * 添加文件到ZipEntry
	 * 
	 * @param file
	 * @param zipOutputStream
	 * @param parentPath
	 * @throws IOException
	 */
	public static void addEntry(File file, ZipOutputStream zipOutputStream, String parentPath) throws IOException {
		// Only files get entries, so empty folders are left out of the archive.
		if (file.isDirectory()) {
		
			for (File subFile : file.listFiles()) {
				// 递归进行处理子文件和文件夹
				if ("".equals(parentPath)) {
					addEntry(subFile, zipOutputStream, file.getName());
				} else {
				
					addEntry(subFile, zipOutputStream, parentPath + "/" + file.getName());
				}
			}
		} else {
			String entryName = "";
			if (!"".equals(parentPath)) {
				entryName = parentPath + "/" + file.getName();
			} else {
				entryName = file.getName();
			}
			ZipEntry zipEntry = new ZipEntry(entryName);
			zipOutputStream.putNextEntry(zipEntry);
			// 写内容
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				int length = 0;
				byte[] buffer = new byte[1024];
				while ((length = inputStream.read(buffer)) != -1) {
					zipOutputStream.write(buffer, 0, length);
				}
			} catch (IOException e) {
				throw e;
			} finally {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (zipOutputStream != null) {
					// The entry is closed even when reading the file fails, before the exception
					// goes up.
					zipOutputStream.closeEntry();
				}
			}
		}
	}

}
