/*
 * Keeps files on the local disk under localLocation/bucket/key. The configured local bucket is
 * used everywhere except the three-argument download, which takes the bucket it is given. The
 * inner flag is ignored, URLs are the local domain joined to the key, and uploads return the key
 * they were given.
 */
package io.github.cytavan.impl;

import io.github.cytavan.StorageConfig;
import io.github.cytavan.StorageService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * 本地存储（非云oss）
 */
public class NativeStorageService extends StorageService {

	public NativeStorageService(StorageConfig config, boolean inner) {
		this.config = config;
	}

	private File getFile(String bucketName, String key) {
		// For example, location /data, bucket files and key d/x.txt give /data/files/d/x.txt.
		return new File(new File(config.getLocalLocation(), bucketName), key);
	}

	@Override
	public Object getStorageClient() {
		return new File(config.getLocalLocation(), config.getLocalBucketName());
	}

	@Override
	public void deleteFile(String path) {
		// A missing file raises nothing here, because File.delete just returns false and that
		// result is dropped.
		getFile(config.getLocalBucketName(), path).delete();
	}

	@Override
	public String getFullPath(String path) {
		return config.getLocalDomain() + "/" + path;
	}

	@Override
	public void downloadFile(String key, String downloadFile) {
		this.downloadFile(config.getLocalBucketName(), key, downloadFile);
	}

	@Override
	public void downloadFile(String bucketName, String key, String downloadFile) {
		try {
			// 保证本地存在该路径
			FileUtils.forceMkdirParent(new File(downloadFile));
			FileUtils.copyFile(getFile(bucketName, key), new File(downloadFile));
		} catch (Throwable throwable) {
			throw new RuntimeException("下载失败:", throwable);
		}
	}

	@Override
	public String upload(byte[] data, String path) {
		return upload(new ByteArrayInputStream(data), path);
	}

	@Override
	public String uploadSuffix(byte[] data, String suffix) {
		// The prefix is empty, so generated keys start with the date folder.
		return upload(data, getPath("", suffix));
	}

	@Override
	public String upload(InputStream inputStream, String path) {
		try {
			// Commons IO creates any missing parent folders before it writes.
			FileUtils.copyInputStreamToFile(inputStream, getFile(config.getLocalBucketName(), path));
			return path;
		} catch (Exception e) {
			throw new RuntimeException("上传文件失败，请检查配置信息", e);
		}
	}

	@Override
	public String uploadSuffix(InputStream inputStream, String suffix) {
		return upload(inputStream, getPath("", suffix));
	}

	@Override
	public long getFileLength(String key) {
		// File.length gives 0 for a missing file rather than throwing.
		return getFile(config.getLocalBucketName(), key).length();
	}
}
