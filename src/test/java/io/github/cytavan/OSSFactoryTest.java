/*
 * Tests OSSFactory and the storage services against a temporary folder and the local object
 * server. It checks that each storage type builds the expected cached service and that
 * validateFile accepts only non-empty files with allowed suffixes. It also checks that getPath
 * forms prefix/date/UUID keys, and runs a full upload, length, download, URL and delete round trip
 * for every type except 4.
 */
package io.github.cytavan;

import static org.junit.jupiter.api.Assertions.*;

import io.github.cytavan.impl.AliyunCloudStorageService;
import io.github.cytavan.impl.HuaweicloudStorageService;
import io.github.cytavan.impl.NativeStorageService;
import io.github.cytavan.impl.QcloudCloudStorageService;
import io.github.cytavan.impl.QiniuCloudStorageService;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

import stubs.ObjectStore;

class OSSFactoryTest {
	@TempDir
	Path dir;

	/**
	 * Fills in settings for every provider, so any type can be built from one config; the local
	 * store lands in the JUnit temp folder.
	 */
	private StorageConfig config() {
		StorageConfig config = new StorageConfig();
		config.setType(5);
		config.setAllowFiles(List.of(".txt"));
		config.setLocalLocation(dir.toString());
		config.setLocalBucketName("files");
		config.setLocalDomain("http://host/files");
		config.setQiniuAccessKey("ak");
		config.setQiniuSecretKey("sk");
		config.setQiniuBucketName("sample-bucket");
		config.setQiniuDomain("https://files.qbox.me");
		config.setQiniuDomainInner("https://qiniu-inner.example");
		config.setQiniuPrefix("qiniu");
		config.setAliyunAccessKeyId("ak");
		config.setAliyunAccessKeySecret("sk");
		config.setAliyunEndPoint("https://oss-cn-hangzhou.aliyuncs.com");
		config.setAliyunEndPointInner("https://oss-inner.example");
		config.setAliyunBucketName("sample-bucket");
		config.setAliyunPrefix("aliyun");
		config.setQcloudSecretId("ak");
		config.setQcloudSecretKey("sk");
		config.setQcloudAppId(1250000000);
		config.setQcloudBucketName("sample-bucket");
		config.setQcloudRegion("ap-guangzhou");
		config.setQcloudDomain("https://sample-bucket-1250000000.cos.ap-guangzhou.myqcloud.com");
		config.setQcloudDomainInner("https://cos-inner.example");
		config.setQcloudPrefix("qcloud");
		config.setHuiweicloudAccesskey("ak");
		config.setHuiweicloudAccessSecret("sk");
		config.setHuiweicloudEndpoint("obs.cidc-rp-12.joint.cmecloud.cn:443");
		config.setHuiweicloudBucketName("sample-bucket");
		config.setHuiweicloudPrefix("huawei");
		return config;
	}

	@Test
	void buildsOneCachedServiceForEachType() {
		OSSFactory factory = new OSSFactory(config());
		assertInstanceOf(NativeStorageService.class, factory.build());
		// build() takes the configured type 5, and build(5, true) must return the very same
		// instance.
		assertSame(factory.build(), factory.build(5, true));
		assertInstanceOf(QiniuCloudStorageService.class, factory.build(1));
		assertInstanceOf(AliyunCloudStorageService.class, factory.build(2));
		assertInstanceOf(QcloudCloudStorageService.class, factory.build(3));
		assertInstanceOf(HuaweicloudStorageService.class, factory.build(6));
		// Type 4 builds nothing, and its URL is the path returned unchanged.
		assertNull(factory.build(4));
		assertEquals("group1/a.txt", factory.getUrlByType(4, "group1/a.txt"));
		// A factory made without a config must fail to build.
		assertThrows(RuntimeException.class, () -> new OSSFactory().build());
	}

