/*
 * Base for commands drawn as flat image buttons. Four message keys, for the normal, rollover,
 * pressed and selected icons, are derived from the subclass name or passed in. createButton
 * resolves each key through the message source to a classpath path. It sets those icons on a
 * borderless, unfilled button with a hand cursor.
 */
package com.welvotor.phoenix.commands;

import java.awt.Cursor;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.config.CommandButtonConfigurer;
import org.springframework.richclient.command.support.ApplicationWindowAwareCommand;
import org.springframework.richclient.factory.ButtonFactory;
import org.springframework.richclient.factory.DefaultButtonFactory;

public abstract class ImageCommand extends ApplicationWindowAwareCommand {

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
			.services().getService(MessageSourceAccessor.class);

	private String icon;
	private String rollover;
	private String pressed;
	private String selected;
	
	public ImageCommand() {
		// For a subclass FileDiscoveryCommand the keys are FileDiscoveryCommand.icon,
		// FileDiscoveryCommand.icon.rollover and so on.
		icon = getClass().getSimpleName() + ".icon";
		rollover = getClass().getSimpleName() + ".icon.rollover";
		pressed = getClass().getSimpleName() + ".icon.pressed";
		selected = getClass().getSimpleName() + ".icon.selected";
	}
	
	public ImageCommand(String icon, String rollover, String pressed, String selected) {
		this.icon = icon;
		this.rollover = rollover;
		this.pressed = pressed;
		this.selected = selected;
	}
	
	@Override
	public AbstractButton createButton(String faceDescriptorId, ButtonFactory buttonFactory,
			CommandButtonConfigurer buttonConfigurer) {

		AbstractButton button = super.createButton(faceDescriptorId, buttonFactory, buttonConfigurer);

		button.setBorder(null);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusable(false);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// Each icon has its own try, so a missing key or resource clears only that icon and the
		// button is still returned.
		try {
			button.setIcon(new ImageIcon(getClass().getResource(getIconPath(icon))));
		} catch (Exception e) {
			button.setIcon(null);
		}
		
		try {
			button.setRolloverIcon(new ImageIcon(getClass().getResource(getIconPath(rollover))));
		} catch (Exception e) {
			button.setRolloverIcon(null);
		}
		
		try {
			button.setPressedIcon(new ImageIcon(getClass().getResource(getIconPath(pressed))));
		} catch (Exception e) {
			button.setPressedIcon(null);
		}
		
		try {
			button.setSelectedIcon(new ImageIcon(getClass().getResource(getIconPath(selected))));
		} catch (Exception e) {
			button.setSelectedIcon(null);
		}
		
		return button;
	}

	public AbstractButton createToggleButton() {
		return createButton(new DefaultButtonFactory() {
			@Override
			public AbstractButton createButton() {
				// Inside the anonymous factory this call resolves to DefaultButtonFactory's
				// createToggleButton, not the command's own, so it does not recurse.
				return createToggleButton();
			}
		});
	}

	protected String getIconPath(String key) {
		// The message value for the key is used as the classpath resource path.
		return messageSource.getMessage(key);
	}

	protected static MessageSourceAccessor getMessageSource() {
		return messageSource;
	}	
}
