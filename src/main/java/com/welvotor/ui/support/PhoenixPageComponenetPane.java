/*
 * Wraps a page component for display. createControl places an optional title bar above the
 * component's own control at a fixed preferred size, then puts the result in a borderless scroll
 * pane. For views, the view descriptor is run through the object configurer both when the control
 * is built and on each property change, so configured values are reapplied to it.
 */
package com.welvotor.ui.support;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.application.PageComponentDescriptor;
import org.springframework.richclient.application.PageComponentPane;
import org.springframework.richclient.application.support.AbstractView;
import org.springframework.richclient.factory.AbstractControlFactory;
import org.springframework.richclient.factory.ComponentFactory;

public class PhoenixPageComponenetPane extends AbstractControlFactory implements PageComponentPane{

	/**
	 * Outer padding of 2 pixels top, 1 left, 2 bottom and 2 right. The line borders mark either
	 * the whole pane or only the inner control.
	 */
	private static final Border emptyBorder = BorderFactory.createEmptyBorder(2, 1, 2, 2);
	private static final Border blackBorder = BorderFactory.createLineBorder(Color.BLACK);
	private static final Border greyBorder = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
	
	/**
	 * Supplied at construction and never replaced; read for its name, icon, id and control.
	 */
	private PageComponent component;
	
	public PhoenixPageComponenetPane(PageComponent component){
		this.component = component;
	}
	
	public PageComponent getPageComponent() {
		return this.component;
	}

	@Override
	protected JComponent createControl() {
    	if(component instanceof AbstractView){
    		PageComponentDescriptor d = ((AbstractView)component).getDescriptor();
    		getObjectConfigurer().configure(d, d.getId());
    	}
		ComponentFactory componentFactory = getComponentFactory();
    	JPanel content = componentFactory.createPanel(new BorderLayout());
    	String displayName = this.component.getDisplayName();
    	// A component with a null or empty display name gets no header, only its control.
    	if(displayName != null && displayName.length() > 0){
    		JPanel header;
    		// The gradient header panel comes only from PhoenixComponentFactory; any other factory
    		// yields a plain panel behind the white title.
    		if(componentFactory instanceof PhoenixComponentFactory)
    			header = ((PhoenixComponentFactory)componentFactory).createHeaderPanel(new BorderLayout());
    		else
    			header = componentFactory.createPanel(new BorderLayout());
    		JLabel title = new JLabel(displayName);
    		title.setForeground(new Color(0xff, 0xff, 0xff));
    		title.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    		title.setFont(new Font("Arial", Font.BOLD, 14));
    		header.add(title, BorderLayout.WEST);
    		JLabel icon = new JLabel(this.component.getIcon());
    		icon.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    		header.add(icon, BorderLayout.EAST);
    		content.add(header, BorderLayout.NORTH);
    	}
    	content.add(this.component.getControl(), BorderLayout.CENTER);
    	
    	// A component whose id is initialView, ignoring case, gets a black line around the whole
    	// pane and no border on its control. Every other component gets a grey line around its
    	// control only.
    	if("initialView".equalsIgnoreCase(this.component.getId())){
    		content.setBorder(new CompoundBorder(emptyBorder, blackBorder));
    		this.component.getControl().setBorder(null);
    	}else{
    		content.setBorder(emptyBorder);
    		this.component.getControl().setBorder(greyBorder);
    	}
    	// A fixed preferred size of 770 by 620 pixels. When the viewport is smaller, the scroll
    	// pane scrolls instead of shrinking the content.
    	content.setPreferredSize(new Dimension(770, 620));
	    JScrollPane scroll = getComponentFactory().createScrollPane(content);
    	scroll.setBorder(new EmptyBorder(0, 0 , 0 , 0));
	    return scroll;
	}

	protected JToolBar createViewToolBar() {
		return null;
	}

	/**
	 * Repeats the descriptor configuration from createControl; components that are not views
	 * ignore the event.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
    	if(component instanceof AbstractView){
    		PageComponentDescriptor d = ((AbstractView)component).getDescriptor();
    		getObjectConfigurer().configure(d, d.getId());
    	}
	}
}
