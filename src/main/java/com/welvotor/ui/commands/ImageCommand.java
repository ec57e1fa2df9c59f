package com.welvotor.ui.commands;

import java.awt.Cursor;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.config.CommandButtonConfigurer;
import org.springframework.richclient.command.support.ApplicationWindowAwareCommand;
import org.springframework.richclient.factory.ButtonFactory;
import org.springframework.richclient.factory.DefaultButtonFactory;

/**
 * Base for commands drawn as bare clickable images: buttons lose border, background and focus, get
 * a hand cursor, and take their four icons from message keys resolved to resource paths. By
 * default the keys derive from the concrete class name. A missing key or image leaves that icon
 * empty.
 */
public abstract class ImageCommand extends ApplicationWindowAwareCommand {
	/**
	 * Looked up once when the class is initialized, so the services locator must already provide a
	 * MessageSourceAccessor by then.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
			.services().getService(MessageSourceAccessor.class);

	private String icon;

	private String rollover;

	private String pressed;

	private String selected;

	public ImageCommand() {
		// For a subclass named RetryAutoDiscoveryCommand the keys are
		// RetryAutoDiscoveryCommand.icon, .icon.rollover, .icon.pressed and .icon.selected.
		icon = getClass().getSimpleName() + ".icon";
		rollover = getClass().getSimpleName() + ".icon.rollover";
		pressed = getClass().getSimpleName() + ".icon.pressed";
		selected = getClass().getSimpleName() + ".icon.selected";
	}

	public ImageCommand(String icon, String rollover, String pressed,
			String selected) {
		this.icon = icon;
		this.rollover = rollover;
		this.pressed = pressed;
		this.selected = selected;
	}

	public AbstractButton createButton(String faceDescriptorId,
			ButtonFactory buttonFactory, CommandButtonConfigurer buttonConfigurer) {

		AbstractButton button = super.createButton(faceDescriptorId,
				buttonFactory, buttonConfigurer);

		button.setBorder(null);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusable(false);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		try
		{
			// getResource resolves the path relative to the concrete subclass's package unless it
			// starts with a slash; a null URL makes ImageIcon throw, which the catch turns into no
			// icon.
			button.setIcon(new ImageIcon(getClass().getResource(getIconPath(icon))));
		}
		catch( Exception ex)
		{
			button.setIcon(null);
		}
		try
		{
			button.setRolloverIcon(new ImageIcon(getClass().getResource(getIconPath(rollover))));
		}
		catch( Exception ex)
		{
			button.setRolloverIcon(null);
		}
		try
		{
			button.setPressedIcon(new ImageIcon(getClass().getResource(getIconPath(pressed))));
		}
		catch( Exception ex)
		{
			button.setPressedIcon(null);
		}
		try
		{
			button.setSelectedIcon(new ImageIcon(getClass().getResource(getIconPath(selected))));
		}
		catch( Exception ex)
		{
			button.setSelectedIcon(null);
		}	

		return button;
	}

	public AbstractButton createToggleButton() {
		// Inside the anonymous factory, createToggleButton() binds to the factory's own inherited
		// method, not this command's, so the factory hands out toggle buttons instead of plain
		// ones.
		return createButton(new DefaultButtonFactory() {
			public AbstractButton createButton() {
				return createToggleButton();
			}
		});
	}

	protected String getIconPath(String key) {
		return messageSource.getMessage(key);
	}

	protected static MessageSourceAccessor getMessageSource() {
		return messageSource;
	}
}
