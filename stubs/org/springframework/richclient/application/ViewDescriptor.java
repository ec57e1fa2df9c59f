// Stand-in for Spring Rich Client: ViewDescriptor, describes a view; a view is also a page of its own.
package org.springframework.richclient.application;

public interface ViewDescriptor extends PageComponentDescriptor, PageDescriptor {
}
