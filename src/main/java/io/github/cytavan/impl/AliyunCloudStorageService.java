/*
 * Stores files in an Aliyun OSS bucket through one OSS client, which the constructor builds from
 * either the public or the inner endpoint and the configured key pair. Every method works on the
 * configured bucket except the three-argument download. Uploads return the key they were given,
 * and the suffix variants first build a key from the Aliyun prefix. Upload and download failures
 * are rethrown as RuntimeException with the cause kept.
 */
package io.github.cytavan.impl;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.model.GetObjectRequest;

import io.github.cytavan.StorageConfig;
import io.github.cytavan.StorageService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * 阿里云存储
 */
public class AliyunCloudStorageService extends StorageService {
	/**
	 * Built once per service and shared by every call; getStorageClient hands out this same
	 * instance.
	 */
	private OSS client;

	public AliyunCloudStorageService(StorageConfig config, boolean inner) {
		this.config = config;
		//初始化
		client = new OSSClientBuilder().build(inner ? config.getAliyunEndPointInner() : config.getAliyunEndPoint(),
				config.getAliyunAccessKeyId(), config.getAliyunAccessKeySecret());
	}

	@Override
	public Object getStorageClient() {
		return client;
	}

	@Override
	public void deleteFile(String path) {
		client.deleteObject(config.getAliyunBucketName(), path);
	}

	@Override
	public String getFullPath(String path) {
		// 过期时间为空或0时默认一小时，返回带签名的临时地址
		long expirSeconds = 3600L;
		// A null or 0 setting falls back to 3600 seconds. For example, a setting of 600 gives an
		// expiry of now plus 600 000 ms.
		if (null != config.getAliyunExpirSeconds() && 0L != config.getAliyunExpirSeconds()) {
			expirSeconds = config.getAliyunExpirSeconds();
		}
		Date expiration = new Date(System.currentTimeMillis() + expirSeconds * 1000);
		// The result is a signed, time-limited URL whose host is bucket.endpoint, so inner and
		// public services give different hosts.
		return client.generatePresignedUrl(config.getAliyunBucketName(), path, expiration).toString();
	}

	@Override
	public void downloadFile(String key, String downloadFile) {
		this.downloadFile(config.getAliyunBucketName(), key, downloadFile);
	}

	@Override
	public void downloadFile(String bucketName, String key, String downloadFile) {
		try {
			// 保证本地存在该路径
			FileUtils.forceMkdirParent(new File(downloadFile));
			client.getObject(new GetObjectRequest(bucketName, key), new File(downloadFile));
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
		// The key comes from getPath with the Aliyun prefix; OSSFactoryTest expects the form
		// prefix/yyyyMMdd/32 hex chars plus the suffix.
		return upload(data, getPath(config.getAliyunPrefix(), suffix));
	}

	@Override
	public String upload(InputStream inputStream, String path) {
		try {
			client.putObject(config.getAliyunBucketName(), path, inputStream);
			return path;
		} catch (Exception e) {
			throw new RuntimeException("上传文件失败，请检查配置信息", e);
		}
	}

	@Override
	public String uploadSuffix(InputStream inputStream, String suffix) {
		return upload(inputStream, getPath(config.getAliyunPrefix(), suffix));
	}

	@Override
	public long getFileLength(String key) {
		return client.getObjectMetadata(config.getAliyunBucketName(), key).getContentLength();
	}
}
