package io.github.cytavan;

import io.github.cytavan.util.DateUtils;
import io.github.cytavan.util.FileKit;

import java.io.InputStream;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传Service
 */
public abstract class StorageService {
	/**
	 * Set by subclass constructors. Both validateFile and getPath-based uploads read it, so it
	 * must be non-null first.
	 */
	protected StorageConfig config;

	/**
	 * 获取存储client
	 * @return
	 */
	public abstract Object getStorageClient();

	/**
	 * 校验文件
	 */
	public void validateFile(MultipartFile file) {
		// Null and zero-length uploads are rejected before the type check runs.
		if (file == null || file.isEmpty()) {
			throw new RuntimeException("文件不能为空");
		}
		// 校验类型
		if (!FileKit.checkFileType(config.getAllowFiles(), file.getOriginalFilename())) {
			throw new RuntimeException("文件格式不支持");
		}
	}
	/**
	 * 校验文件名类型
	 */
	public void validateFile(String fileName) {
		// 校验类型
		if (!FileKit.checkFileType(config.getAllowFiles(), fileName)) {
			throw new RuntimeException("文件格式不支持");
		}
	}

	/**
	 * 删除
	 */
	public abstract void deleteFile(String path);

	/**
	 * 获取完整地址
	 */
	public abstract String getFullPath(String path);

	/**
	 * 文件下载
	 * @param key 文件key（相对路径）
	 * @param downloadFile 下载到本地
	 */
	public abstract void downloadFile(String key, String downloadFile);

	/**
	 * 文件下载
	 * @param bucketName bucketName
	 * @param key 文件key（相对路径）
	 * @param downloadFile 下载到本地
	 */
	public abstract void downloadFile(String bucketName, String key, String downloadFile);

	/**
	 * 获取文件路径
	 */
	public String getPath(String prefix, String suffix) {
		//生成uuid
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
		//文件路径
		String path = DateUtils.format(new Date(), "yyyyMMdd") + "/" + uuid;
		// With prefix "bi/upload" and suffix ".wav" this gives "bi/upload/yyyyMMdd/<32 hex
		// chars>.wav". A blank prefix drops the leading part. The suffix is appended verbatim, so
		// it must carry its own dot.
		if (StringUtils.isNotBlank(prefix)) {
			path = prefix + "/" + path;
		}
		return path + suffix;
	}

	/**
	 * 文件上传
	 * @param data     文件字节数组
	 * @param path     文件路径，包含文件名
	 * @return  返回http地址
	 */
	public abstract String upload(byte[] data, String path);

	/**
	 * 文件上传
	 * @param data     文件字节数组
	 * @param suffix     后缀
	 * @return  返回http地址
	 */
	public abstract String uploadSuffix(byte[] data, String suffix);

	/**
	 * 文件上传
	 * @param inputStream  字节流
	 * @param path     文件路径，包含文件名
	 * @return  返回http地址
	 */
	public abstract String upload(InputStream inputStream, String path);

	/**
	 * 文件上传
	 * @param inputStream  字节流
	 * @param suffix     后缀
	 * @return  返回http地址
	 */
	public abstract String uploadSuffix(InputStream inputStream, String suffix);

	/**
	 * 获取文件长度
	 * @param path     文件路径，包含文件名
	 * @return  返回 长度字节
	 */
	public abstract long getFileLength(String path);




	public StorageConfig getConfig() {
		return config;
	}
}
