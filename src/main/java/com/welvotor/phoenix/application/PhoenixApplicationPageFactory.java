/*
 * Page factory that builds each page as a PhoenixApplicationPage instead of the default page type.
 * Each page is bound to the given window and descriptor, so every page in a window gets the
 * non-opaque control.
 */
package com.welvotor.phoenix.application;

import org.springframework.richclient.application.ApplicationPage;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.PageDescriptor;
import org.springframework.richclient.application.support.DefaultApplicationPageFactory;

/**
 * A page factory implementation that uses the {@link ApplicationPage} classes
 * provided with this package.
 * 
 */
public class PhoenixApplicationPageFactory extends DefaultApplicationPageFactory {
    public ApplicationPage createApplicationPage(ApplicationWindow window, PageDescriptor pageDescriptor) {
        PhoenixApplicationPage page = new PhoenixApplicationPage();
        page.setApplicationWindow(window);
        page.setDescriptor(pageDescriptor);
        return page;
    }
}
