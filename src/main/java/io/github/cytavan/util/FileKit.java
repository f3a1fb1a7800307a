/*
 * Checks a name's last dot-suffix, lowercased, against the allow list. Null input or a name
 * without a dot gives false.
 */
package io.github.cytavan.util;

import java.util.List;

/**
 * 文件工具
 */
public class FileKit {
	/**
	 * 文件后缀（含点，小写）是否在允许列表中
	 */
	public static boolean checkFileType(List<String> allowFiles, String fileName) {
		if (null == allowFiles || null == fileName || fileName.lastIndexOf('.') < 0) {
			return false;
		}
		return allowFiles.contains(fileName.substring(fileName.lastIndexOf('.')).toLowerCase());
	}
}
