/*
 * Draws a titled line border around a Swing component and, when the component has a HELP_PAGE
 * client property, paints a help icon at the border's top-right corner that opens help when
 * clicked. The border listens to mouse and motion events on the component itself. paintBorder
 * moves iconBounds to where the icon was drawn, and the mouse handlers hit-test against that
 * rectangle. Titles and help topics are message keys resolved through the application
 * MessageSource. A click first asks WWHelpUtility to show the topic and falls back to opening a
 * URL in the desktop browser.
 */
package com.welvotor.phoenix.common.ui;

import Utils.GUIUtils.WWHelpUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.image.ImageSource;

public class HelpBorder extends TitledBorder implements MouseListener, MouseMotionListener {
	public static Color BORDER_LINE_COLOUR = new Color(49, 95, 183);
	public static Color BORDER_TITLE_COLOUR = new Color(0, 70, 213);
	/**
	 * File.toURI yields the single-slash form file:/, which getWWHelpUtility rewrites to this
	 * prefix.
	 */
	private static final String FILE_URL_START = "file:///";

	/**
	 * Serves both as the help directory name under user.dir and as the context passed to the help
	 * system.
	 */
	private static final String HELP_CONTEXT = "Help";
	private static final Log LOG = LogFactory.getLog(HelpBorder.class);
	private static final String SPACING = "     ";
	private JComponent component;

	private ImageIcon helpImage;

	/**
	 * Hit area of the help icon in component coordinates. It is sized once from the icon and
	 * repositioned on every paintBorder, so until the first paint it sits at the origin.
	 */
	private Rectangle iconBounds;
	private boolean requiresSpacing;

	private final ImageSource imageSource;

	private final MessageSource messageSource;

	/**
	 * Wraps the component's current border, then replaces it with a one-pixel line. The services
	 * and requiresSpacing must be set before the final setTitle call, because setTitle reads
	 * requiresSpacing and calls getMessage, which uses messageSource.
	 */
	public HelpBorder(final JComponent component, final String title, final boolean requiresSpacing) {
		super(component.getBorder());
		setBorder(new LineBorder(BORDER_LINE_COLOUR, 1));
		setTitleColor(BORDER_TITLE_COLOUR);
		this.component = component;
		messageSource = (MessageSource) ApplicationServicesLocator.services().getService(MessageSource.class);
		imageSource = (ImageSource) ApplicationServicesLocator.services().getService(ImageSource.class);
		helpImage = new ImageIcon(imageSource.getImage("helpCommand.icon"));
		iconBounds = new Rectangle(helpImage.getIconWidth(), helpImage.getIconHeight());

		// Event points therefore arrive in component coordinates, the same space paintBorder uses
		// for iconBounds.
		component.addMouseListener(this);
		component.addMouseMotionListener(this);

		this.requiresSpacing = requiresSpacing;
		setTitle(title);
	}

	public HelpBorder(final JComponent component, final String title) {
		this(component, title, false);
	}

	@Override
	public void setTitle(String title) {
		// The title is a message key, and an unknown key falls back to the key text itself;
		// requiresSpacing adds a five-space prefix to the resolved text.
		if (requiresSpacing) {
			super.setTitle(SPACING + getMessage(title));
		} else {
			super.setTitle(getMessage(title));
		}

	}

	private static WWHelpUtility getWWHelpUtility(JComponent c) {

		// First look at the system properties for the path to the directory
		// containing the help pages during development.
		String developmentRootDir = System.getProperty("HelpRootDir");

		String propertyUserDir = System.getProperty("user.dir");

		File userDirFile = new File(propertyUserDir);
		File helpRootDir = userDirFile;
		if (developmentRootDir != null) {
			// Build the path to the help files:
			String[] devDirectory = developmentRootDir.split("\\\\");
			for (String nextDevDirectory : devDirectory) {
				if (nextDevDirectory.length() == 0) {
					continue;
				}
				if (nextDevDirectory.equals("..")) {
					helpRootDir = helpRootDir.getParentFile();
				} else {
					helpRootDir = new File(helpRootDir, nextDevDirectory);
				}
			}
		} else {
			// Otherwise use the Help directory under the user directory
			helpRootDir = new File(helpRootDir, HELP_CONTEXT);
		}

		String currLang = Locale.getDefault().getLanguage();

		// Append the language of the default locale
		helpRootDir = new File(helpRootDir, currLang);

		String paramBaseUrl = helpRootDir.toURI().toString();
		String trimmedParamBaseUrl = paramBaseUrl.trim();

		if (trimmedParamBaseUrl.isEmpty()) {
			System.out.println("Base URL is empty");
			return null;
		}

		// do some more checking and formatting if required
		if (trimmedParamBaseUrl.endsWith("/")) {
			trimmedParamBaseUrl = trimmedParamBaseUrl.substring(0, trimmedParamBaseUrl.length() - 1);
		}
		if (!trimmedParamBaseUrl.startsWith(FILE_URL_START)) {
			trimmedParamBaseUrl = trimmedParamBaseUrl.replaceFirst("file:/", FILE_URL_START);
		}

		System.out.println("trimmedParamBaseUrl=" + trimmedParamBaseUrl);
		return WWHelpUtility.getWWHelpUtility(trimmedParamBaseUrl);
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		// Help opens only when a help page is set and the click lands inside the icon's last
		// painted bounds.
		if (component.getClientProperty("HELP_PAGE") != null && iconBounds.contains(e.getPoint())) {
			showHelpPage(component);
		}
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
		if (component.getClientProperty("HELP_PAGE") != null && iconBounds.contains(e.getPoint())) {
			component.setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
	}

	@Override
	public void mouseExited(final MouseEvent e) {
		component.setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
		// Keeps the cursor in step with the icon: a hand over it, the default cursor elsewhere.
		if (component.getClientProperty("HELP_PAGE") != null && iconBounds.contains(e.getPoint())) {
			component.setCursor(new Cursor(Cursor.HAND_CURSOR));
		} else {
			component.setCursor(Cursor.getDefaultCursor());
		}
	}

	@Override
	public void mousePressed(final MouseEvent e) {
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
	}

	@Override
	public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width,
			final int height) {
		int calcX = x;
		int calcY = y;
		int calcW = width;
		int calcH = height;

		// With no title, the line is pulled in 2 pixels on each side and lowered to half the font
		// height, measured from zero rather than from y. For example, font height 14 gives calcY 7
		// and calcH height - 9.
		if (getTitle() == null || getTitle().length() == 0) {
			Font font = c.getFont();
			FontMetrics fm = c.getFontMetrics(font);
			calcX = x + 2;
			calcW = width - 4;
			calcY = fm.getHeight() / 2;
			calcH = height - calcY - 2;
		}
		super.paintBorder(c, g, calcX, calcY, calcW, calcH);

		if (component.getClientProperty("HELP_PAGE") != null) {
			// The stored position is what the mouse handlers hit-test, so the icon is only
			// clickable where it was last drawn.
			iconBounds.x = x + width - helpImage.getIconWidth();
			iconBounds.y = y;
			g.drawImage(helpImage.getImage(), iconBounds.x, iconBounds.y, c);
		}
	}

