/*
 * Spring Boot command-line demo. For each non-option argument it checks the name and uploads the
 * file's bytes under a generated key. It prints the key, length and URL, downloads the file to
 * target/download/<key> and then deletes it. Any exception ends the run.
 */
package io.github.cytavan.example;

import io.github.cytavan.OSSFactory;
import io.github.cytavan.StorageService;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例：上传命令行中的每个文件，打印key、长度、地址，下载后删除
 */
@SpringBootApplication
public class StorageExample implements ApplicationRunner {
	@Autowired
	private OSSFactory ossFactory;

	public static void main(String[] args) {
		SpringApplication.run(StorageExample.class, args);
	}

	@Override
	public void run(ApplicationArguments args) throws Exception {
		StorageService storageService = ossFactory.build();
		for (String name : args.getNonOptionArgs()) {
			// Only the name's suffix is checked, so a name without a dot is refused before the
			// file is read.
			storageService.validateFile(name);
			// The suffix passed keeps its dot; for example, notes.md gives .md.
			String key = storageService.uploadSuffix(FileUtils.readFileToByteArray(new File(name)), "." + FilenameUtils.getExtension(name));
			System.out.println("key: " + key);
			System.out.println("length: " + storageService.getFileLength(key));
			System.out.println("url: " + storageService.getFullPath(key));
			storageService.downloadFile(key, "target/download/" + key);
			System.out.println("downloaded: target/download/" + key);
			storageService.deleteFile(key);
			System.out.println("deleted: " + key);
		}
	}
}
