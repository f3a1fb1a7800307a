/*
 * Hands out StorageService instances chosen by an integer storage type, building each backend
 * lazily and keeping it for reuse. Every build overload leads into the synchronized build(int,
 * boolean). The overloads that take a config first check it for null, store it on the factory, and
 * then pass on its type. Each new backend receives the stored config, so a factory made with the
 * no-argument constructor needs build(StorageConfig...) before build() or build(boolean) will
 * work. getUrlByType resolves a backend the same way and turns a relative path into a full
 * address.
 */
package io.github.cytavan;

import io.github.cytavan.impl.AliyunCloudStorageService;
import io.github.cytavan.impl.HuaweicloudStorageService;
import io.github.cytavan.impl.NativeStorageService;
import io.github.cytavan.impl.QcloudCloudStorageService;
import io.github.cytavan.impl.QiniuCloudStorageService;
import io.github.cytavan.util.Constant;

/**
 * oss工厂
 */
public class OSSFactory {
	private StorageConfig config;
	/**
	 * 七牛云存储
	 */
	private QiniuCloudStorageService qiniuCloudStorageService;
	/**
	 * 阿里云存储
	 */
	private AliyunCloudStorageService aliyunCloudStorageService;
	/**
	 * 腾讯云存储
	 */
	private QcloudCloudStorageService qcloudCloudStorageService;
	private NativeStorageService nativeStorageService;

	private HuaweicloudStorageService huaweicloudStorageService;

	public OSSFactory() {

	}

	public OSSFactory(StorageConfig config) {
		this.config = config;
	}

	public StorageService build() {
		return build(false);
	}

	public StorageService build(boolean inner) {
		if (null == config) {
			throw new RuntimeException("StorageConfig 未配置");
		}
		return build(config, inner);
	}

	public StorageService build(StorageConfig config) {
		return build(config, false);
	}

	public StorageService build(StorageConfig config, boolean inner) {
		if (null == config) {
			throw new RuntimeException("StorageConfig 未配置");
		}
		this.config = config;
		return build(config.getType(), inner);
	}

	public StorageService build(int type) {
		return build(type, false);
	}

	/**
	 * Checks each known type in turn. A cached backend keeps the config and inner flag from its
	 * first creation, so later calls with another config still return that same instance.
	 */
	public synchronized StorageService build(int type, boolean inner) {
		//七牛
		if (type == Constant.CloudService.QINIU.getValue()) {
			if (null == qiniuCloudStorageService) {
				qiniuCloudStorageService = new QiniuCloudStorageService(this.config, inner);
			}
			return qiniuCloudStorageService;
		}
		//阿里云
		if (type == Constant.CloudService.ALIYUN.getValue()) {
			if (null == aliyunCloudStorageService) {
				aliyunCloudStorageService = new AliyunCloudStorageService(this.config, inner);
			}
			return aliyunCloudStorageService;
		}
		//腾讯云
		if (type == Constant.CloudService.QCLOUD.getValue()) {
			if (null == qcloudCloudStorageService) {
				qcloudCloudStorageService = new QcloudCloudStorageService(this.config, inner);
			}
			return qcloudCloudStorageService;
		}
		//fastdfs
		if (type == Constant.CloudService.FASTDFS.getValue()) {
			// The fastdfs type has no backend here and yields null, which getUrlByType treats as
			// leaving the path unchanged.
			return null;
		}
		//native（非云oss）
		if (type == Constant.CloudService.LOCAL.getValue()) {
			if (null == nativeStorageService) {
				this.nativeStorageService = new NativeStorageService(this.config, inner);
			}
			return nativeStorageService;
		}
		//华为云
		if (type == Constant.CloudService.HUAWEICLOUD.getValue()) {
			if (null == huaweicloudStorageService) {
				this.huaweicloudStorageService = new HuaweicloudStorageService(this.config, inner);
			}
			return huaweicloudStorageService;
		}
		// Any unrecognised type gets a fresh local-storage backend on every call, and it is never
		// cached.
		return new NativeStorageService(this.config, inner);
	}

	public String getUrlByType(int type, String path) {
		StorageService storageService = this.build(type);
		if (null == storageService) {
			return path;
		}
		return storageService.getFullPath(path);
	}

	public StorageConfig getConfig() {
		return config;
	}
}