	/**
	 * Resolves the component's HELP_PAGE key to a topic and tries WWHelpUtility first. If that is
	 * unavailable or reports failure, it opens a URL in the default browser instead.
	 */
	public void showHelpPage(JComponent c) {
		if (LOG.isDebugEnabled())
			LOG.debug("showHelpPage() - start");

		WWHelpUtility wwHelp = getWWHelpUtility(c);
		boolean wwHelpDisplaySuccess = false;

		String trimmedTopicKey = (String) c.getClientProperty("HELP_PAGE");
		// Because getMessage falls back to the key, an unregistered key becomes the topic text
		// itself.
		String trimmedTopic = getMessage(trimmedTopicKey);
		if (trimmedTopic != null) {
			trimmedTopic = trimmedTopic.trim();
		} else {
			trimmedTopic = "";
		}
		if (wwHelp != null) {
			if (LOG.isDebugEnabled())
				LOG.debug("showHelpPage(JComponent) -  trimmedContext=" + HELP_CONTEXT + " trimmedtopic="
						+ trimmedTopic);

			if (!wwHelp.displayHelpPage(HELP_CONTEXT, trimmedTopic)) {
				if (LOG.isDebugEnabled())
					LOG.debug("showHelpPage(JComponent) - Error from wwHelp.displayHelpPage");
			} else {
				wwHelpDisplaySuccess = true;
			}
		} else {
			if (LOG.isDebugEnabled())
				LOG.debug("showHelpPage(JComponent) - getWWHelpUtility returned NULL");
		}

		if (!wwHelpDisplaySuccess) {
			String baseURL = WWHelpUtility.getParamBaseURL();

			String helpURIStr;

			// An empty topic opens index.html. Otherwise the topic goes into a wwhelp.htm query;
			// for example, topic Setup Page gives ?context=Help&topic=Setup+Page.
			if (trimmedTopic.isEmpty()) {
				helpURIStr = baseURL + "/" + "index.html";
			} else {
				helpURIStr = baseURL + "/" + "wwhelp/wwhimpl/js/html/wwhelp.htm";

				try {
					String queryString = "context=" + URLEncoder.encode(HELP_CONTEXT, "UTF-8") + "&topic="
							+ URLEncoder.encode(trimmedTopic, "UTF-8");
					helpURIStr += "?" + queryString;
				} catch (UnsupportedEncodingException ue) {
					LOG.error("showHelpPage(JComponent)", ue);
					// If encoding fails, the topic is dropped and index.html is opened.
					helpURIStr = baseURL + "/" + "index.html";
				}
			}
			if (LOG.isDebugEnabled())
				LOG.debug("showHelpPage(JComponent) - Before browsing: " + helpURIStr);
			// Browse failures are only logged.
			try {
				Desktop.getDesktop().browse(new URI(helpURIStr));
			} catch (IOException ex) {
				LOG.error("showHelpPage(JComponent)", ex);
			} catch (URISyntaxException us) {
				LOG.error("showHelpPage(JComponent)", us);
			}
		}

		if (LOG.isDebugEnabled())
			LOG.debug("showHelpPage() - end");

	}

	/**
	 * Gets a message using the application MessageSource
	 * 
	 * @param messageCode
	 *            the key for the message. The first key in the array is used to
	 *            load the message. Any additional values are passed as the
	 *            message arguments
	 * @return the message.
	 */
	protected String getMessage(final String... messageCode) {
		if (messageCode.length == 0) {
			return messageSource.getMessage(messageCode[0], null, messageCode[0], Locale.getDefault());
		}
		// The first entry is the key and the rest become message arguments. The key also serves as
		// default text, so ("a.b", "x") looks up a.b with argument x and yields "a.b" when it is
		// undefined.
		String[] args = new String[messageCode.length - 1];
		System.arraycopy(messageCode, 1, args, 0, args.length);
		return messageSource.getMessage(messageCode[0], args, messageCode[0], Locale.getDefault());
	}
}
