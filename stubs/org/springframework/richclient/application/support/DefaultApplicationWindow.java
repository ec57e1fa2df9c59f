// Stand-in for Spring Rich Client: DefaultApplicationWindow, the application's frame: menu bar and tool bar from
// the window's command groups, the page in the middle, the status bar at the bottom; the lifecycle advisor's
// hooks run as it is made, opened and closed.
package org.springframework.richclient.application.support;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationPage;
import org.springframework.richclient.application.ApplicationPageFactory;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.PageDescriptor;
import org.springframework.richclient.application.PageListener;
import org.springframework.richclient.application.WindowManager;
import org.springframework.richclient.application.config.ApplicationWindowConfigurer;
import org.springframework.richclient.application.config.DefaultApplicationLifecycleAdvisor;
import org.springframework.richclient.application.statusbar.StatusBar;
import org.springframework.richclient.command.CommandGroup;
import org.springframework.richclient.command.CommandManager;

public class DefaultApplicationWindow implements ApplicationWindow {

	private static int windowCount;

	private final int number;

	private final List<PageListener> pageListeners = new ArrayList<PageListener>();

	private WindowManager windowManager;

	private JFrame control;

	private JPanel windowContentPane;

	private CommandManager commandManager;

	private CommandGroup menuBarCommandGroup;

	private CommandGroup toolBarCommandGroup;

	private StatusBar statusBar;

	private ApplicationPage page;

	public DefaultApplicationWindow() {
		synchronized (DefaultApplicationWindow.class) {
			number = ++windowCount;
		}
	}

	public int getNumber() {
		return number;
	}

	public void setWindowManager(WindowManager windowManager) {
		this.windowManager = windowManager;
	}

	protected DefaultApplicationLifecycleAdvisor getAdvisor() {
		return Application.instance().getLifecycleAdvisor();
	}

	public JFrame getControl() {
		return control;
	}

	public ApplicationPage getPage() {
		return page;
	}

	public CommandManager getCommandManager() {
		return commandManager;
	}

	public CommandGroup getMenuBar() {
		return menuBarCommandGroup;
	}

	public CommandGroup getToolBar() {
		return toolBarCommandGroup;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public void showPage(String pageDescriptorId) {
		showPage((PageDescriptor) Application.instance().getApplicationContext().getBean(pageDescriptorId));
	}

	public void showPage(PageDescriptor pageDescriptor) {
		ApplicationPageFactory factory = ApplicationServicesLocator.services().getService(ApplicationPageFactory.class);
		showPage(factory.createApplicationPage(this, pageDescriptor));
	}

	/** Shows the page in the window, making and opening the window first if it is not yet. */
	public void showPage(ApplicationPage page) {
		boolean opening = control == null;
		if (opening) {
			createWindowControl();
		}
		ApplicationPage old = this.page;
		this.page = page;
		windowContentPane.removeAll();
		windowContentPane.add(page.getControl(), BorderLayout.CENTER);
		windowContentPane.revalidate();
		windowContentPane.repaint();
		if (old != null) {
			for (PageListener listener : new ArrayList<PageListener>(pageListeners)) {
				listener.pageClosed(old);
			}
		}
		for (PageListener listener : new ArrayList<PageListener>(pageListeners)) {
			listener.pageOpened(page);
		}
		if (opening) {
			control.setVisible(true);
			getAdvisor().onWindowOpened(this);
		}
	}

	private void createWindowControl() {
		DefaultApplicationLifecycleAdvisor advisor = getAdvisor();
		commandManager = advisor.createWindowCommandManager(this);
		menuBarCommandGroup = advisor.getMenuBarCommandGroup();
		toolBarCommandGroup = advisor.getToolBarCommandGroup();
		advisor.onCommandsCreated(this);
		ApplicationWindowConfigurer configurer = new ApplicationWindowConfigurer(this);
		advisor.onPreWindowOpen(configurer);
		statusBar = advisor.getStatusBar();
		control = new JFrame();
		control.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		control.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (close() && windowManager != null && windowManager.size() == 0) {
					Application.instance().close(true, 0);
				}
			}

			public void windowActivated(WindowEvent e) {
				if (windowManager != null) {
					windowManager.setActiveWindow(DefaultApplicationWindow.this);
				}
			}
		});
		applyStandardLayout(control, configurer);
		control.pack();
		control.setSize(configurer.getInitialSize());
		control.setLocationRelativeTo(null);
		advisor.onWindowCreated(this);
	}

	/** Menu bar at the top, tool bar below it, the page in the middle, the status bar at the bottom. */
	protected void applyStandardLayout(JFrame windowControl, ApplicationWindowConfigurer configurer) {
		windowControl.setTitle(configurer.getTitle());
		windowControl.setJMenuBar(createMenuBarControl());
		windowControl.getContentPane().setLayout(new BorderLayout());
		windowControl.getContentPane().add(createToolBarControl(), BorderLayout.NORTH);
		windowControl.getContentPane().add(createWindowContentPane(), BorderLayout.CENTER);
		windowControl.getContentPane().add(createStatusBarControl(), BorderLayout.SOUTH);
	}

	protected JMenuBar createMenuBarControl() {
		return menuBarCommandGroup != null ? menuBarCommandGroup.createMenuBar() : new JMenuBar();
	}

	protected JComponent createToolBarControl() {
		return toolBarCommandGroup != null ? toolBarCommandGroup.createToolBar() : new JPanel();
	}

	/** The pane that holds the page. */
	protected JComponent createWindowContentPane() {
		windowContentPane = new JPanel(new BorderLayout());
		return windowContentPane;
	}

	protected JComponent createStatusBarControl() {
		return statusBar != null ? statusBar.getControl() : new JPanel();
	}

	public void addPageListener(PageListener listener) {
		pageListeners.add(listener);
	}

	public void removePageListener(PageListener listener) {
		pageListeners.remove(listener);
	}

	/** Closes the window unless the advisor or the page refuses. */
	public boolean close() {
		if (!getAdvisor().onPreWindowClose(this)) {
			return false;
		}
		if (page != null) {
			if (!page.close()) {
				return false;
			}
			for (PageListener listener : new ArrayList<PageListener>(pageListeners)) {
				listener.pageClosed(page);
			}
		}
		if (control != null) {
			control.dispose();
		}
		if (windowManager != null) {
			windowManager.remove(this);
		}
		return true;
	}
}
