/*
 * Base panel for one licensed add-on: subclasses supply resource keys, an icon path, a status
 * string and button-enable predicates, and createFormControl assembles them into a titled layout.
 * A button appears only for a non-null command, and the matching predicate sets whether it is
 * enabled at build time. The buy button and the more-info link both take URLs from message
 * templates filled with the region and language from getUrlArgs. The whole panel is hidden while
 * the form model's available property is false.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.FeatureScope;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Desktop;
import java.net.URI;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public abstract class FeatureForm extends PhoenixForm {

	public FeatureForm(HierarchicalFormModel formModel) {
		super(formModel);
	}
	
	abstract protected String getBorderKey();
	abstract protected String getIconPath();
	abstract protected String getMessageKey();
	abstract protected String getMoreInfoUrlKey();
	abstract protected String getBuyItUrlKey();

	abstract protected String getStatusString();
	abstract protected boolean isActivateEnabled();
	abstract protected boolean isBuyEnabled();
	abstract protected boolean isTryEnabled();


	/**
	 * Chooses the activate command by the model's scope value. Box-wide and system-wide scopes map
	 * to shared commands from the active window's command manager, and any other scope yields
	 * null, which leaves the activate button out.
	 */
	protected ActionCommand getActivateCommand() {
		ActionCommand cmd;
		CommandManager commandManager = getActiveWindow().getCommandManager();
		if (FeatureScope.BOX_WIDE.equals(getValue("scope"))) {
			cmd = (ActionCommand)commandManager.getCommand("applyBoxLicenseKeyCommand");
		} else if (FeatureScope.SYSTEM_WIDE.equals(getValue("scope"))) {
			cmd = (ActionCommand)commandManager.getCommand("applySystemLicenseKeyCommand");
		} else {
			cmd = null;
		}
		return cmd;
	}

	protected ActionCommand getBuyCommand() {
		return new ExternalBrowseCommand(getMessage(getBuyItUrlKey(), getUrlArgs()));
	}

	/**
	 * No try button is built unless a subclass returns a command here.
	 */
	protected ActionCommand getTryCommand() {
		return null;
	}

	
	/**
	 * Builds the {0} region and {1} language arguments for URL templates, and a missing region
	 * falls back to US. With no region set and an English default locale, the arguments are US and
	 * EN.
	 */
	protected Object[] getUrlArgs() {
		XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
		String region = installSettings.get("installSettings/region");
		if (region == null) region = "US";
		else region = region.toUpperCase();
		String language = Locale.getDefault().getLanguage().toUpperCase();
		Object[] args = new Object[]{region, language};
		return args;
	}
	
	@Override
	protected JComponent createFormControl() {
		Object[] urlArgs = getUrlArgs();

		ComponentFactory componentFactory = getComponentFactory();
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,
				"ins 0, gapy 10, fill", "[][grow][]");

		//	image			message
		//	image		button		button button
		//	image		generic plug-in link
		
		ImageIcon imageIcon = new ImageIcon(getClass().getResource(getIconPath()));
		// The icon spans two rows so the button panel and the link sit beside it.
		builder.add(new JLabel(imageIcon), "span 1 2");
		builder.add(componentFactory.createLabel(getMessageKey()), "top");
		
		MiGLayoutBuilder btnBuilder = new MiGLayoutBuilder("ins 0");
		ActionCommand tryItCmd = getTryCommand();
		if (tryItCmd != null) {
			AbstractButton btn = tryItCmd.createButton();
			btn.setEnabled(isTryEnabled());
			btn.setText(getMessage("TRY_IT"));
			btnBuilder.add(btn, "wmin button");
		}
		ActionCommand buyItCmd = getBuyCommand();
		if (buyItCmd != null) {
			AbstractButton btn = buyItCmd.createButton();
			btn.setEnabled(isBuyEnabled());
			btn.setText(getMessage("BUY_IT"));
			btnBuilder.add(btn, "wmin button");
		}
		ActionCommand activateCommand = getActivateCommand();
		if (activateCommand != null) {
			AbstractButton btn = activateCommand.createButton();
			btn.setEnabled(isActivateEnabled());
			btn.setText(getMessage("ACTIVATE_IT"));
			btnBuilder.add(btn, "wmin button");
		}
		builder.add(btnBuilder.getPanel(), "top, sgx 1");
		builder.row();

		String moreInfoUrlStr = getMessage(getMoreInfoUrlKey(), urlArgs);
		// cell 1 1 places the link in column 1 of the second row, under the message text.
		builder.add(new JHyperlink(getMessage("MoreInfo"), moreInfoUrlStr), "top,cell 1 1");
		
		builder.add(componentFactory.createLabel("STATUS_Colon"), "spanx, split 2, pushy, top");
		builder.add(componentFactory.createLabel(getStatusString()), "top");

		builder.addTitleBorder(getBorderKey());
		// Binds the form's visibility to the available property, hiding the form when that value
		// is Boolean.FALSE.
		addHideRule("available", Boolean.FALSE, builder.getForm());
		return builder.getForm();
	}

	private static class ExternalBrowseCommand extends ActionCommand {

		private final String uri;
		
		public ExternalBrowseCommand(String uri) {
			super("BUY_IT");
			this.uri = uri;
		}
		
		@Override
		protected void doExecuteCommand() {
			try {
				// Any failure, from a malformed URI to a desktop without browse support, is logged
				// and replaced by the BuyIt dialog.
				Desktop.getDesktop().browse(new URI(uri));
			} catch (Exception e) {
				logger.error("Could not launch "+uri, e);
				new BuyIt().showDialog();
			}
		}
		
	}
	
}
