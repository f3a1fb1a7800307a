/*
 * Storage backend that keeps files in a bucket through an ObsClient, using the credentials,
 * endpoint, bucket name, key prefix and link lifetime read from StorageConfig. The constructor
 * builds the client once, and every other method reuses it against the configured bucket, except
 * the three-argument downloadFile, which takes any bucket. Uploads store the data under the given
 * key and return that key rather than a URL; getFullPath later turns a key into a time-limited
 * signed GET URL. The suffix variants generate the key through getPath, giving keys of the form
 * prefix/yyyyMMdd/uuid followed by the suffix.
 */
package io.github.cytavan.impl;

import com.obs.services.ObsClient;
import com.obs.services.model.DownloadFileRequest;
import com.obs.services.model.HttpMethodEnum;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.TemporarySignatureRequest;
import com.obs.services.model.TemporarySignatureResponse;

import io.github.cytavan.StorageConfig;
import io.github.cytavan.StorageService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * 华为云
 */
public class HuaweicloudStorageService extends StorageService {
	private ObsClient client;

	public HuaweicloudStorageService(StorageConfig config, boolean inner) {
		this.config = config;
		//初始化
		init();
	}

	private void init() {
		client = new ObsClient(config.getHuiweicloudAccesskey(), config.getHuiweicloudAccessSecret(), config.getHuiweicloudEndpoint());
	}

	@Override
	public Object getStorageClient() {
		return client;
	}

	@Override
	public void deleteFile(String path) {
		client.deleteObject(config.getHuiweicloudBucketName(), path);
	}

	@Override
	public String getFullPath(String path) {
		// Signed links last one hour by default. A configured value replaces that unless it is
		// null or zero; for example, 36000 gives ten-hour links.
		long expirSeconds = 3600L;
		if (null != config.getHuiweicloudExpirSeconds() && 0L != config.getHuiweicloudExpirSeconds()) {
			expirSeconds = config.getHuiweicloudExpirSeconds();
		}
		return getFullUrl(expirSeconds, path);
	}

	private String getFullUrl(Long expirSeconds, String objectName) {
		TemporarySignatureRequest request = new TemporarySignatureRequest(HttpMethodEnum.GET, expirSeconds);
		request.setBucketName(config.getHuiweicloudBucketName());
		request.setObjectKey(objectName);
		TemporarySignatureResponse response = client.createTemporarySignature(request);
		return response.getSignedUrl();
	}

	@Override
	public void downloadFile(String key, String downloadFile) {
		this.downloadFile(config.getHuiweicloudBucketName(), key, downloadFile);
	}

	@Override
	public void downloadFile(String bucketName, String key, String downloadFile) {
		// Any failure, including one from creating the parent directories, is rethrown as a
		// RuntimeException so callers need no checked handling.
		try {
			// 保证本地存在该路径
			FileUtils.forceMkdirParent(new File(downloadFile));
			DownloadFileRequest downloadFileRequest = new DownloadFileRequest(bucketName, key);
			downloadFileRequest.setDownloadFile(downloadFile);
			client.downloadFile(downloadFileRequest);
		}catch (Throwable throwable){
			throw new RuntimeException("下载失败:", throwable);
		}

	}

	@Override
	public String upload(byte[] data, String path) {
		// Wraps the bytes in a stream so that both upload forms share one put path.
		return upload(new ByteArrayInputStream(data), path);
	}

	@Override
	public String uploadSuffix(byte[] data, String suffix) {
		return upload(data, getPath(config.getHuiweicloudPrefix(), suffix));
	}

	@Override
	public String upload(InputStream inputStream, String path) {
		try {
			client.putObject(config.getHuiweicloudBucketName(), path, inputStream);
			// Returns the object key as given; callers that need a link pass it to getFullPath.
			return path;
		} catch (Exception e) {
			throw new RuntimeException("上传文件失败，请检查配置信息", e);
		}
	}

	@Override
	public String uploadSuffix(InputStream inputStream, String suffix) {
		return upload(inputStream, getPath(config.getHuiweicloudPrefix(), suffix));
	}

	@Override
	public long getFileLength(String key) {
		long size = 0;
		ObjectMetadata objectMeta = client.getObjectMetadata(config.getHuiweicloudBucketName(), key);
		// Yields 0 when no metadata object comes back.
		if (null != objectMeta) {
			size = objectMeta.getContentLength();
		}
		return size;
	}

	/**
	 * Manual round trip: uploads a local file, prints its key, length and signed URL, then
	 * downloads it again.
	 */
	public static void main(String[] args) throws IOException {
		String bucketName = "sample-bucket";
		StorageConfig storageConfig = new StorageConfig();
		storageConfig.setHuiweicloudAccesskey("-");
		storageConfig.setHuiweicloudAccessSecret("-");
		storageConfig.setHuiweicloudEndpoint("obs.cidc-rp-12.joint.cmecloud.cn:443");
		storageConfig.setHuiweicloudBucketName(bucketName);
		storageConfig.setHuiweicloudExpirSeconds(36000L);
		storageConfig.setHuiweicloudPrefix("bi/upload");
		HuaweicloudStorageService huaweicloudStorageService = new HuaweicloudStorageService(storageConfig, false);

		String key = "bi/upload/4047.wav";
		File file = new File("/Users/user/Downloads/4047.wav");
		InputStream in = FileUtils.openInputStream(file);
		String path = huaweicloudStorageService.upload(in, key);
		System.out.println(path);
		System.out.println(huaweicloudStorageService.getFileLength(path));
		System.out.println(huaweicloudStorageService.getFullPath(path));
		huaweicloudStorageService.downloadFile(path, "/Users/user/Downloads/4047-download.wav");
	}

	public ObsClient getClient() {
		return client;
	}
}
