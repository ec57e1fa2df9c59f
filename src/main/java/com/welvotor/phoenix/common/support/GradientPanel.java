/*
 * Paints a vertical gradient behind the panel's contents, from a pale blue at the top edge to a
 * deeper blue at the bottom, then lets normal Swing painting draw over it.
 */
package com.welvotor.phoenix.common.support;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JPanel;

public class GradientPanel extends JPanel {
	
	private static final Color startGradient = new Color(241, 248, 253);
	private static final Color endGradient = new Color(153, 200, 241);
	
	public GradientPanel(LayoutManager mgr) {
		super(mgr);
		// Non-opaque, so Swing does not fill the background itself and the gradient painted in
		// paint() serves as the background.
		setOpaque(false);
	}
	
	public GradientPanel() {
		setOpaque(false);
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		
		Shape area = new Rectangle(0, 0, getWidth(), getHeight());
		Paint gradient = new GradientPaint(0, 0, startGradient, 0, getHeight(),
				endGradient);
		g2.setPaint(gradient);
		g2.fill(area);

		// Runs after the fill, so borders and children are drawn on top of the gradient.
		super.paint(g);
	}
	
}
