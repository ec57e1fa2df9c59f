// Stand-in for Spring Rich Client: DefaultViewDescriptor, a view descriptor bean: its bean name is the view's id,
// "viewClass" the view's class, "viewProperties" the properties set on each new view; "displayName", "caption"
// and "icon" come from the messages "<id>.displayName", "<id>.caption", "<id>.icon" (through the object configurer).
package org.springframework.richclient.application.support;

import java.util.Map;

import javax.swing.Icon;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.richclient.application.ApplicationPage;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.application.ViewDescriptor;

public class DefaultViewDescriptor implements ViewDescriptor, BeanNameAware {

	private String id;

	private Class<?> viewClass;

	private Map<String, Object> viewProperties;

	private String displayName;

	private String caption;

	private Icon icon;

	public DefaultViewDescriptor() {
	}

	public DefaultViewDescriptor(String id, Class<?> viewClass) {
		this.id = id;
		this.viewClass = viewClass;
	}

	public void setBeanName(String name) {
		if (id == null) {
			id = name;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setViewClass(Class<?> viewClass) {
		this.viewClass = viewClass;
	}

	public void setViewProperties(Map<String, Object> viewProperties) {
		this.viewProperties = viewProperties;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	/** A new view of the view class, with the view properties set and this descriptor. */
	public PageComponent createPageComponent() {
		Object view = BeanUtils.instantiateClass(viewClass);
		if (viewProperties != null) {
			BeanWrapper wrapper = new BeanWrapperImpl(view);
			wrapper.setPropertyValues(viewProperties);
		}
		if (view instanceof AbstractView) {
			((AbstractView) view).setDescriptor(this);
		}
		return (PageComponent) view;
	}

	/** A view is a page of its own: the page shows this view. */
	public void buildInitialLayout(ApplicationPage page) {
		page.showView(this);
	}
}
