/*
 * Uses Spring Boot's ApplicationContextRunner to check that auto-configuration binds storage.*
 * properties into the OSSFactory bean. It also checks that the bean is left out when
 * storage.enabled is false, or when the application registers its own factory.
 */
package io.github.cytavan;

import static org.junit.jupiter.api.Assertions.*;
import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class OSSFactoryAutoConfigurationTest {
	private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(Application.class);

	@EnableAutoConfiguration
	static class Application {
	}

	@Test
	void bindsStoragePropertiesIntoTheFactory() {
		// The comma list in allow-files binds to a List, keeping its order.
		runner.withPropertyValues("storage.type=5", "storage.allow-files=.txt,.md")
				.run(context -> {
					StorageConfig config = context.getBean(OSSFactory.class).getConfig();
					assertEquals(5, config.getType());
					assertEquals(List.of(".txt", ".md"), config.getAllowFiles());
				});
	}

	@Test
	void disabledOrReplacedByTheApplication() {
		runner.withPropertyValues("storage.enabled=false").run(context -> assertThat(context).doesNotHaveBean(OSSFactory.class));
		OSSFactory own = new OSSFactory();
		// The application's own factory is kept as is and is not replaced by an auto-configured
		// one.
		runner.withBean(OSSFactory.class, () -> own).run(context -> assertSame(own, context.getBean(OSSFactory.class)));
	}
}