	@Test
	void validateFileAcceptsOnlyAllowedSuffixes() {
		StorageService service = new OSSFactory(config()).build();
		assertThrows(RuntimeException.class, () -> service.validateFile((MultipartFile) null));
		// An allowed name is still refused when the file is empty.
		assertThrows(RuntimeException.class, () -> service.validateFile(new MockMultipartFile("f", "a.txt", null, new byte[0])));
		assertThrows(RuntimeException.class, () -> service.validateFile(new MockMultipartFile("f", "a.exe", null, new byte[1])));
		assertThrows(RuntimeException.class, () -> service.validateFile("txt"));
		// This is accepted because only the last suffix counts and it is lowercased, so .TXT
		// matches .txt.
		service.validateFile(new MockMultipartFile("f", "a.b.TXT", null, new byte[1]));
		service.validateFile("a.txt");
	}

	@Test
	void getPathIsPrefixDateUuidSuffix() {
		StorageService service = new OSSFactory(config()).build();
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		assertTrue(service.getPath("bi/upload", ".wav").matches("bi/upload/" + today + "/[0-9a-f]{32}\\.wav"));
		// A null prefix drops the leading folder and its slash.
		assertTrue(service.getPath(null, ".wav").matches(today + "/[0-9a-f]{32}\\.wav"));
	}

	/**
	 * Each row gives the type, the key prefix expected from uploadSuffix and the bucket name for
	 * the three-argument download. Then come the expected starts of the public and the inner URL;
	 * the local type has no prefix and no separate inner URL.
	 */
	@ParameterizedTest
	@CsvSource({"1, qiniu/, sample-bucket, https://files.qbox.me/, https://qiniu-inner.example/",
			"2, aliyun/, sample-bucket, https://sample-bucket.oss-cn-hangzhou.aliyuncs.com/, https://sample-bucket.oss-inner.example/",
			"3, qcloud/, sample-bucket-1250000000, https://sample-bucket-1250000000.cos.ap-guangzhou.myqcloud.com/, https://cos-inner.example/",
			"5, '', files, http://host/files/, http://host/files/",
			"6, huawei/, sample-bucket, https://sample-bucket.obs.cidc-rp-12.joint.cmecloud.cn:443/, https://sample-bucket.obs.cidc-rp-12.joint.cmecloud.cn:443/"})
	void roundTrip(int type, String prefix, String bucket, String url, String innerUrl) throws Exception {
		// Starts the in-memory TLS object server; later calls reuse the one already running.
		ObjectStore.start();
		StorageService service = new OSSFactory(config()).build(type);
		byte[] data = ("type " + type).getBytes();
		String key = service.uploadSuffix(data, ".txt");
		assertTrue(key.matches(prefix + "\\d{8}/[0-9a-f]{32}\\.txt"));
		assertEquals(prefix + "s.txt", service.upload(new ByteArrayInputStream(data), prefix + "s.txt"));
		assertEquals(data.length, service.getFileLength(prefix + "s.txt"));
		service.downloadFile(key, dir.resolve("d/1.txt").toString());
		// The bucket is passed in the form the service names it, for example with the Tencent app
		// id appended.
		service.downloadFile(bucket, prefix + "s.txt", dir.resolve("d/2.txt").toString());
		assertArrayEquals(data, Files.readAllBytes(dir.resolve("d/1.txt")));
		assertArrayEquals(data, Files.readAllBytes(dir.resolve("d/2.txt")));
		assertTrue(service.getFullPath(key).startsWith(url + key));
		// A service built with inner set to true must use the inner endpoint or domain.
		assertTrue(new OSSFactory(config()).build(type, true).getFullPath(key).startsWith(innerUrl + key));
		service.deleteFile(key);
		// The local service gives length 0 for a missing file instead of throwing, so its delete
		// is checked on disk; the cloud types must fail the length lookup.
		if (type == 5) {
			assertFalse(Files.exists(dir.resolve("files").resolve(key)));
		} else {
			assertThrows(RuntimeException.class, () -> service.getFileLength(key));
		}
	}
}
