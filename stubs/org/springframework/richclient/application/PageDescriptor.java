// Stand-in for Spring Rich Client: PageDescriptor, describes a page and the views it shows at first.
package org.springframework.richclient.application;

public interface PageDescriptor {

	String getId();

	void buildInitialLayout(ApplicationPage page);
}
