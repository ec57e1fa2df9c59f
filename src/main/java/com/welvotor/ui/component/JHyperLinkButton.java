/*
 * Button drawn as a hyperlink: link colour, hand cursor, no border or fill, and an underline
 * painted under the text. Clicking opens the stored url with Desktop, using the mail client for
 * mailto URIs and the browser for anything else. setUrl adds an http scheme when none is given,
 * and failures to launch are logged rather than thrown.
 */
package com.welvotor.ui.component;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.FontUIResource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JHyperLinkButton extends JButton {	
	private static final Log logger = LogFactory.getLog(JHyperlink.class);
	
	//************************ Class Static Fields ************************
	public static final Color LINK_COLOR = new Color(0, 102, 255);
	
	//************************ Instance Fields ************************	
	private boolean drawUnderline = true;
	private String url = null;  
  
	//************************ Construction ************************
	public JHyperLinkButton(String text) {
		this();
		setText(text);
	}
	
	public JHyperLinkButton() {
		setModel(new DefaultButtonModel());
		setForeground(LINK_COLOR);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		setFont(new FontUIResource("Arial", Font.PLAIN, 11));
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
		setBorder(new EmptyBorder(0, 0, 0, 0));
		setHorizontalAlignment(JButton.LEFT);
		
		// Each button gets its own handler, which reads the url at click time, so setUrl may be
		// called at any point.
		addActionListener(new URLButtonHandler(this));		
	}	
	
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		
		// A null foreground makes Swing use the parent's colour, so a disabled link loses its link
		// colour; paint also drops the underline then.
		if(b)
			setForeground(LINK_COLOR);
		else
			setForeground(null);
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		
		if(isEnabled() && drawUnderline) {
			Color underline = getForeground();
			// The underline width is the text width in the current font, not the button width.
			final Rectangle2D textBounds = getFontMetrics(getFont()).getStringBounds(getText(), g);
			final Insets insets = getInsets();
			int y;
			if(getVerticalAlignment() == JLabel.TOP)	{
				y = (new Double(textBounds.getHeight()).intValue());
			} else if(getVerticalAlignment() == JLabel.BOTTOM) {
				y = getHeight() - 1;
			} else {
				// Centred text: for a height of 20 and a text height of 14 the line is drawn at y
				// 10 + 7 = 17.
				y = getHeight() / 2 + (int)(textBounds.getHeight() / 2);
			}
			
			final int w = (int)textBounds.getWidth();
			
			int x;
			// With an icon, x is the icon width plus the gap, without adding the left inset.
			if(getIcon() == null)
				x = insets.left;
			else
				x = getIcon().getIconWidth() + getIconTextGap();
			
			g.setColor(underline);
			g.drawLine(x, y, x + w, y);
		}		
	}
	
	 
	/** Returns the url property */
	public String getUrl() {
		return url;
	}
	/** Sets the url property - Null URL disables the link */
	public void setUrl(String url) {
		if(url != null) {
			// Default to http when no scheme is given
			try{
				URI uri = new URI(url);
				String scheme = uri.getScheme();
				if(scheme == null) {
					url = "http://" + url;
				}		
			} catch(URISyntaxException e) {
				// Unparseable values are logged and still stored unchanged, so clicking later
				// fails again and is logged by the handler.
				logger.error("Invalid uri: " + url, e);
			}
		}		
		this.url = url;	    		    
	}	
	
	private static class URLButtonHandler implements ActionListener	{
		private final JHyperLinkButton link;
		
		public URLButtonHandler(JHyperLinkButton link) {
			this.link = link;
		}
		
		public void actionPerformed(ActionEvent e) {
			String url = link.getUrl();
			try {		
				// A null or empty url makes the click do nothing.
				if(url != null && url.length() > 0) {
					final URI uri = new URI(url);
					if("mailto".equalsIgnoreCase(uri.getScheme()))
						Desktop.getDesktop().mail(uri);
					else
						Desktop.getDesktop().browse(uri);
				}
			}
			catch(Exception ex) {
				// Any failure, whether bad syntax, no desktop support or launch errors, is logged
				// and not passed to the caller.
				logger.error("Error launching url: " + url, ex);
			}
		}
	}	
}
