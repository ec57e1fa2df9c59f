/*
 * Makes a JButton look like a text hyperlink: no fill, border or focus ring, link colour, hand
 * cursor, and an underline drawn in paint. Pressing it opens its url through the desktop. setUrl
 * normalises the url, and the nested handler reads it at click time, so the url can change after
 * construction.
 */
package com.welvotor.phoenix.common.ui;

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
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.FontUIResource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JHyperLinkButton extends JButton {
	private static final Log logger = LogFactory.getLog(JHyperlink.class);

	public static final Color LINK_COLOR = new Color(0, 102, 255);

	private boolean drawUnderline = true;
	private String url = null;

	public JHyperLinkButton(final String text) {
		// The no-arg constructor does all styling and handler setup before the text is set.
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
		setHorizontalAlignment(SwingConstants.LEFT);

		addActionListener(new URLButtonHandler(this));
	}

	@Override
	public void setEnabled(final boolean b) {
		super.setEnabled(b);
		// Disabled buttons lose the link colour, and paint draws no underline for them.
		if (b) {
			setForeground(LINK_COLOR);
		} else {
			setForeground(null);
		}
	}

	@Override
	public void paint(final Graphics g) {
		super.paint(g);

		if (isEnabled() && drawUnderline) {
			Color underline = getForeground();

			Rectangle2D textBounds = getFontMetrics(getFont()).getStringBounds(getText(), g);

			Insets insets = getInsets();

			int y;

			// The underline's height follows vertical alignment. When centred, a button height of
			// 20 and text height of 14 give y = 10 + 7 = 17.
			if (getVerticalAlignment() == SwingConstants.TOP) {
				y = new Double(textBounds.getHeight()).intValue();
			} else if (getVerticalAlignment() == SwingConstants.BOTTOM) {
				y = getHeight() - 1;
			} else {
				// center
				y = getHeight() / 2 + (int) (textBounds.getHeight() / 2);
			}

			int w = (int) textBounds.getWidth();

			// The underline starts at the left inset, or after the icon and its text gap when
			// there is an icon.
			int x = (getIcon() == null ? insets.left : getIcon().getIconWidth() + getIconTextGap());

			g.setColor(underline);
			g.drawLine(x, y, x + w, y);
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		if (url != null) {
			try {
				URI uri = new URI(url);
				String scheme = uri.getScheme();

				if (scheme == null) {
					url = "http://" + url;
				}
			} catch (URISyntaxException e) {
				logger.error("Invalid uri: " + url, e);
			}
		}
		this.url = url;
	}

	private static class URLButtonHandler implements ActionListener {
		private final JHyperLinkButton link;

		public URLButtonHandler(final JHyperLinkButton link) {
			this.link = link;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final String url = link.getUrl();
			try {
				// A null or empty url does nothing. A mailto scheme opens the mail client and
				// anything else opens the browser; any failure is only logged.
				if (url != null && url.length() > 0) {
					URI uri = new URI(url);
					if ("mailto".equalsIgnoreCase(uri.getScheme())) {
						Desktop.getDesktop().mail(uri);
					} else {
						Desktop.getDesktop().browse(uri);
					}
				}
			} catch (Exception ex) {
				logger.error("Error launching url: " + url, ex);
			}
		}
	}
}
