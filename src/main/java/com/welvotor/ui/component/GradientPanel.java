/*
 * Panel that fills its whole area with a vertical gradient, top colour to bottom colour. The
 * colours come from UIManager keys built from a prefix, with fixed defaults when a key is absent.
 */
package com.welvotor.ui.component;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * <p>
 * Description: A JPanel that paints itself with a gradient.
 * </p>
 */
public class GradientPanel extends JPanel {
	
	private static final Color	DEFAULT_START	= new Color(241, 248, 253);
	private static final Color DEFAULT_END 	= new Color(153, 200, 241); 
	
	private final String panelUIClass;

	/**
	 * Uses GradientPanel as the UIManager key prefix, so the colours come from
	 * GradientPanel.startColor and GradientPanel.endColor.
	 */
	public GradientPanel(LayoutManager mgr) {
		this(mgr, "GradientPanel");
	}
	
	public GradientPanel(LayoutManager mgr, String panelUIClass) {
		super(mgr);
		
		this.panelUIClass = panelUIClass;
		// The gradient is only painted while the panel is not opaque, so calling setOpaque(true)
		// later turns it off.
		setOpaque(false);
	}

	protected void paintComponent(Graphics g) {
		if(!isOpaque()) {
			Color startColor = UIManager.getDefaults().getColor(panelUIClass + ".startColor");
			Color endColor = UIManager.getDefaults().getColor(panelUIClass + ".endColor");
			
			if(startColor == null) {
				startColor = DEFAULT_START;
			}
			
			if(endColor == null) {
				endColor = DEFAULT_END;
			}
			
			Graphics2D g2d = (Graphics2D)g;
			Shape shape = new Rectangle(0, 0, getWidth(), getHeight());
			// Runs from y 0 to the panel height with a fixed x, so colour changes only vertically.
			Paint gradient = new GradientPaint(0, 0, startColor, 0, getHeight(), endColor);
			
			g2d.setPaint(gradient);
			g2d.fill(shape);
		}
	}
	
	
}
