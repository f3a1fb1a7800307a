/*
 * Spring Boot auto-configuration that binds StorageConfig from properties and registers an
 * OSSFactory bean built from it. It stays active unless storage.enabled is set to false, and it
 * backs off if an OSSFactory bean already exists.
 */
package io.github.cytavan;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(StorageConfig.class)
@ConditionalOnClass(OSSFactory.class)
@ConditionalOnProperty(prefix = "storage", value = "enabled", matchIfMissing = true)
public class OSSFactoryAutoConfiguration {
	@Autowired
	private StorageConfig storageConfig;

	@Bean
	@ConditionalOnMissingBean(OSSFactory.class)
	public OSSFactory getOSSFactory() {
		// Fails bean creation at startup rather than handing out a factory whose build() would
		// throw later.
		if (null == storageConfig) {
			throw new RuntimeException("StorageConfig 未配置");
		}
		return new OSSFactory(storageConfig);
	}

}
