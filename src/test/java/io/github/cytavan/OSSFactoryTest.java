package io.github.cytavan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

class OSSFactoryTest {
	@TempDir
	Path dir;

	/** Every provider set up: the local disk in a temp folder, the clouds at names that stubs/hosts maps to the stand-in. */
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
		config.setQiniuDomainInner("https://files-inner.qbox.me");
		config.setQiniuPrefix("qiniu");
		config.setAliyunAccessKeyId("ak");
		config.setAliyunAccessKeySecret("sk");
		config.setAliyunEndPoint("https://oss-cn-hangzhou.aliyuncs.com");
		config.setAliyunEndPointInner("https://oss-cn-hangzhou-internal.aliyuncs.com");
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
		assertSame(factory.build(), factory.build(5, true));
		assertInstanceOf(QiniuCloudStorageService.class, factory.build(1));
		assertInstanceOf(AliyunCloudStorageService.class, factory.build(2));
		assertInstanceOf(QcloudCloudStorageService.class, factory.build(3));
		assertInstanceOf(HuaweicloudStorageService.class, factory.build(6));
		assertNull(factory.build(4));
		assertEquals("group1/a.txt", factory.getUrlByType(4, "group1/a.txt"));
		assertThrows(RuntimeException.class, () -> new OSSFactory().build());
	}

	@Test
	void validateFileAcceptsOnlyAllowedSuffixes() {
		StorageService service = new OSSFactory(config()).build();
		assertThrows(RuntimeException.class, () -> service.validateFile((MultipartFile) null));
		assertThrows(RuntimeException.class, () -> service.validateFile(new MockMultipartFile("f", "a.txt", null, new byte[0])));
		assertThrows(RuntimeException.class, () -> service.validateFile(new MockMultipartFile("f", "a.exe", null, new byte[1])));
		assertThrows(RuntimeException.class, () -> service.validateFile("txt"));
		service.validateFile(new MockMultipartFile("f", "a.b.TXT", null, new byte[1]));
		service.validateFile("a.txt");
	}

	@Test
	void getPathIsPrefixDateUuidSuffix() {
		StorageService service = new OSSFactory(config()).build();
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		assertTrue(service.getPath("bi/upload", ".wav").matches("bi/upload/" + today + "/[0-9a-f]{32}\\.wav"));
		assertTrue(service.getPath(null, ".wav").matches(today + "/[0-9a-f]{32}\\.wav"));
	}

	@Test
	void localRoundTrip() throws Exception {
		StorageService service = new OSSFactory(config()).build();
		byte[] data = "local".getBytes();
		assertEquals("a/b.txt", service.upload(data, "a/b.txt"));
		assertEquals("c.txt", service.upload(new ByteArrayInputStream(data), "c.txt"));
		String key = service.uploadSuffix(new ByteArrayInputStream(data), ".txt");
		assertTrue(Files.exists(dir.resolve("files").resolve(service.uploadSuffix(data, ".txt"))));
		assertEquals(5, service.getFileLength(key));
		assertEquals("http://host/files/" + key, service.getFullPath(key));
		service.downloadFile(key, dir.resolve("out/1.txt").toString());
		assertArrayEquals(data, Files.readAllBytes(dir.resolve("out/1.txt")));
		Files.write(Files.createDirectories(dir.resolve("other")).resolve("d.txt"), data);
		service.downloadFile("other", "d.txt", dir.resolve("out/2.txt").toString());
		assertArrayEquals(data, Files.readAllBytes(dir.resolve("out/2.txt")));
		service.deleteFile(key);
		assertFalse(Files.exists(dir.resolve("files").resolve(key)));
	}
}
