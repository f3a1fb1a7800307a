/*
 * Stores files in Qiniu Kodo. An Auth object signs upload tokens, an UploadManager does the puts
 * and a BucketManager does stat and delete; init builds all three once from the key pair and an
 * auto-detected region. Stream uploads are read fully into memory and sent as bytes, so both kinds
 * of upload take the same path. Downloads fetch the file over HTTP from the public or inner domain
 * rather than through the SDK. SDK errors are rethrown as RuntimeException.
 */
package io.github.cytavan.impl;

import com.qiniu.common.QiniuException;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.util.Auth;

import io.github.cytavan.StorageConfig;
import io.github.cytavan.StorageService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 七牛云存储
 */
public class QiniuCloudStorageService extends StorageService {
	private UploadManager uploadManager;
	private BucketManager bucketManager;
	private Auth auth;
	private boolean inner;

	public QiniuCloudStorageService(StorageConfig config, boolean inner) {
		this.config = config;
		this.inner = inner;
		//初始化
		init();
	}

	private void init() {
		auth = Auth.create(config.getQiniuAccessKey(), config.getQiniuSecretKey());
		Configuration configuration = new Configuration(Region.autoRegion());
		uploadManager = new UploadManager(configuration);
		bucketManager = new BucketManager(auth, configuration);
	}

	@Override
	public Object getStorageClient() {
		// Only the upload manager is exposed; the bucket manager and auth stay private.
		return uploadManager;
	}

	@Override
	public void deleteFile(String path) {
		try {
			bucketManager.delete(config.getQiniuBucketName(), path);
		} catch (QiniuException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getFullPath(String path) {
		return (inner ? config.getQiniuDomainInner() : config.getQiniuDomain()) + "/" + path;
	}

	@Override
	public void downloadFile(String key, String downloadFile) {
		this.downloadFile(config.getQiniuBucketName(), key, downloadFile);
	}

	@Override
	public void downloadFile(String bucketName, String key, String downloadFile) {
		try {
			// 保证本地存在该路径
			FileUtils.forceMkdirParent(new File(downloadFile));
			// The bucketName argument is not used: the bytes come from getFullPath(key), so the
			// configured domain decides which bucket is read.
			FileUtils.copyURLToFile(new URL(getFullPath(key)), new File(downloadFile));
		} catch (Throwable throwable) {
			throw new RuntimeException("下载失败:", throwable);
		}
	}

	@Override
	public String upload(byte[] data, String path) {
		try {
			// The token is scoped to this bucket and key, for example sample-bucket and
			// qiniu/s.txt.
			uploadManager.put(data, path, auth.uploadToken(config.getQiniuBucketName(), path));
			return path;
		} catch (Exception e) {
			throw new RuntimeException("上传文件失败，请检查配置信息", e);
		}
	}

	@Override
	public String uploadSuffix(byte[] data, String suffix) {
		return upload(data, getPath(config.getQiniuPrefix(), suffix));
	}

	@Override
	public String upload(InputStream inputStream, String path) {
		try {
			// 读成字节数组，与字节上传同一路径
			return upload(IOUtils.toByteArray(inputStream), path);
		} catch (IOException e) {
			throw new RuntimeException("上传文件失败，请检查配置信息", e);
		}
	}

	@Override
	public String uploadSuffix(InputStream inputStream, String suffix) {
		return upload(inputStream, getPath(config.getQiniuPrefix(), suffix));
	}

	@Override
	public long getFileLength(String key) {
		try {
			// A missing key makes stat throw QiniuException, which is rethrown unchecked.
			return bucketManager.stat(config.getQiniuBucketName(), key).fsize;
		} catch (QiniuException e) {
			throw new RuntimeException(e);
		}
	}
}
