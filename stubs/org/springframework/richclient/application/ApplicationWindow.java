// Stand-in for Spring Rich Client: ApplicationWindow, a frame with menu bar, tool bar, status bar and one page.
package org.springframework.richclient.application;

import javax.swing.JFrame;

import org.springframework.richclient.application.statusbar.StatusBar;
import org.springframework.richclient.command.CommandGroup;
import org.springframework.richclient.command.CommandManager;

public interface ApplicationWindow {

	int getNumber();

	JFrame getControl();

	ApplicationPage getPage();

	CommandManager getCommandManager();

	CommandGroup getMenuBar();

	CommandGroup getToolBar();

	StatusBar getStatusBar();

	void showPage(String pageDescriptorId);

	void showPage(PageDescriptor pageDescriptor);

	void showPage(ApplicationPage page);

	void addPageListener(PageListener listener);

	void removePageListener(PageListener listener);

	void setWindowManager(WindowManager windowManager);

	boolean close();
}
