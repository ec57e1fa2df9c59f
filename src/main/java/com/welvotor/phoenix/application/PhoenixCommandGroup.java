/*
 * Extends the rich-client command group so its members can be drawn as a vertical side menu: a
 * gradient header, translated section labels, and toggle buttons of which only one is selected at
 * a time. Groups are normally built through createCommandGroup, which hands the member array to
 * PhoenixCommandGroupFactory, and createToolBar then walks the member list in order, so members
 * must be in place before the toolbar is built. The group and every label register listeners on
 * the system-root preferences node, and when the "language" key changes they reconfigure the
 * commands or reread their text. Left-button presses on the menu buttons reach the button only if
 * the active page can close, and the up and down arrow keys execute the neighbouring commands.
 */
package com.welvotor.phoenix.application;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.RowSpec;
import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.StateChangeCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandGroup;
import org.springframework.richclient.command.CommandRegistry;
import org.springframework.richclient.command.GroupMember;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.command.support.SimpleGroupContainerPopulator;

@SuppressWarnings("serial")
public class PhoenixCommandGroup extends CommandGroup implements StateChangeCommand {
	private static Log logger = LogFactory.getLog(PhoenixCommandGroup.class);
	/**
	 * Resolved once when the class loads and shared by every label this class creates.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	
	/**
	 * Holds this group so the anonymous preference listener below can pass the group itself, since
	 * this inside that listener refers to the listener.
	 */
	private CommandGroup command;

	public PhoenixCommandGroup(String groupId, CommandRegistry commandRegistry) {
		super(groupId, commandRegistry);
		this.command = this;
		// The listener hears every change on the system-root node; only the "language" key
		// triggers a new configure pass, which refreshes the commands' faces through the active
		// window's command manager.
		Preferences prefs = Preferences.systemRoot();
	    prefs.addPreferenceChangeListener(new PreferenceChangeListener() {
			
			@Override
			public void preferenceChange(PreferenceChangeEvent evt) {
				if (evt.getKey().equals("language")){
					Application.instance().getActiveWindow().getCommandManager().configure(command);
				}
				
			}
		});
	}

	/**
	 * Looks up the shared CommandConfigurer and lets the factory build and populate the group, so
	 * the accepted member types and the string syntax are the ones handled in
	 * PhoenixCommandGroupFactory.initCommandGroupMembers.
	 */
	public static CommandGroup createCommandGroup(Object[] members) {
		CommandConfigurer theConfigurer = (CommandConfigurer) ApplicationServicesLocator
			.services().getService(CommandConfigurer.class);		
        PhoenixCommandGroupFactory groupFactory = new PhoenixCommandGroupFactory();
        groupFactory.setCommandConfigurer(theConfigurer);		
		groupFactory.setMembers(members);				
		return groupFactory.getCommandGroup();
	}
	
