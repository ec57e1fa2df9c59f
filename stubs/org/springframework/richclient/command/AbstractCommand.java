// Stand-in for Spring Rich Client: AbstractCommand, a command with an id, a face (label with mnemonic and
// accelerator, caption, icon), enabled and visible state, shown as the buttons and menu items attached to it.
package org.springframework.richclient.command;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.config.CommandButtonConfigurer;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.command.config.DefaultCommandButtonConfigurer;
import org.springframework.richclient.core.Guarded;
import org.springframework.richclient.factory.ButtonFactory;

public abstract class AbstractCommand implements Guarded, BeanNameAware {
	protected final org.apache.commons.logging.Log logger = org.apache.commons.logging.LogFactory.getLog(getClass());

	public static final String ENABLED_PROPERTY = "enabled";

	public static final String VISIBLE_PROPERTY = "visible";

	public static final String FACE_PROPERTY = "face";

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private final List<AbstractButton> buttons = new ArrayList<AbstractButton>();

	private String id;

	private String text;

	private int mnemonic = -1;

	private int mnemonicIndex = -1;

	private KeyStroke accelerator;

	private String caption;

	private Icon icon;

	private boolean enabled = true;

	private boolean visible = true;

	private String securityControllerId;

	protected AbstractCommand() {
	}

	protected AbstractCommand(String id) {
		this.id = id;
	}

	protected AbstractCommand(String id, String encodedLabel) {
		this(id);
		setLabel(encodedLabel);
	}

	protected AbstractCommand(String id, String encodedLabel, Icon icon, String caption) {
		this(id, encodedLabel);
		this.icon = icon;
		this.caption = caption;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** A command declared as a bean takes its bean name as id when it has none. */
	public void setBeanName(String name) {
		if (id == null) {
			id = name;
		}
	}

	/**
	 * Sets the label from its encoded form: an '&' marks the mnemonic character ("&&" stands for '&'), and
	 * the part after an '@' is the accelerator key stroke, as in "&Save@ctrl S".
	 */
	public void setLabel(String encodedLabel) {
		String label = encodedLabel;
		KeyStroke keyStroke = null;
		if (label != null) {
			int at = label.lastIndexOf('@');
			if (at >= 0 && at < label.length() - 1) {
				keyStroke = KeyStroke.getKeyStroke(label.substring(at + 1).trim());
				if (keyStroke != null) {
					label = label.substring(0, at);
				}
			}
		}
		int newMnemonic = -1;
		int newMnemonicIndex = -1;
		if (label != null) {
			StringBuilder plain = new StringBuilder();
			for (int i = 0; i < label.length(); i++) {
				char c = label.charAt(i);
				if (c == '&' && i + 1 < label.length()) {
					char next = label.charAt(++i);
					if (next != '&' && newMnemonicIndex < 0) {
						newMnemonicIndex = plain.length();
						newMnemonic = Character.toUpperCase(next);
					}
					plain.append(next);
				} else {
					plain.append(c);
				}
			}
			label = plain.toString();
		}
		this.text = label;
		this.mnemonic = newMnemonic;
		this.mnemonicIndex = newMnemonicIndex;
		this.accelerator = keyStroke;
		faceChanged();
	}

	public String getText() {
		return text;
	}

	public int getMnemonic() {
		return mnemonic;
	}

	public int getMnemonicIndex() {
		return mnemonicIndex;
	}

	public KeyStroke getAccelerator() {
		return accelerator;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
		faceChanged();
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
		faceChanged();
	}

	public String getSecurityControllerId() {
		return securityControllerId;
	}

	public void setSecurityControllerId(String securityControllerId) {
		this.securityControllerId = securityControllerId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			for (AbstractButton button : buttons) {
				button.setEnabled(enabled);
			}
			changeSupport.firePropertyChange(ENABLED_PROPERTY, !enabled, enabled);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			for (AbstractButton button : buttons) {
				button.setVisible(visible);
			}
			changeSupport.firePropertyChange(VISIBLE_PROPERTY, !visible, visible);
		}
	}

	private void faceChanged() {
		CommandButtonConfigurer configurer = getDefaultButtonConfigurer();
		for (AbstractButton button : buttons) {
			configurer.configure(button, this);
		}
		changeSupport.firePropertyChange(FACE_PROPERTY, null, this);
	}

	/** Runs the command. */
	public abstract void execute();

	/** Shows the command on the button: its face, state, and (in subclasses) its action. */
	public void attach(AbstractButton button) {
		attach(button, getDefaultButtonConfigurer());
	}

	/** A command without a face (one made in code) takes it from the messages when it is first shown. */
	public void attach(AbstractButton button, CommandButtonConfigurer configurer) {
		if (text == null && icon == null) {
			getCommandConfigurer().configure(this);
		}
		configurer.configure(button, this);
		if (!buttons.contains(button)) {
			buttons.add(button);
			onButtonAttached(button);
		}
	}

	protected void onButtonAttached(AbstractButton button) {
	}

	public Iterator<AbstractButton> buttonIterator() {
		return new ArrayList<AbstractButton>(buttons).iterator();
	}

	public AbstractButton createButton() {
		return createButton(getButtonFactory());
	}

	public AbstractButton createButton(String faceDescriptorId) {
		return createButton(faceDescriptorId, getButtonFactory(), getDefaultButtonConfigurer());
	}

	public AbstractButton createButton(ButtonFactory buttonFactory) {
		return createButton(buttonFactory, getDefaultButtonConfigurer());
	}

	public AbstractButton createButton(ButtonFactory buttonFactory, CommandButtonConfigurer buttonConfigurer) {
		return createButton(null, buttonFactory, buttonConfigurer);
	}

	/** The command has one face; the face descriptor id names it for subclasses that tell faces apart. */
	public AbstractButton createButton(String faceDescriptorId, ButtonFactory buttonFactory,
			CommandButtonConfigurer buttonConfigurer) {
		AbstractButton button = buttonFactory.createButton();
		attach(button, buttonConfigurer);
		return button;
	}

	public JMenuItem createMenuItem() {
		return createMenuItem(getDefaultButtonConfigurer());
	}

	public JMenuItem createMenuItem(CommandButtonConfigurer buttonConfigurer) {
		JMenuItem menuItem = new JMenuItem();
		attach(menuItem, buttonConfigurer);
		return menuItem;
	}

	protected ButtonFactory getButtonFactory() {
		return ApplicationServicesLocator.services().getService(ButtonFactory.class);
	}

	protected CommandButtonConfigurer getDefaultButtonConfigurer() {
		return DefaultCommandButtonConfigurer.INSTANCE;
	}

	protected CommandConfigurer getCommandConfigurer() {
		return ApplicationServicesLocator.services().getService(CommandConfigurer.class);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + id + "]";
	}
}
