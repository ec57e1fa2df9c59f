/*
 * Shows a label that behaves as a clickable link: a click either fires the registered action
 * listeners, opens the mail client or opens the browser, depending on a link type. The
 * constructors set that type, and addActionListener, setActionCommand and setUrl later overwrite
 * it, so the last of those calls decides what a click does. After the normal label painting, the
 * label draws its own underline beneath the text.
 */
package com.welvotor.ui.component;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JHyperlink extends JLabel implements MouseListener
{
    private static final Log logger = LogFactory.getLog(JHyperlink.class);
	//enumerations
    private enum LinkType 
    {   ACTION , 
        /**
         * No constructor picks MAIL; only setUrl with a mailto: prefix does, so a mailto address
         * given to a constructor is sent to the browser instead.
         */
        MAIL   , 
        WEB    
    }
    
    //variables
    public static final Color LINK_COLOR = new Color(0, 102, 255); 
              /**
               * Package-private and on by default; paint skips the underline when this is false.
               */
              boolean         drawUnderline       = true                              ;
    private   String          actionCommand                                           ;
    /**
     * Listeners run in the order they were added; getListeners hands out this same vector and
     * setListeners replaces it, so outside changes to it affect firing.
     */
    private   Vector<ActionListener> listeners    = new Vector<ActionListener>()      ;
    private   LinkType        type                                                    ;
    private   String          url                                                     ;
    
    public JHyperlink()
    {
        // Produces a WEB link with empty text and an empty address.
        this("", "");
    }
    
    public JHyperlink(Icon i, ActionListener l)
    {
        super(i);
        if (l == null)
            throw new NullPointerException();
        
        this.type = LinkType.ACTION;
        this.setForeground(LINK_COLOR);
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.addMouseListener(this);
        this.addActionListener(l);
        // An icon-only action link gets an empty action command, whereas the text constructor uses
        // the label text as its command.
        this.setActionCommand("");
    }
    
    public JHyperlink(Icon ico, String url)
    {
        super(ico);
        
        if (url == null)
            throw new NullPointerException();
        
        this.type = LinkType.WEB;
        this.setForeground(JHyperlink.LINK_COLOR);
        this.url = url;
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.addMouseListener(this);
    }
    
    public JHyperlink(String text, ActionListener l)
    {
        super(text);
        
        if (l == null)
            throw new NullPointerException();
        
        this.type = LinkType.ACTION;
        this.setForeground(JHyperlink.LINK_COLOR);
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.addMouseListener(this);
        this.addActionListener(l);
        this.setActionCommand(text);
    }
    /**
     * Create a new hyperlink opening a web address
     * @param text The text to display
     * @param url The address to open
     */
    public JHyperlink(String text, String url)
    {
        super(text);
        
        if (url == null)
            throw new NullPointerException();
        
        this.type = LinkType.WEB;
        this.setForeground(JHyperlink.LINK_COLOR);
        this.url = url;
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.addMouseListener(this);
    }

    public JHyperlink(String text, URL url)
    {
        super(text);
        
        if (url == null)
            throw new NullPointerException();
        
        this.type = LinkType.WEB;
        this.setForeground(JHyperlink.LINK_COLOR);
        // The URL is kept as its string form, so later clicks build a URI from that text.
        this.url = url.toString();
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.addMouseListener(this);
    }
    
    public static String getMailAddress(String url)
    {
        if (!isMailtoLink(url))
            throw new IllegalArgumentException("url isn't a mailto link.");
        
        // Returns everything after the first colon, e.g. mailto:someone gives someone.
        return url.substring(url.indexOf(":") + 1, url.length());
    }
    
    public static boolean isMailtoLink(String url)
    {
        // The check is case-sensitive, so MAILTO: is not recognised, and a null url throws
        // NullPointerException.
        return url.startsWith("mailto:");
    }

    public void addActionListener(ActionListener al)
    {
        // Adding any listener switches the link to ACTION, even a link that was built as a web
        // link.
        this.type = LinkType.ACTION;
        this.listeners.add(al);
    }

    public String getActionCommand()
    {
        return this.actionCommand;
    }

    public boolean getDrawUnderline()
    {
        return this.drawUnderline;
    }

    public String getHyperlinkText()
    {
        return "<html><font color=\"BLUE\"><u>" + this.getText() + "</u></font></html>";
    }

    public Vector<ActionListener> getListeners()
    {
        return this.listeners;
    }

    public String getUrl()
    {
        return url;
    }

    public void mouseClicked(MouseEvent e)
    {
        // Clicks on a disabled label, or clicks that trigger a popup menu, are ignored.
        if (this.isEnabled() && !e.isPopupTrigger())
        {
            try
            {
                switch (this.type)
                {
                    case ACTION:
                        // The event carries the current action command, which stays null if only
                        // addActionListener was called on a link built from a URL.
                        ActionEvent ae = new ActionEvent(this,
                                                         ActionEvent.ACTION_PERFORMED,
                                                         this.getActionCommand());
                        this.fireActionPerformed(ae);
                        break;
                    
                    case MAIL:
                        // A malformed address raises URISyntaxException and a failing desktop call
                        // raises IOException; both are only logged below, so the click then does
                        // nothing visible.
                        Desktop.getDesktop().mail(new URI(this.url));
                        break;
                    
                    case WEB:
                        Desktop.getDesktop().browse(new URI(this.url));
                        break;
                }
            }
            catch (IOException exception)
            {
            	logger.error("mouseClicked(MouseEvent)", exception);
            }
            catch (URISyntaxException exception)
            {
            	logger.error("mouseClicked(MouseEvent)", exception);
            }
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        
        if (this.isEnabled())
        {
            if (this.drawUnderline)
            {
                Color underline = this.getForeground();
                
                // Text bounds come from the label's font metrics; the underline ignores horizontal
                // text alignment and always starts at x=0.
                Rectangle2D textBounds = this.getFontMetrics(getFont()).getStringBounds(getText(), g);
                
                int y = 0;
                
                if (this.getVerticalAlignment() == JLabel.TOP)
                {
                    y = new Double(textBounds.getHeight()).intValue();
                }
                else if (this.getVerticalAlignment() == JLabel.BOTTOM)
                {
                    y = this.getHeight() - 1;
                }
                else
                {
                    // For centred text, e.g. a 20-pixel-high label with 14-pixel-high text gives y
                    // = 10 + 7 = 17.
                    y = this.getHeight() / 2 + (int) (textBounds.getHeight() / 2);
                }
                
                int w = (int) textBounds.getWidth();
                
                // The line must also span an icon to the left of the text: icon width 16, gap 4
                // and text width 50 give a line from 0 to 70.
                int x = (this.getIcon() == null) ? 0 
                        : this.getIcon().getIconWidth()
                          + this.getIconTextGap();
                
                g.setColor(underline);
                g.drawLine(0, y, x + w, y);
            }
        }
    }

    public void removeActionListener(ActionListener al)
    {
        this.listeners.remove(al);
    }

    public void setActionCommand(String actionCommand)
    {
        this.actionCommand = actionCommand;
        // Setting a command turns the link into an ACTION link, so clicks stop opening the stored
        // URL.
        this.type = LinkType.ACTION;
    }

    public void setDrawUnderline(boolean val)
    {
        this.drawUnderline = val;
    }

    public void setListeners(Vector<ActionListener> listeners)
    {
        this.listeners = listeners;
    }

    public void setUrl(String url)
    {
        if (url.startsWith("http:") || url.startsWith("https:"))
        {
            this.type = LinkType.WEB;
        }
        else if (url.startsWith("mailto:"))
        {
            this.type = LinkType.MAIL;
        }
        else
        {
            this.type = LinkType.WEB;
            url = "http://" + url;
        }
        
        this.url = url;
    }

    protected void fireActionPerformed(ActionEvent e)
    {
        // Calls each listener synchronously by index, re-reading the size each time, so a listener
        // added during firing is also called.
        for (int i = 0; i < this.listeners.size(); i++)
        {
            this.listeners.elementAt(i).actionPerformed(e);
        }
    }
}
