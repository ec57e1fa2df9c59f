/*
 * Panel that paints a vertical gradient, from a light colour at the top to a darker blue at the
 * bottom, behind its children, for use as a GridBagLayout content pane.
 */
package ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class GradientRectPanel extends JPanel {
	private static final Color startGradient = new Color(0xF1F8FD);
	private static final Color endGradient = new Color(0x99C8F1);
	
	public GradientRectPanel() {
		super(new GridBagLayout());
		// Not opaque, so Swing does not paint a plain background over the gradient.
		super.setOpaque(false);
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Rectangle check = new Rectangle(0, 0, this.getWidth(), this.getHeight());
		g2d.setPaint(new GradientPaint(0, 0, startGradient, 0, getHeight(),
				endGradient, false));
		g2d.fill(check);
		// Called after the fill so that the children are drawn on top of the gradient.
		super.paint(g);
	}
}
