package io.github.cytavan.util;

/**
 * 常量
 */
public class Constant {
	/**
	 * 云服务商，值即 storage.type
	 */
	public enum CloudService {
		//七牛云
		QINIU(1),
		//阿里云
		ALIYUN(2),
		//腾讯云
		QCLOUD(3),
		//fastdfs
		FASTDFS(4),
		//本地
		LOCAL(5),
		//华为云
		HUAWEICLOUD(6);

		private final int value;

		CloudService(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
