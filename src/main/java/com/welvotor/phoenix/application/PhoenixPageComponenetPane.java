/*
 * Wraps one page component in a Swing pane for the rich-client page. createControl configures a
 * view's descriptor, fills a private panel with a gradient title header and the component's
 * control, and returns that panel inside a borderless scroll pane with a 770 by 620 preferred
 * size. propertyChange repeats the descriptor configuration and the panel refill, so the title,
 * icon and borders follow the component. The inner panel and its header are created once per pane
 * and reused by every refill.
 */
package com.welvotor.phoenix.application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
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

public class PhoenixPageComponenetPane extends AbstractControlFactory implements
		PageComponentPane {
	
	/**
	 * This pane's own frame; each createControl or propertyChange call empties it and refills it
	 * with this pane's component.
	 */
	private InternalFrame frame = new InternalFrame();
	private PageComponent component;
	
	public PhoenixPageComponenetPane(PageComponent component) {
		this.component = component;
	}
	
	public PageComponent getPageComponent() {
		return component;
	}

	@Override
	protected JComponent createControl() {
		// Only views carry a descriptor; it is configured under its own id before updateInfo reads
		// the title and icon.
		if(component instanceof AbstractView) {
			PageComponentDescriptor d = ((AbstractView) component).getDescriptor();
			getObjectConfigurer().configure(d, d.getId());
		}
			
		frame.updateInfo(component);
		frame.setPreferredSize(new Dimension(770, 620));
		JScrollPane scroll = getComponentFactory().createScrollPane(frame);
		scroll.setBorder(new EmptyBorder(0, 0, 0, 0));
		return scroll;
	}
	
	/**
	 * Returns null, so this pane supplies no view toolbar.
	 */
	protected JToolBar createViewToolBar() {
		return null;
	}

	/**
	 * Handles any property change the same way createControl does, but refills the existing panel
	 * instead of building a new scroll pane.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if(component instanceof AbstractView) {
			PageComponentDescriptor d = ((AbstractView) component).getDescriptor();
			getObjectConfigurer().configure(d, d.getId());
		}
		frame.updateInfo(component);
	}
	
	private static class InternalFrame extends JPanel {
		
		private HeaderPanel header = new HeaderPanel();
		
		Border emptyBorder = BorderFactory.createEmptyBorder(2, 1, 2, 2);
		
		Border blackBorder = BorderFactory.createLineBorder(Color.BLACK);
		Border greyBorder = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
		
		public InternalFrame() {
			setLayout(new BorderLayout());
			setBorder(emptyBorder);
			setOpaque(false);
		}

		/**
		 * removeAll first drops whatever control the previous call added, so only the current
		 * control stays in the panel.
		 */
		public void updateInfo(PageComponent component) {
			removeAll();
			
			String displayName = component.getDisplayName();			
			header.setTitle(displayName);	
			header.setIcon(component.getIcon());
			
			// A null or empty display name hides the header and leaves only the control.
			if(displayName == null || displayName.length() == 0)
				header.setVisible(false);
			else
				header.setVisible(true);
			add(header, BorderLayout.NORTH);
			add(component.getControl(), BorderLayout.CENTER);		
			
			// The view whose id is initialView, compared ignoring case, gets a black outer line
			// around the whole panel and no border on its control. Every other view gets only the
			// spacing border on the panel and a light grey line on its control.
			if("initialView".equalsIgnoreCase(component.getId())) {
				setBorder(new CompoundBorder(emptyBorder, blackBorder));
				component.getControl().setBorder(null);
			} else {
				setBorder(emptyBorder);
				component.getControl().setBorder(greyBorder);
			}			
		}
	}
	
	private static class HeaderPanel extends JPanel {

		private JLabel title;
		private JLabel icon;

		public HeaderPanel() {
			setLayout(new BorderLayout());
			setOpaque(false);

			title = new JLabel();
			title.setForeground(new Color(255, 255, 255));
			title.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			title.setFont(new Font("Arial", Font.BOLD, 14));
			add(title, BorderLayout.WEST);

			icon = new JLabel();
			icon.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			add(icon, BorderLayout.EAST);
		}

		public void setTitle(String title) {
			this.title.setText(title);
		}

		public void setIcon(Icon icon) {
			this.icon.setIcon(icon);
		}

		/**
		 * Fills the whole header with a vertical gradient that runs from the lighter blue at the
		 * top to the darker blue at the bottom, then paints the title and icon labels over it.
		 */
		public void paint(Graphics graphics) {
			Graphics2D g2d = (Graphics2D) graphics;

			GradientPaint gp = new GradientPaint(0, 0,
					new Color(89, 135, 214), 0, getHeight(), 
					new Color(3, 56, 148));

			g2d.setPaint(gp);
			Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
			g2d.fill(rect);

			super.paint(graphics);
		}
	}
}
