/*
 * Builds a command group whose members render as a vertical left-hand menu: a translated header,
 * section labels and one toggle button per command, plus a right-aligned button bar for the same
 * members. The factory in createCommandGroup fills the member list through add, and createToolBar
 * then walks that list once, pairing each button with its neighbours for arrow-key navigation.
 * Labels and the group's own configuration are refreshed whenever the "language" key changes under
 * the system preference root. Left presses on menu buttons are gated by WrappedMouseListener,
 * which first asks the active page whether it may close.
 */
package com.welvotor.ui.support;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.RowSpec;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.StateChangeCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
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
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandGroup;
import org.springframework.richclient.command.CommandRegistry;
import org.springframework.richclient.command.GroupMember;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.command.support.SimpleGroupContainerPopulator;

public class PhoenixCommandGroup extends CommandGroup implements StateChangeCommand{
	private static Log logger = LogFactory.getLog(PhoenixCommandGroup.class);
	
	/**
	 * Resolved once when the class loads, so the MessageSourceAccessor service must already be
	 * registered before this class is first used; every translated label reads its text from it.
	 */
	private static MessageSourceAccessor messageSource; 
	
    static {
    	messageSource = (MessageSourceAccessor) 
    		ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
    }
	/**
	 * Holds this group for the preference listener below; field initializers run before the
	 * constructor body, so it is set by the time the listener is registered.
	 */
	private CommandGroup command = this;
	public PhoenixCommandGroup(String groupId, CommandRegistry commandRegistry) {
		super(groupId, commandRegistry);
		// On a "language" change the active window's command manager reconfigures the whole group,
		// reapplying its labels from the current messages. Each instance registers its own
		// listener on the system root node.
		Preferences userPrefs = Preferences.systemRoot();
		userPrefs.addPreferenceChangeListener(new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent evt) {
				if (evt.getKey().equals("language")){
					Application.instance().getActiveWindow().
			    	getCommandManager().configure(command);
				}
				
			}});
	}
	/**
	 * Builds a group from a mixed member array through PhoenixCommandGroupFactory, using the
	 * application's CommandConfigurer; the meaning of each array entry is decided by that
	 * factory's initCommandGroupMembers.
	 */
	static public CommandGroup createCommandGroup(Object[] members) {
        CommandConfigurer theConfigurer = (CommandConfigurer) ApplicationServicesLocator.services()
                .getService(CommandConfigurer.class);
        PhoenixCommandGroupFactory groupFactory = new PhoenixCommandGroupFactory();
        groupFactory.setCommandConfigurer(theConfigurer);
        groupFactory.setMembers(members);   
        return groupFactory.getCommandGroup();
    }
	
    /**
     * Appends straight to the member list in call order, which is the order createToolBar lays the
     * members out.
     */
    public void add(GroupMember member) {
        getMemberList().add(member);
    }
    /**
     * Lays members out in a right-aligned MigLayout panel; "hidemode 3" means a hidden command's
     * button takes no space, and "wmin button" gives each one the platform's minimum button width.
     */
    public JComponent createButtonBar(ColumnSpec columnSpec, RowSpec rowSpec,
            Border border) {
        
        SimpleGroupContainerPopulator container = new SimpleGroupContainerPopulator(
                getComponentFactory().createPanel(new MigLayout("ins dialog, right, ltr"))) {
            public void add(Component c) {
                getContainer().add(c, "hidemode 3, wmin button");
            }
        };
        addCommandsToGroupContainer(container);
        return (JComponent) container.getContainer();
    }

    
    public JComponent createToolBar() {    	
    	// Single column ("flowy") with no gaps; the panel's visibility follows the group's
    	// "visible" property through the listener below.
    	final JPanel panel = new JPanel(new MigLayout("filly, flowy, gap 0 0, insets 0"));
    	
    	addPropertyChangeListener("visible", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				panel.setVisible(Boolean.TRUE.equals(evt.getNewValue()));

			}});
    	
        panel.setBackground(new Color(255, 255, 255));
        
        panel.add(createToolBarHeader(), "growx");
        
        // Only labels after the first get a stretching spacer above them, so the header and the
        // first section stay together at the top.
        boolean firstLabel = true;
        
        Iterator<GroupMember> members = getMemberList().iterator();
        // Every command button joins this group, so selecting one menu entry deselects the one
        // selected before.
        ButtonGroup buttonGroup = new ButtonGroup();
        
        // Walks with a one-element look-ahead so each button knows the member before and after it;
        // for members A, B, C the button for B gets A and C, A gets null and B, and C gets B and
        // null. Neighbours can be label members as well as commands.
        if (members.hasNext()) {
            GroupMember previousMember = null;
            GroupMember member = null;
            GroupMember nextMember = members.next();
            do {
                previousMember = member;
                member = nextMember;
                if (members.hasNext()) {
                    nextMember = members.next();
                } else {
                    nextMember = null;
                }
                if (member.getCommand() instanceof AbstractCommand) {                	
                    AbstractButton button = createToolBarButton(member, previousMember, nextMember);
                    buttonGroup.add(button);
                    panel.add(button, "hidemode 3, growx, wmin 150, hmin 17 ");
                    
                } else if (member instanceof LabelGroupMember) {
                	// The empty "pushy" label soaks up spare vertical height, pushing the sections
                	// apart.
                	if (!firstLabel)
                		panel.add(new JLabel(""), "pushy");
                	firstLabel = false;
                	
                	panel.add(createToolBarLabel(((LabelGroupMember)member).getLabel()), "growx");
                
                } else {
                    // Any member that is neither backed by an AbstractCommand nor a
                    // LabelGroupMember stops the build with an exception.
                    throw new IllegalArgumentException("Unrecognised GroupMember: " + member.getClass());
                }               
            } while (nextMember != null);
        }
        
        // Trailing spacer takes the remaining height so the last entries stay packed upward.
        panel.add(new JLabel(""), "pushy");
        JPanel bPanel = new JPanel(new BorderLayout());
        bPanel.setOpaque(false);
        bPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,1));
        bPanel.add(panel, BorderLayout.CENTER);
		return bPanel;
    }
    
    private JLabel createToolBarHeader() { 
    	
    	// The header's gradient background comes from the "HeaderGradientPanel" UIManager colours,
    	// with white bold text on top.
    	JLabel label = createTranslatedLabel("ResourceTree.ConfigurationMenuTitle", "HeaderGradientPanel");
    	label.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
    	label.setForeground(new Color(255,255,255));
    	label.setFont(new Font("Arial", Font.BOLD, 14));
    	
        return label;
    }
    
    private JLabel createToolBarLabel(String labelKey) {
    	JLabel label = createTranslatedLabel(labelKey, "MenuHeaderGradientPanel");
    	final Border emptyBorder = BorderFactory.createEmptyBorder(2,2,2,2);
    	// The outline colour comes from the "MenuHeaderGradientPanel.borderColor" UIManager key,
    	// falling back to a fixed colour; the line sits outside a 2-pixel padding.
    	Color borderColor = UIManager.getDefaults().getColor("MenuHeaderGradientPanel.borderColor");
    	Border lineBorder;
    	if (borderColor != null)
    		lineBorder = BorderFactory.createLineBorder(borderColor);
    	else
    		lineBorder = BorderFactory.createLineBorder(new Color(0,0,0x99));
		label.setBorder(BorderFactory.createCompoundBorder(lineBorder, emptyBorder));
    	label.setFont(new Font("Arial", Font.PLAIN, 11));
	    return label;
    }
    
    private JLabel createTranslatedLabel(String labelKey, String panelUIClass){
    	// The message key is stored as the component name so the listener can look it up again;
    	// each label registers its own listener on the system preference root and re-reads its
    	// text when "language" changes.
    	final JLabel label = new LeftMenuLabel(panelUIClass);
    	label.setName(labelKey);
    	label.setText(messageSource.getMessage(label.getName()));   
	    Preferences userPrefs = Preferences.systemRoot();
	    userPrefs.addPreferenceChangeListener(new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent evt) {
				if (evt.getKey().equals("language")){
					label.setText(messageSource.getMessage(label.getName()));
				}			
			}});
    	return label;
    }
    
    /**
     * Binds the button to the member's command; border, focus ring and content fill are turned off
     * so LeftMenuButton's own paint supplies the look.
     */
    private AbstractButton createToolBarButton(GroupMember member, GroupMember previousMember, GroupMember nextMember) {
        LeftMenuButton  menuButton = new LeftMenuButton();
        AbstractCommand previousCommand = previousMember == null ? null : previousMember.getCommand();
        AbstractCommand nextCommand = nextMember == null ? null : nextMember.getCommand();
        menuButton.setRelatedCommands(previousCommand, nextCommand);
        member.getCommand().attach(menuButton);
        menuButton.setBorder(null);
        menuButton.setBorderPainted(false);
        menuButton.setFocusPainted(false);
        menuButton.setContentAreaFilled(false);
        menuButton.setHorizontalAlignment(SwingConstants.LEFT);
        return menuButton;
    }
    
    /**
     * Toggle button for one menu entry; the click handler takes keyboard focus so the key listener
     * added by setRelatedCommands receives the arrow keys.
     */
    static private class LeftMenuButton extends JToggleButton{
    	private static final Color DEFAULT_START = new Color(0xF1, 0xF8, 0xFD);
    	private static final Color DEFAULT_END = new Color(0x99, 0xC8, 0xF1);
    	private final String panelUIClass = "SelectionGradientPanel";
		
		public LeftMenuButton(){
			addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					requestFocus();
				}});
		}
    	@Override
		public void paint(Graphics g) {
    		// Selected entries get a vertical gradient from the "SelectionGradientPanel" start
    		// colour at the top to its end colour at the bottom, with fallbacks when the UIManager
    		// has none; super.paint then draws the text over it because content filling is off.
    		if (isSelected()){

    	    	Color startColor = UIManager.getDefaults().getColor(panelUIClass + ".startColor");
    	    	Color endColor = UIManager.getDefaults().getColor(panelUIClass + ".endColor");
    	    	if (startColor == null)
    	    		startColor = DEFAULT_START;
    	    	if (endColor == null)
    	    		endColor = DEFAULT_END;

	    		
		        Graphics2D graphics2d = (Graphics2D) g;
		        Shape shapeObj = new java.awt.Rectangle(0, 0, getWidth(), getHeight());
		        Paint gradientObj = new GradientPaint(0, 0, startColor, 0, getHeight(), endColor);
		        graphics2d.setPaint(gradientObj);
		        graphics2d.fill(shapeObj);
    		}
	        // White text on the selected gradient, black otherwise; set on every paint so it
	        // follows selection changes.
	        Color fColor = isSelected() ? new Color(255,255,255) : new Color(0,0,0);
    		setForeground(fColor);
			super.paint(g);
			
		}
		// Up/down arrow keys execute the neighbouring menu commands
		public void setRelatedCommands(final AbstractCommand previousCommand, final AbstractCommand nextCommand){
			this.addKeyListener(new KeyListener() {

				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_UP){
						if (previousCommand != null)
							previousCommand.execute();
					}
					else if (e.getKeyCode() == KeyEvent.VK_DOWN){
						if (nextCommand != null)
							nextCommand.execute();
					}
				}

				public void keyReleased(KeyEvent e) {	
				}

				public void keyTyped(KeyEvent e) {
				}});
		}
		
		/**
		 * Every mouse listener added to the button, including any a look and feel installs to
		 * drive pressing, is wrapped, so left presses pass through the close check.
		 */
		@Override
		public synchronized void addMouseListener(MouseListener l) {
			super.addMouseListener(new WrappedMouseListener(l));
		}
    }
    
    /**
     * Label that always fills itself with a top-to-bottom gradient read from panelUIClass +
     * ".startColor" and ".endColor", such as "HeaderGradientPanel.startColor", before drawing its
     * text.
     */
    static private class LeftMenuLabel extends JLabel{
    	private static final Color DEFAULT_START = new Color(0xF1, 0xF8, 0xFD);
    	private static final Color DEFAULT_END = new Color(0x99, 0xC8, 0xF1);
		private final String panelUIClass;
		public LeftMenuLabel(String panelUIClass){
			this.panelUIClass = panelUIClass;
		}
		@Override
		public void paint(Graphics g) {
    		
    		Color startColor = UIManager.getDefaults().getColor(panelUIClass + ".startColor");
	    	Color endColor = UIManager.getDefaults().getColor(panelUIClass + ".endColor");
	    	if (startColor == null)
	    		startColor = DEFAULT_START;
	    	if (endColor == null)
	    		endColor = DEFAULT_END;
    		        	
	        Graphics2D graphics2d = (Graphics2D) g;
	        Shape shapeObj = new java.awt.Rectangle(0, 0, getWidth(), getHeight());
	        Paint gradientObj = new GradientPaint(0, 0, startColor, 0, getHeight(), endColor);
	        graphics2d.setPaint(gradientObj);
	        graphics2d.fill(shapeObj);
	    		
			super.paint(g);
			
		}
    }
    // Lets a left click through only when the active page can be closed
    static private class WrappedMouseListener implements MouseListener{
    	private MouseListener wrappedListener;
    	
    	public WrappedMouseListener(MouseListener wrappedListener){
    		this.wrappedListener = wrappedListener;
    	}
		public void mouseClicked(MouseEvent e) {
			wrappedListener.mouseClicked(e);
		}

		public void mouseEntered(MouseEvent e) {
			wrappedListener.mouseEntered(e);
		}

		public void mouseExited(MouseEvent e) {
			wrappedListener.mouseExited(e);
		}

		public void mousePressed(MouseEvent e) {
			 
	        // On a permitted left press the wrapped listener gets both press and release at once,
	        // so the button acts on press; when the active component refuses to close, neither is
	        // delivered and the entry stays as it was.
	        if (e.getButton() == MouseEvent.BUTTON1) {
	        	if (Application.instance().getActiveWindow().getPage().getActiveComponent().canClose() == true){	        	
	        		wrappedListener.mousePressed(e);
	        		wrappedListener.mouseReleased(e);
	        	}
	        	else{
	        		logger.info("Ignoring Left Menu selectiong since the current page cannot be closed");
	        	}
	        }
	        else {
	        	wrappedListener.mousePressed(e);
	        }
			
		}

		/**
		 * Left releases were already forwarded together with the press, so they are dropped here
		 * to avoid a second release; other buttons pass through unchanged.
		 */
		public void mouseReleased(MouseEvent e) {
	        if (e.getButton() != MouseEvent.BUTTON1) {
	        	wrappedListener.mouseReleased(e);
	        }
			
		}
    	
    }

	/**
	 * True when at least one member has a command that is enabled; members with no command are
	 * skipped, and an empty group gives false.
	 */
	public boolean isEnabled(CommandState newState) {
        for (Iterator<GroupMember> i = getMemberList().iterator(); i.hasNext();) {
        	GroupMember member = i.next();
        	if (member.getCommand() != null && member.getCommand().isEnabled())
        		return true;
        }
        return false;
	}

	/**
	 * Same rule for visibility: true as soon as any member's command is visible, false for an
	 * empty group.
	 */
	public boolean isVisible(CommandState newState) {
        for (Iterator<GroupMember> i = getMemberList().iterator(); i.hasNext();) {
        	GroupMember member = i.next();
        	if (member.getCommand() != null && member.getCommand().isVisible())
        		return true;
        }
        return false;
	}
	
}
