// Stand-in for Spring Rich Client: PageComponentDescriptor, describes a page component (id, name, icon) and
// makes it.
package org.springframework.richclient.application;

import javax.swing.Icon;

public interface PageComponentDescriptor {

	String getId();

	String getDisplayName();

	String getCaption();

	Icon getIcon();

	PageComponent createPageComponent();
}
