/*
 * Stores files in Tencent COS through one COSClient built from the secret pair and the region. The
 * bucket name sent to COS is the configured name plus the app id, except in the three-argument
 * download, which uses the bucket as given. The inner flag only decides which domain getFullPath
 * joins to the key. Uploads return the key they were given, and upload or download failures become
 * RuntimeException.
 */
package io.github.cytavan.impl;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.model.GetObjectRequest;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.region.Region;

import io.github.cytavan.StorageConfig;
import io.github.cytavan.StorageService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * 腾讯云存储
 */
public class QcloudCloudStorageService extends StorageService {
	private COSClient client;
	private boolean inner;

	public QcloudCloudStorageService(StorageConfig config, boolean inner) {
		this.config = config;
		this.inner = inner;
		//初始化
		client = new COSClient(new BasicCOSCredentials(config.getQcloudSecretId(), config.getQcloudSecretKey()),
				new ClientConfig(new Region(config.getQcloudRegion())));
	}

	//腾讯云bucket名称带appId
	private String getBucketName() {
		// For example, sample-bucket with app id 1250000000 gives sample-bucket-1250000000.
		return config.getQcloudBucketName() + "-" + config.getQcloudAppId();
	}

	@Override
	public Object getStorageClient() {
		return client;
	}

	@Override
	public void deleteFile(String path) {
		client.deleteObject(getBucketName(), path);
	}

	@Override
	public String getFullPath(String path) {
		return (inner ? config.getQcloudDomainInner() : config.getQcloudDomain()) + "/" + path;
	}

	@Override
	public void downloadFile(String key, String downloadFile) {
		this.downloadFile(getBucketName(), key, downloadFile);
	}

	/**
	 * Callers must pass the full bucket name including the app id, as the test's rows do.
	 */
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
		return upload(data, getPath(config.getQcloudPrefix(), suffix));
	}

	@Override
	public String upload(InputStream inputStream, String path) {
		try {
			// A fresh ObjectMetadata carries no content length or content type.
			client.putObject(getBucketName(), path, inputStream, new ObjectMetadata());
			return path;
		} catch (Exception e) {
			throw new RuntimeException("上传文件失败，请检查配置信息", e);
		}
	}

	@Override
	public String uploadSuffix(InputStream inputStream, String suffix) {
		return upload(inputStream, getPath(config.getQcloudPrefix(), suffix));
	}

	@Override
	public long getFileLength(String key) {
		return client.getObjectMetadata(getBucketName(), key).getContentLength();
	}
}
