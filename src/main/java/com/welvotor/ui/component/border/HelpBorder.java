/*
 * Draws a titled line border around a Swing component and, when the component has a HELP_PAGE
 * client property, paints a help icon at the border's top-right corner that opens a help page when
 * clicked. The constructor registers the border as a mouse listener on that same component, so
 * clicks and moves are tested against iconBounds, which paintBorder moves to the icon's last
 * painted position. Titles and help topics are passed through the MessageSource before use. A
 * click first tries WWHelpUtility for the help folder of the current locale's language, and falls
 * back to opening a URL in the desktop browser.
 */
package com.welvotor.ui.component.border;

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
	private static final Log LOG = LogFactory.getLog(HelpBorder.class);
	
	/**
	 * Public and mutable, but only the constructor reads these colours, so a change affects only
	 * borders built afterwards.
	 */
	public static Color BORDER_LINE_COLOUR = new Color(49, 95, 183);
	public static Color BORDER_TITLE_COLOUR = new Color(0, 70, 213);
	// Leading space in the title that leaves room for the help icon
	private static final String SPACING = "     ";

	private final MessageSource messageSource;
	private final ImageSource imageSource;

	/**
	 * Sized to the icon at construction with its corner at 0,0; paintBorder sets the real
	 * position, so a click before the first paint is tested against the top-left corner.
	 */
	private Rectangle iconBounds;
	private ImageIcon helpImage;
	/**
	 * The component the border was built for; the mouse handlers and paintBorder read its
	 * HELP_PAGE property and set its cursor, not those of the component passed to paintBorder.
	 */
	private JComponent component;
	
	/**
	 * When true, setTitle prefixes SPACING to every title.
	 */
	private boolean requiresSpacing;

	private static final String FILE_URL_START = "file:///";

	private static final String HELP_CONTEXT = "Help";

	public HelpBorder(JComponent c, String title) {
		this(c, title, false);
	}

	public HelpBorder(JComponent c, String title, boolean spaceIcon) {
		// The component's existing border is handed to the superclass and then replaced straight
		// away by the one-pixel line border.
		super(c.getBorder());
		setBorder(new LineBorder(BORDER_LINE_COLOUR, 1));
		setTitleColor(BORDER_TITLE_COLOUR);
		component = c;
		// Both services come from the rich-client service locator; the icon key must resolve,
		// because the icon's size is read on the next lines.
		messageSource = (MessageSource) ApplicationServicesLocator.services().getService(MessageSource.class);
		imageSource = (ImageSource) ApplicationServicesLocator.services().getService(ImageSource.class);
		helpImage = new ImageIcon(imageSource.getImage("helpCommand.icon"));
		iconBounds = new Rectangle(helpImage.getIconWidth(), helpImage.getIconHeight());
		// Listens on the component itself, so one border instance serves one component.
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
		this.requiresSpacing = spaceIcon;
		// Must come last, because setTitle reads requiresSpacing and messageSource, which are set
		// above.
		setTitle(title);
	}
	
	@Override
	public void setTitle(String title) {
		// The title is treated as a message key; getMessage falls back to the key, so a plain-text
		// title shows unchanged.
		if(requiresSpacing)
			super.setTitle(SPACING + getMessage(title));
		else	
			super.setTitle(getMessage(title));
	}

	/**
	 * Returns a WWHelp utility appropriate for the working directory.
	 * 
	 * @param c The component that wants to display the help
	 * @return The WWHelp utility or null if one cannot be found.
	 */
	private static WWHelpUtility getWWHelpUtility(JComponent c) {
		// What is the root directory for the help files?

		// Assume the current directory is the help root (for production)
		File helpRootDir;

		// When set, HelpRootDir is a relative path with backslash separators applied step by step
		// to user.dir; e.g. user.dir /work/app with HelpRootDir ..\docs\Help gives
		// /work/docs/Help.
		String developmentRootDir = System.getProperty("HelpRootDir");
		String propertyUserDir = System.getProperty("user.dir");
		File userDirFile = new File(propertyUserDir);
		helpRootDir = userDirFile;
		if (developmentRootDir != null) {
			String[] devDirectory = developmentRootDir.split("\\\\");
			for (String nextDevDirectory : devDirectory) {
				// Empty segments from leading, trailing or doubled backslashes are skipped.
				if (nextDevDirectory.length() == 0)
					continue;
				if (nextDevDirectory.equals(".."))
					helpRootDir = helpRootDir.getParentFile();
				else {
					helpRootDir = new File(helpRootDir, nextDevDirectory);
				}
			}
		} else {
			// Append the "Help" directory to the end of the current directory
			helpRootDir = new File(helpRootDir, "Help");
		}
		
		// find the appropriate help for the current language
		String currLang = Locale.getDefault().getLanguage();
		// One subfolder per language code, e.g. /work/docs/Help/en.
		helpRootDir = new File(helpRootDir, currLang);

		// Construct the URL of the help files
		String trimmedParamBaseUrl = helpRootDir.toURI().toString().trim();

		if (trimmedParamBaseUrl.isEmpty()) {
			System.out.println("Base URL is empty");
			return null;
		}
		if (trimmedParamBaseUrl.endsWith("/")) {
			trimmedParamBaseUrl = trimmedParamBaseUrl.substring(0, trimmedParamBaseUrl.length() - 1);
		}
		if (!trimmedParamBaseUrl.startsWith(FILE_URL_START)) {
			trimmedParamBaseUrl = trimmedParamBaseUrl.replaceFirst("file:/", FILE_URL_START);
		}

		System.out.println("trimmedParamBaseUrl=" + trimmedParamBaseUrl);

		// May be null; showHelpPage then falls back to the browser.
		return WWHelpUtility.getWWHelpUtility(trimmedParamBaseUrl);
	}

	/** {@inheritDoc} */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Acts only when a help page is set and the click lies inside the icon as it was last
		// painted.
		if(component.getClientProperty("HELP_PAGE") != null && iconBounds.contains(e.getPoint()))
			showHelpPage(component);
	}

	/** {@inheritDoc} */
	@Override
	public void mouseDragged(MouseEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public void mouseEntered(MouseEvent e) {
		if (component.getClientProperty("HELP_PAGE") != null && iconBounds.contains(e.getPoint())) {
			component.setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void mouseExited(MouseEvent e) {
		// Resets the cursor whether or not it was changed.
		component.setCursor(Cursor.getDefaultCursor());
	}

	/** {@inheritDoc} */
	@Override
	public void mouseMoved(MouseEvent e) {
		// Keeps the cursor in step as the pointer crosses the icon's edge.
		if(component.getClientProperty("HELP_PAGE") != null && iconBounds.contains(e.getPoint())) {
			component.setCursor(new Cursor(Cursor.HAND_CURSOR));
		} else {
			component.setCursor(Cursor.getDefaultCursor());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		int calcX, calcY;
		int calcW, clacH;
		calcX = x;
		calcY = y;
		calcW = width;
		clacH = height;
		// With a null or empty title the line is inset 2 pixels left and right and its top moved
		// to half the font height; e.g. font height 16 and height 100 give calcY 8 and calcH 90.
		if(getTitle() == null || getTitle().length() == 0) {
			Font font = c.getFont();
			FontMetrics fm = c.getFontMetrics(font);
			calcX = x+2;
			calcW = width - 4;
			calcY = fm.getHeight() / 2;
			clacH = height - calcY-2;
		}
		
		super.paintBorder(c, g, calcX, calcY, calcW, clacH);
		if(component.getClientProperty("HELP_PAGE") != null) {
			// The icon's right edge is flush with the border's right edge and its top at y;
			// updating iconBounds on every paint keeps the mouse hit tests in step.
			iconBounds.x = x+width-helpImage.getIconWidth();
			iconBounds.y = y;
			g.drawImage(helpImage.getImage(), iconBounds.x, iconBounds.y, c);
		}
	}

	public void showHelpPage(JComponent c) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("showHelpPage() - start");
		}

		WWHelpUtility wwHelp = getWWHelpUtility(c);

		boolean wwHelpDisplaySuccess = false;

		// The topic key comes from the component's HELP_PAGE client property
		String trimmedTopicKey = (String) c.getClientProperty("HELP_PAGE");
		// The key resolves to itself when no message exists, so the topic ends up as trimmed text,
		// or empty.
		String trimmedTopic = getMessage(trimmedTopicKey);
		if (trimmedTopic != null) {
			trimmedTopic = trimmedTopic.trim();
		} else {
			trimmedTopic = "";
		}

		if (wwHelp != null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("showHelpPage(JComponent) -  trimmedContext=" + HELP_CONTEXT
						+ " trimmedtopic=" + trimmedTopic);
			}

			// A false result is logged and leaves the success flag false, so the browser fallback
			// below runs.
			if (!wwHelp.displayHelpPage(HELP_CONTEXT, trimmedTopic)) {
				LOG.error("showHelpPage(JComponent) -  trimmedContext=" + HELP_CONTEXT
						+ " trimmedtopic=" + trimmedTopic);
			} else {
				wwHelpDisplaySuccess = true;
			}
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug("showHelpPage(JComponent) - getWWHelpUtility returned NULL");
			}
		}

		if (!wwHelpDisplaySuccess) {
			// The fallback URL is built from WWHelpUtility's base URL.
			String baseURL = WWHelpUtility.getParamBaseURL();

			String helpURIStr;
			// With no topic the index page opens.
			if (trimmedTopic.isEmpty()) {
				helpURIStr = baseURL + "/" + "index.html";
			} else {
				helpURIStr = baseURL + "/" + "wwhelp/wwhimpl/js/html/wwhelp.htm";

				try {
					StringBuilder sb = new StringBuilder();
					sb.append("context").append("=")
							.append(URLEncoder.encode(HELP_CONTEXT, "UTF-8")).append("&");
					// E.g. topic "User Setup" gives wwhelp.htm?context=Help&topic=User+Setup,
					// since URLEncoder turns spaces into plus signs.
					sb.append("topic").append("=")
							.append(URLEncoder.encode(trimmedTopic, "UTF-8"));
					String contextTopicParamStr = sb.toString();

					helpURIStr += "?" + contextTopicParamStr;

				} catch (UnsupportedEncodingException ue) {
					LOG.error("showHelpPage(JComponent)", ue);

					// If encoding fails, the index page is opened instead.
					helpURIStr = baseURL + "/" + "index.html";
				}
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("showHelpPage(JComponent) - Before browsing: " + helpURIStr);
			}

			try {
				// Failures are only logged; the user sees nothing.
				Desktop.getDesktop().browse(new URI(helpURIStr));

			} catch (IOException ex) {
				LOG.error("showHelpPage(JComponent)", ex);
			} catch (URISyntaxException us) {
				LOG.error("showHelpPage(JComponent)", us);
			}
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("showHelpPage() - end");
		}
	}

	/**
	 * The first argument is the message code and the rest are message arguments, e.g.
	 * getMessage("a.b", "3") looks up a.b with args ["3"]; the code doubles as the default text,
	 * so an unknown key comes back unchanged.
	 */
	protected String getMessage(String... messageCode) {
		if(messageCode.length == 0)
			return messageSource.getMessage(messageCode[0], null, messageCode[0], Locale.getDefault());
		else {
			String[] args = new String[messageCode.length-1];
			System.arraycopy(messageCode, 1, args, 0, args.length);
			return messageSource.getMessage(messageCode[0], args, messageCode[0], Locale.getDefault());
		}
	}
	
}