	// Adds a member to this group
	public void add(GroupMember member) {
		// Goes straight onto the member list, so the order of add calls is the top-to-bottom order
		// of rows in createToolBar.
		getMemberList().add(member);
	}
	
	
    public JComponent createButtonBar(ColumnSpec columnSpec, RowSpec rowSpec, Border border) {
        // Lays the members out as a right-aligned row in a MigLayout panel; the overridden add
        // gives every component the "wmin button" constraint so each gets at least the standard
        // button width.
        final SimpleGroupContainerPopulator container = new SimpleGroupContainerPopulator(
                getComponentFactory().createPanel(new MigLayout("ins dialog, right, ltr")))
        {
            public void add( Component c )
            {
                getContainer().add( c, "wmin button" );
            }
        };
        
        // Calls back into the overridden add once for each member component.
        addCommandsToGroupContainer( container );
        
        return (JComponent)container.getContainer();
    }

	
	/**
     * {@inheritDoc}
     */
	public JComponent createToolBar()
    {
        // Keeps the push spacer out of the space above the first section label.
        boolean firstLabel = true;
        // flowy stacks each added component vertically, and filly lets the "pushy" spacers take up
        // the leftover height.
        final JPanel panel = new JPanel( new MigLayout("filly, flowy, gap 0 0, insets 0"));
        // The panel follows the group's "visible" property; any new value other than Boolean.TRUE
        // hides it.
        this.addPropertyChangeListener("visible", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				panel.setVisible( Boolean.TRUE.equals(evt.getNewValue()) );
			}
		});
        panel.setBackground(new Color(255, 255, 255));
        panel.add(createToolBarHeader(), "growx");
        
        
 
        // One-element look-ahead: each pass shifts previous to member and next to previous, then
        // reads a new next, so every button knows both neighbours. For members A, B, C the buttons
        // get (null, B), (A, C) and (B, null).
        Iterator i = getMemberList().iterator();
        GroupMember previousMember = null;
        GroupMember member = null;
        GroupMember nextMember = null;
        ButtonGroup buttonGroup = new ButtonGroup();
 
        // An empty member list skips the loop, leaving only the header and the trailing spacer.
        if (i.hasNext())
        {
            nextMember = (GroupMember) i.next();
 
            do
            {
                previousMember = member;
                member = nextMember;
 
                if (i.hasNext())
                {
                    nextMember = (GroupMember) i.next();
                }
                else
                {
                    nextMember = null;
                }
 
                // The command test comes before the label test, so a member carrying an
                // AbstractCommand always becomes a button; adding it to buttonGroup makes
                // selecting one button deselect the others.
                if (member.getCommand() instanceof AbstractCommand)
                {
                	AbstractButton button = createToolBarButton(member, previousMember, nextMember);
                	buttonGroup.add(button);
                    // hidemode 3 means a hidden button takes no space in the column.
                    panel.add(button, "hidemode 3, growx, wmin 150, hmin 17 ");
                }
                
                else if (member instanceof LabelGroupMember)
                {
                	// Puts a push spacer before every label except the first, so extra height is
                	// split between sections; with two labels there is one spacer before the
                	// second label plus the trailing one.
                	if(!firstLabel){
                		panel.add(new JLabel(""), "pushy");
                	}
                	firstLabel =false;
                	
                	panel.add(createToolBarLabel(((LabelGroupMember) member).getLabel()), "growx");
                }
                else
                {
                    // Any other member, such as one whose command is not an AbstractCommand and
                    // which is not a label, stops the toolbar build.
                    throw new IllegalArgumentException("Unrecognised GroupMember: " + member.getClass());
                }
            }
            while (nextMember != null);
        }
 
        // Trailing spacer takes the remaining height so the last section stays packed under the
        // others.
        panel.add(new JLabel(""), "pushy");
        
        // The non-opaque wrapper adds a 2,2,2,1 pixel empty margin around the white panel through
        // which the parent's background shows.
        JPanel bPanel = new JPanel(new BorderLayout());
        bPanel.setOpaque(false);
        Border line = BorderFactory.createEmptyBorder(2,2,2,1);
        bPanel.setBorder(line);
        bPanel.add(panel, BorderLayout.CENTER);
        return bPanel;
    }

	

	/**
	 * Fills its whole bounds with a vertical gradient from light at the top to dark at the bottom,
	 * then lets super.paint draw the text over it; painting in the other order would hide the
	 * text.
	 */
	private class LeftMenuLabel extends JLabel{
		private Color light;
		private Color dark;
		
		public LeftMenuLabel(Color light, Color dark) {
			super();
			this.light = light;
			this.dark = dark;
		}
		
		public void paint(Graphics g) {			
			Graphics2D g2d = (Graphics2D)g;
			GradientPaint gp = new GradientPaint(0, 0, light, 0, getHeight(), dark);
			
			g2d.setPaint(gp);
			Rectangle rect = new Rectangle(0,0, getWidth(), getHeight());
			g2d.fill(rect);

			super.paint(g);
	    }
		
	}
    
	private JLabel createToolBarHeader() {
		// The header uses the fixed key "ResourceTree.ConfigurationMenuTitle" with white bold
		// 14-point text on the darker gradient.
		JLabel header = createTranslatedLabel("ResourceTree.ConfigurationMenuTitle", new Color(89, 135, 214), new Color(3, 56, 148));
		
		header.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		header.setForeground(new Color(255, 255, 255));
		header.setFont(new Font("Arial",Font.BOLD ,14));
		return header;
	}

	private JLabel createToolBarLabel(String labelKey) {
		// Section labels use a lighter gradient, a one-pixel line border around two pixels of
		// padding and plain 11-point text.
		JLabel label = createTranslatedLabel(labelKey, new Color(196, 218, 250), new Color(160, 191, 245));
		
		label.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(new Color(0,0,153)), 
				BorderFactory.createEmptyBorder(2,2,2,2)
				));
		
		label.setFont(new Font("Arial",Font.PLAIN ,11));
		return label;
	}

	private JLabel createTranslatedLabel(String labelKey, Color light, Color dark) {
		JLabel header = new LeftMenuLabel(light, dark);
		// The message key is stored as the component name because the preference listener
		// re-resolves the text from that name; each label registers its own listener.
		header.setName(labelKey);
		header.setText(messageSource.getMessage(header.getName()));
		Preferences prefs = Preferences.systemRoot();
	    prefs.addPreferenceChangeListener(new LeftMenuButtonPreferenceChangeListener(header));
		return header;
	}

	
	
	/**
	 * Rereads one label's text from its stored key whenever the "language" preference changes.
	 */
	private class LeftMenuButtonPreferenceChangeListener implements PreferenceChangeListener {
		private JLabel label;

		public LeftMenuButtonPreferenceChangeListener(JLabel label) {
			this.label = label;
		}
		
		@Override
		public	void preferenceChange(PreferenceChangeEvent evt) {
			if (evt.getKey().equals("language")){
				this.label.setText(messageSource.getMessage(this.label.getName()));
			}			
		}
		
	}
	/**
	 * Wraps every mouse listener added to a LeftMenuButton; clicked, entered and exited events
	 * always pass through, while press and release are guarded.
	 */
	private class WrappedMouseListener implements MouseListener {

		private MouseListener wrappedListener;
		
		public WrappedMouseListener(MouseListener wrappedListener) {
			this.wrappedListener = wrappedListener;
		}
		
		@Override
		public void mouseClicked(MouseEvent e) {
			this.wrappedListener.mouseClicked(e);
			
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			this.wrappedListener.mouseEntered(e);
			
		}

		@Override
		public void mouseExited(MouseEvent e) {
			this.wrappedListener.mouseExited(e);
			
		}

		@Override
		public void mousePressed(MouseEvent e) {
			
			// A left-button press is forwarded only when the active page component reports
			// canClose, so the button never arms and selection stays on the current page; other
			// buttons always pass through.
			if (e.getButton() == MouseEvent.BUTTON1){
				
				PageComponent currentPage = Application.instance().getActiveWindow().getPage().getActiveComponent();
				if (currentPage.canClose()){
					this.wrappedListener.mousePressed(e);
				}else {
					logger.info("Ignoring Left Menu selectiong since the current page cannot be closed");
				}
			}else {
				this.wrappedListener.mousePressed(e);
			}
			
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// Release is guarded by the same canClose check so a blocked press is not completed by
			// its release.
			if (e.getButton() == MouseEvent.BUTTON1){
				
				PageComponent currentPage = Application.instance().getActiveWindow().getPage().getActiveComponent();
				if (currentPage.canClose()){
					this.wrappedListener.mouseReleased(e);
				}else {
					logger.info("Ignoring Left Menu selectiong since the current page cannot be closed");
				}
			}else {
				this.wrappedListener.mouseReleased(e);
			}			
		}
		
	}

	private class LeftMenuButton extends JToggleButton{
		
		public LeftMenuButton() {
			super();
			// Taking focus on every action lets the arrow-key listener from setRelatedCommands
			// receive the following key presses.
			addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					LeftMenuButton.this.requestFocus();
					
				}});
		}

	
		@Override
		public void paint(Graphics g) {
			// Selected buttons get a dark vertical gradient and white text; unselected ones draw
			// no background, because the content area is not filled, and use black text.
			if (isSelected() ){
				Graphics2D g2d = (Graphics2D)g;
				Color bColor1 =  new Color(89, 135, 214);
				Color bColor2 = new Color(3, 56, 148);
				
				GradientPaint gp = new GradientPaint(0, 0, bColor1, 0, getHeight(), bColor2);
					
				g2d.setPaint(gp);
				Rectangle rect = new Rectangle(0,0, getWidth(), getHeight());
				g2d.fill(rect);
			}
			Color fColor = isSelected() ? new Color(255,255,255) : new Color(0,0,0);
			setForeground(fColor);
			super.paint(g);
			
		}

		/**
		 * UP executes the previous command and DOWN the next one; at either end of the list the
		 * neighbour is null, so on the first button UP does nothing.
		 */
		public void setRelatedCommands(final AbstractCommand previousCommand, final AbstractCommand nextCommand ) {
			this.addKeyListener(new KeyListener(){

				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_UP &&  previousCommand != null){
						previousCommand.execute();
					}
					
					else if (e.getKeyCode() == KeyEvent.VK_DOWN && nextCommand != null){
						nextCommand.execute();
					}
					
				}

				@Override
				public void keyReleased(KeyEvent e) {}

				@Override
				public void keyTyped(KeyEvent e) {}});
			
		}
		@Override
		public synchronized void addMouseListener(MouseListener l) {
			// Every listener added, including the ones the Swing button UI installs for its own
			// press handling, is wrapped, which is how the canClose guard reaches the button's
			// selection.
			super.addMouseListener(new WrappedMouseListener(l));
		}
	}
	
	private AbstractButton createToolBarButton(GroupMember member, GroupMember previousMember, GroupMember nextMember){
		LeftMenuButton button = new LeftMenuButton();
		
		AbstractCommand previousCommand = previousMember == null ? null: previousMember.getCommand();
		AbstractCommand nextCommand = nextMember == null ? null: nextMember.getCommand();
		// The neighbours' commands are resolved here so the key listener can run them without
		// walking the member list again.
		button.setRelatedCommands( previousCommand, nextCommand);
		// attach binds the member's command to the button; the border, focus and content-area
		// painting are turned off so only the overridden paint draws the background.
		member.getCommand().attach( button );
		button.setBorder(null);
		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.setContentAreaFilled(false);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		return button;
		
	}
	
    /**
     * Returns true if and only if one or more members are enabled
     * @return <code>true</code> of <code>false</code> 
     */
    public boolean isEnabled(CommandState newState)
    {
        Iterator i = getMemberList().iterator();
 
        while (i.hasNext())
        {
            GroupMember gm = (GroupMember) i.next();
 
            // Members with a null command are skipped; an empty group gives false.
            if (gm.getCommand() != null && gm.getCommand().isEnabled())
            {
                return true;
            }
        }
 
        return false;
    }
 
    /**
     * Returns true if and only if one or more members are visible
     * @return <code>true</code> of <code>false</code> 
     */
    public boolean isVisible(CommandState newState) 
    {
        Iterator i = getMemberList().iterator();
 
        while (i.hasNext())
        {
            GroupMember gm = (GroupMember) i.next();
 
            // Same scan as isEnabled, but testing visibility: the first visible command gives
            // true, and an empty group gives false.
            if (gm.getCommand() != null && gm.getCommand().isVisible())
            {
                return true;
            }
        }
 
        return false;
    }
}
