// Stand-in for Spring Rich Client: ShowViewCommand, shows its view in the page of its window. Declared as a bean
// with property "viewDescriptor"; its id is the view's id unless set.
package org.springframework.richclient.command.support;

import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.ViewDescriptor;

public class ShowViewCommand extends ApplicationWindowAwareCommand {

	private ViewDescriptor viewDescriptor;

	public ShowViewCommand() {
	}

	public ShowViewCommand(ViewDescriptor viewDescriptor, ApplicationWindow window) {
		setViewDescriptor(viewDescriptor);
		setApplicationWindow(window);
	}

	public void setViewDescriptor(ViewDescriptor viewDescriptor) {
		this.viewDescriptor = viewDescriptor;
		if (getId() == null) {
			setId(viewDescriptor.getId());
		}
	}

	public ViewDescriptor getViewDescriptor() {
		return viewDescriptor;
	}

	protected void doExecuteCommand() {
		getApplicationWindow().getPage().showView(viewDescriptor);
	}
}
