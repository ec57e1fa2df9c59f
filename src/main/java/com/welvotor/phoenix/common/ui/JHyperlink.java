/*
 * A JLabel that acts as a hyperlink. Clicking an enabled label fires ActionEvents to its own
 * listener list, opens the mail client, or opens the browser, depending on the current LinkType.
 * The type is not fixed by the constructor: addActionListener and setActionCommand switch it to
 * ACTION, while setUrl switches it to WEB or MAIL, so whichever of these was called last decides
 * what a click does. paint draws an underline under the text while drawUnderline is set.
 */
package com.welvotor.phoenix.common.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JHyperlink extends JLabel implements MouseListener {
	private final static Log logger = LogFactory.getLog(JHyperlink.class);

	public static final Color LINK_COLOR = new Color(0, 102, 255);

	private static enum LinkType {
		ACTION, MAIL, WEB
	}

	/**
	 * Returns everything after the first colon, so mailto:help gives help. Anything not starting
	 * with the lowercase mailto: prefix throws IllegalArgumentException.
	 */
	public static String getMailAddress(final String url) {
		if (!isMailtoLink(url)) {
			throw new IllegalArgumentException("url isn't a mailto link.");
		}
		return url.substring(url.indexOf(":") + 1, url.length());
	}

	public static boolean isMailtoLink(final String url) {
		return url.startsWith("mailto:");
	}

	private String actionCommand;
	boolean drawUnderline = true;
	private Vector<ActionListener> listeners = new Vector<ActionListener>();

	private LinkType type;
	private String url;

	public JHyperlink() {
		// Delegates to the String, String constructor, so the link starts as a WEB link with an
		// empty url.
		this("", "");
	}

	public JHyperlink(final Icon i, final ActionListener l) {
		super(i);
		if (l == null)
			throw new NullPointerException();
		type = LinkType.ACTION;
		setForeground(LINK_COLOR);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		addMouseListener(this);
		addActionListener(l);
		// Leaves the type ACTION, with an empty command.
		setActionCommand("");
	}

	public JHyperlink(final Icon ico, final String url) {
		super(ico);
		if (url == null)
			throw new NullPointerException();
		type = LinkType.WEB;
		setForeground(LINK_COLOR);
		this.url = url;
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		addMouseListener(this);
	}

	public JHyperlink(final String text, final ActionListener l) {
		super(text);
		if (l == null)
			throw new NullPointerException();
		type = LinkType.ACTION;
		setForeground(LINK_COLOR);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		addMouseListener(this);
		addActionListener(l);
		// The label text becomes the command carried by fired events.
		setActionCommand(text);
	}

	public JHyperlink(final String text, final String url) {
		super(text);
		if (url == null)
			throw new NullPointerException();
		type = LinkType.WEB;
		setForeground(LINK_COLOR);
		this.url = url;
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		addMouseListener(this);
	}

	public JHyperlink(final String text, final URL url) {
		super(text);
		if (url == null)
			throw new NullPointerException();
		type = LinkType.WEB;
		setForeground(LINK_COLOR);
		this.url = url.toString();
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		addMouseListener(this);
	}

	/**
	 * Adding a listener makes this an ACTION link even if a url was set earlier.
	 */
	public void addActionListener(final ActionListener al) {
		type = LinkType.ACTION;
		listeners.add(al);
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public boolean getDrawUnderline() {
		return drawUnderline;
	}

	public String getHyperlinkText() {
		// Returns the text wrapped in HTML that shows it blue and underlined; the label itself is
		// not changed.
		return "<html><font color=\"BLUE\"><u>" + getText() + "</u></font></html>";
	}

	/**
	 * Returns the live Vector, so changes made through it alter which listeners
	 * fireActionPerformed calls.
	 */
	public Vector<ActionListener> getListeners() {
		return listeners;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		// Popup-trigger clicks are ignored. IO and URI errors are logged, not rethrown.
		if (isEnabled() && !e.isPopupTrigger()) {
			try {
				switch (type) {
				case ACTION:
					ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand());
					fireActionPerformed(ae);
					break;

				case MAIL:
					Desktop.getDesktop().mail(new URI(url));
					break;

				case WEB:
					Desktop.getDesktop().browse(new URI(url));
					break;
				}
			} catch (IOException exception) {
				logger.error("mouseClicked(MouseEvent)", exception);
			} catch (URISyntaxException exception) {
				logger.error("mouseClicked(MouseEvent)", exception);
			}

		}
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
	}

	@Override
	public void mouseExited(final MouseEvent e) {
	}

	@Override
	public void mousePressed(final MouseEvent e) {
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
	}

	@Override
	public void paint(final Graphics g) {
		super.paint(g);

		if (isEnabled() && drawUnderline) {
			Color underline = getForeground();

			Rectangle2D textBounds = getFontMetrics(getFont()).getStringBounds(getText(), g);

			int y;

			// The vertical position is the text height for top alignment, the last row for bottom
			// alignment, and otherwise the middle plus half the text height.
			if (getVerticalAlignment() == SwingConstants.TOP) {
				y = new Double(textBounds.getHeight()).intValue();
			} else if (getVerticalAlignment() == SwingConstants.BOTTOM) {
				y = getHeight() - 1;
			} else {
				// center
				y = getHeight() / 2 + (int) (textBounds.getHeight() / 2);
			}

			int w = (int) textBounds.getWidth();

			int x = (getIcon() == null ? 0 : getIcon().getIconWidth() + getIconTextGap());

			g.setColor(underline);
			// The line runs from x 0 to the icon width plus gap plus text width.
			g.drawLine(0, y, x + w, y);
		}

	}

	public void removeActionListener(final ActionListener al) {
		listeners.remove(al);
	}

	public void setActionCommand(final String actionCommand) {
		this.actionCommand = actionCommand;
		type = LinkType.ACTION;
	}

	public void setDrawUnderline(final boolean val) {
		drawUnderline = val;
	}

	public void setListeners(final Vector<ActionListener> listeners) {
		// The given Vector is used directly.
		this.listeners = listeners;
	}

	public void setUrl(final String url) {
		String newUrl = url;
		if (url.startsWith("http:") || url.startsWith("https:")) {
			type = LinkType.WEB;
		} else if (url.startsWith("mailto:")) {
			type = LinkType.MAIL;
		} else {
			type = LinkType.WEB;
			newUrl = "http://" + url;
		}
		this.url = newUrl;
	}

	protected void fireActionPerformed(final ActionEvent e) {
		// Calls listeners in the order they were added, on the calling thread.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.elementAt(i).actionPerformed(e);
		}
	}

}
