// Stand-in for Spring Rich Client: ApplicationObjectConfigurer, gives an object its texts and icon from the
// application's messages under its bean name.
package org.springframework.richclient.application.config;

public interface ApplicationObjectConfigurer {

	Object configure(Object object, String beanName);
}
