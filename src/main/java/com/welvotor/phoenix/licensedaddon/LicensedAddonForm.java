/*
 * Builds a Swing panel offering the licensed add-on features of the model. Each of four features
 * is looked up in the model's features map; if it is present and available, a nested sub-form is
 * created and its control is placed in a two-column grid. Each sub-form reads the install region
 * and the default-locale language once, in its constructor. When its control is built, it fills
 * those two values into message-based URLs and lays out an icon, a description, a more-info link,
 * try/buy/activate buttons and a status row. The buttons' enabled states come from boolean model
 * properties, and buy buttons fall back to a dialog when the browser cannot be launched.
 */
package com.welvotor.phoenix.licensedaddon;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

/**
 * Top-level form whose form object is a LicensedAddon; the nested sub-forms are built from its
 * features, not from the LicensedAddon itself.
 */
public class LicensedAddonForm extends AbstractForm {
	@SuppressWarnings("unused")
	private static Log logger = LogFactory.getLog(LicensedAddonForm.class);
	
	/**
	 * The model becomes the form object, so property paths such as features[PowerPackFeature]
	 * below are resolved against it.
	 */
	public LicensedAddonForm(LicensedAddon model) {
		super(model);
	}

	@Override
	@SuppressWarnings("synthetic-access")
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		
		// With wrap 2, the feature panels added below tile two per row in the order they are
		// added; fill lets the grid take the panel's available space.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10, wrap 2, fill");
		
		// spanx lets the introductory text take the whole first row, so the feature panels start
		// on the next row.
		builder.add(componentFactory.createLabel("Licensed_Addons_Text"), "spanx");
		builder.row("10");
		
		// The null check covers a model with no entry for this key, and unavailable features are
		// skipped, so the grid holds zero to four panels; for example, with only Attendant Console
		// and Call Reporting available, those two share one row.
		TSFeature pps = (TSFeature) getValue("features[PowerPackFeature]");
		if (pps != null && pps.isFeatureAvailable()) {
			PowerPackForm ppForm = new PowerPackForm(pps);
			// sgx 1 and sgy 1 put every panel in the same MiG size groups, so all panels get equal
			// width and height whatever their content.
			builder.add(ppForm.getControl(), "w 50%, h 50%, sgx 1, sgy 1");
		}
		
		TSFeature acs = (TSFeature) getValue("features[AttendantConsoleFeature]");
		if (acs != null && acs.isFeatureAvailable()) {
			AttententConsoleForm acForm = new AttententConsoleForm(acs);
			builder.add(acForm.getControl(), "w 50%, h 50%, sgx 1, sgy 1");
		}
		
		TSFeature ews = (TSFeature) getValue("features[ExtendedWarrantyFeature]");
		if (ews != null && ews.isFeatureAvailable()) {
			ExtendedWarrantyForm cwForm = new ExtendedWarrantyForm(ews);
			builder.add(cwForm.getControl(), "w 50%, h 50%, sgx 1, sgy 1");
		}

		TSFeature pcs = (TSFeature) getValue("features[CallReportingFeature]");
		if (pcs != null && pcs.isFeatureAvailable()) {
			CallReportingForm pcForm = new CallReportingForm(pcs);
			builder.add(pcForm.getControl(), "w 50%, h 50%, sgx 1, sgy 1");
		}

		return builder.getPanel();
	}

	/**
	 * Sub-form for the Attendant Console feature, the only one with try, buy and activate buttons
	 * plus an HTML description; its form object is the feature, not the outer model.
	 */
	private static class AttententConsoleForm extends AbstractPhoenixForm {

		/**
		 * Set once in the constructor and used as arguments {0} and {1} when the URLs are
		 * formatted in createFormControl.
		 */
		String region;
		String language;
		
		@SuppressWarnings("hiding")
		public AttententConsoleForm(Object formObject) {
			super(formObject);
			
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			// A missing region setting falls back to "US"; otherwise the value is upper-cased, so
			// "gb" becomes "GB".
			region = installSettings.get("installSettings/region");	
			if (region == null) {
				region = "US";
			} else {
				region = region.toUpperCase();
			}
			// Locale.getLanguage gives a lower-case code, so a default locale of en_US yields "EN"
			// here.
			language = Locale.getDefault().getLanguage().toUpperCase();
		}

		@Override
		@SuppressWarnings("synthetic-access")
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
			
			// Column constraints [][grow] give a fixed icon column and a text column that takes
			// the extra width; ins 0 leaves the spacing to the titled border set at the end.
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gap 10, fill", "[][grow]");
			
			// The icon must be on the classpath at this path, because getResource returns null
			// otherwise and the ImageIcon cannot be built from it.
			builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/AC48.png"))));
			
			// The html wrapper makes the JLabel render the message as HTML, which also lets long
			// text wrap; the other sub-forms use a plain label.
			builder.add(new JLabel("<html>" + getMessage("Attendant_Console_Addon_Text") + "</html>"), "top, spanx");
			builder.row();
			
			// MessageFormat puts region in {0} and language in {1}; a pattern x/{0}/{1} with
			// region US and language EN gives x/US/EN.
			final String moreInfoUrlStr = MessageFormat.format(getMessage("URL_Attendant_Console"), region, language);
			JHyperlink jHyperlink = new JHyperlink(getMessage("MoreInfo"), moreInfoUrlStr);
			// skip 1 leaves the icon column empty, so the link lines up under the description
			// text.
			builder.add(jHyperlink, "skip 1");
			
			builder.row("20");
			JButton btnTryIt = componentFactory.createButton("TRY_IT");
			// split 3 puts the try, buy and activate buttons into one cell spanning both columns;
			// when no activate command is found, only two of the three slots are filled.
			builder.add(btnTryIt, "wmin button, spanx, split 3");
			// The state is read only once, while the control is built, and Boolean.TRUE.equals
			// treats null or a non-Boolean value as false, which leaves the button disabled.
			Object b = getValue("tryEnabled");
			btnTryIt.setEnabled(Boolean.TRUE.equals(b));
			btnTryIt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// A new dialog is built on each click from an icon path and message keys.
					TryIt tryIt = new TryIt("/images/icons/AC48.png", 
							"Attendant_Console_TryIt_Text1", 
							"Attendant_Console_TryIt_Text2", 
							"URL_Attendant_Console_Download", 
							null, "Attendant_Console_TryIt_Text4");
					tryIt.showDialog();
				}
			});
			
			// Formatted once at build time; the final local is what the click listener captures.
			final String buyItUrlStr = MessageFormat.format(getMessage("URL_Attendant_Console_Buy_It"), region, language);
			JButton btnBuyIt = componentFactory.createButton("BUY_IT");
			builder.add(btnBuyIt, "wmin button");
			b = getValue("buyEnabled");
			btnBuyIt.setEnabled(Boolean.TRUE.equals(b));
			btnBuyIt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						// Any failure here, whether an unsupported Desktop, a malformed URI or a
						// browse error, is caught, logged through the outer class's logger, and
						// replaced by the BuyIt dialog.
						Desktop.getDesktop().browse(new URI(buyItUrlStr));
					} catch (Exception e) {
						logger.error("Could not launch " + buyItUrlStr, e);
						BuyIt buyIt = new BuyIt();
						buyIt.showDialog();
					}
				}
			});

			// The activate command comes from the active window's shared command manager; the
			// feature's current scope picks the box or system license command.
			CommandManager commandManager = getActiveWindow().getCommandManager();
			ActionCommand activateCommand = null;
			// Calling equals on the constant means a null scope simply matches neither branch, and
			// any other scope leaves activateCommand null, so no activate button is added.
			if (TSFeatureScope.BOX_WIDE.equals(getValue("currentScope"))) {
				activateCommand = (ActionCommand) commandManager.getCommand("applyBoxLicenseKeyCommand");
			} else if (TSFeatureScope.SYSTEM_WIDE.equals(getValue("currentScope"))) {
				activateCommand = (ActionCommand) commandManager.getCommand("applySystemLicenseKeyCommand");
			}
			
			if (activateCommand != null) {
				// The button is created by the command itself, so clicking it runs that command;
				// only its enabled state is set from this form.
				AbstractButton btnActivate = activateCommand.createButton();
				builder.add(btnActivate, "wmin button");
				b = getValue("activateEnabled");
				btnActivate.setEnabled(Boolean.TRUE.equals(b));
			}
			
			builder.row("20");
			// split 2 keeps the status caption and value in one cell across both columns, and
			// pushy gives this row the extra height so the content above stays compact at the top.
			builder.add(componentFactory.createLabel("STATUS_Colon"), "spanx, split 2, pushy, top");
			// Shows the form object's statusString property through the binding factory, rather
			// than as text fixed at build time.
			builder.addSingle(bindingFactory.createBoundLabel("statusString"), "top");

			// Titles the sub-form's panel with the feature's localized name.
			builder.setBorder(FormHelper.createTitledBorderWithSpacing(getMessage("Attendant_Console")));
			
			return builder.getForm();
		}
	}

	/**
	 * Sub-form for the Extended Warranty feature: it has no try button, offers activation only for
	 * box-wide scope, and makes the box command see the currently active units.
	 */
	private static class ExtendedWarrantyForm extends AbstractPhoenixForm {
		
		String region;
		String language;

		public ExtendedWarrantyForm(Object formObject) {
			super(formObject);
			
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			region = installSettings.get("installSettings/region");	
			if (region == null) {
				region = "US";
			} else {
				region = region.toUpperCase();
			}
			language = Locale.getDefault().getLanguage().toUpperCase();
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
			
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gap 10, fill", "[][grow]");
			
			builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/EW48.png"))));
			
			// Plain JLabel, so unlike the Attendant Console text this message is not rendered as
			// HTML.
			builder.add(new JLabel(getMessage("Extended_Warranty_Addon_Text")), "top, spanx");
			builder.row();
			
			final String moreInfoUrlStr = MessageFormat.format(getMessage("URL_Extended_Warranty"), region, language);
			JHyperlink jHyperlink = new JHyperlink(getMessage("MoreInfo"), moreInfoUrlStr);
			builder.add(jHyperlink, "skip 1");
			
			builder.row("20");
			String buyItUrlStr = MessageFormat.format(getMessage("URL_Extended_Warranty_Buy_It"), region, language);
			JButton btnBuyIt = componentFactory.createButton("BUY_IT");
			// split 2 holds only the buy button and the optional activate button.
			builder.add(btnBuyIt, "wmin button, spanx, split 2");
			Object b = getValue("buyEnabled");
			btnBuyIt.setEnabled(Boolean.TRUE.equals(b));
			// A final copy of the buy URL for the anonymous listener to capture.
			final String buyItUrlStr2 = buyItUrlStr;
			btnBuyIt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						Desktop.getDesktop().browse(new URI(buyItUrlStr2));
					} catch (Exception e) {
						logger.error("Could not launch " + buyItUrlStr2, e);
						BuyIt buyIt = new BuyIt();
						buyIt.showDialog();
					}
				}
			});
			
			final CommandManager commandManager = getActiveWindow().getCommandManager();
			// The command registered under this id must be an ApplyBoxLicenseKeyCommand, or the
			// cast fails when the control is built.
			ApplyBoxLicenseKeyCommand activateCommand = null;
			// Only box-wide scope yields a command; for system-wide or any other scope no activate
			// button is shown.
			if (TSFeatureScope.BOX_WIDE.equals(getValue("currentScope"))) {
				activateCommand = (ApplyBoxLicenseKeyCommand) commandManager.getCommand("applyBoxLicenseKeyCommand");
			}
			
			if (activateCommand != null) {
				AbstractButton btnActivate = activateCommand.createButton();
				// Wrap the command's listeners so the active units are applied as a filter first
				ActionListener[] listeners = btnActivate.getActionListeners();
				// getActionListeners returns an array copy, so removing and adding listeners
				// inside the loop does not disturb it; with listeners [a, b] the list goes [b],
				// [b, A], [A], [A, B], keeping the original order.
				for (ActionListener l : listeners) {
					btnActivate.removeActionListener(l);
					// The activeUnits value model is passed rather than its value, so each click
					// reads the units current at that moment.
					ActionListener ewl = new WrappingFilterActionListener(l, activateCommand, getValueModel("activeUnits"));
					btnActivate.addActionListener(ewl);
				}
				builder.add(btnActivate, "wmin button");
				b = getValue("activateEnabled");
				// Enabled state is applied after wrapping; the wrappers do not change it.
				btnActivate.setEnabled(Boolean.TRUE.equals(b));
			}
			
			builder.row("20");
			builder.add(componentFactory.createLabel("STATUS_Colon"), "spanx, split 2, pushy, top");
			builder.addSingle(bindingFactory.createBoundLabel("statusString"), "top");

			builder.setBorder(FormHelper.createTitledBorderWithSpacing(getMessage("Extended_Warranty_Title")));
			
			return builder.getForm();
		}
		
	}

	/**
	 * Decorator placed around a command button's own listeners: on each click it pushes the
	 * current active units into the box license command, then delegates.
	 */
	private static class WrappingFilterActionListener implements ActionListener {

		private ActionListener wrappedListener;
		private ApplyBoxLicenseKeyCommand command;
		private ValueModel valueModel;
		
		@SuppressWarnings("hiding")
		public WrappingFilterActionListener(ActionListener wrappedListener, ApplyBoxLicenseKeyCommand command, ValueModel valueModel) {
			this.wrappedListener = wrappedListener;
			this.command = command;
			this.valueModel = valueModel;
		}
		
		@SuppressWarnings("unchecked")
		public void actionPerformed(ActionEvent e) {
			// Unchecked cast: a null value passes through as null, a value that is not a
			// Collection throws ClassCastException, and element types are not checked here.
			Collection<String> activeUnits = (Collection<String>) valueModel.getValue();
			// The filter is set before the wrapped listener runs, so it is already in place when
			// that listener acts; with several wrappers, the same units are set once per wrapper.
			command.setFilterUnits(activeUnits);
			wrappedListener.actionPerformed(e);
		}
		
	}

	/**
	 * Sub-form for the Call Reporting feature: its activate button opens a dialog regardless of
	 * scope, and its status row shows a fixed message instead of a bound property.
	 */
	private static class CallReportingForm extends AbstractPhoenixForm {

		String region;
		String language;
		
		@SuppressWarnings("hiding")
		public CallReportingForm(Object formObject) {
			super(formObject);
			
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			region = installSettings.get("installSettings/region");	
			if (region == null) {
				region = "US";
			} else {
				region = region.toUpperCase();
			}
			language = Locale.getDefault().getLanguage().toUpperCase();
		}

		@Override
		@SuppressWarnings("synthetic-access")
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
			
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gap 10, fill", "[][grow]");
			
			builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/CR48.png"))));
			
			builder.add(new JLabel(getMessage("Call_Reporting_Addon_Text")), "top, spanx");
			builder.row();
			
			final String moreInfoUrlStr = MessageFormat.format(getMessage("URL_Call_Reporting_Application"), region, language);
			JHyperlink jHyperlink = new JHyperlink(getMessage("MoreInfo"), moreInfoUrlStr);
			builder.add(jHyperlink, "skip 1");
			
			builder.row("20");
			JButton btnTryIt = componentFactory.createButton("TRY_IT");
			// As in the Attendant Console form, split 3 shares one cell among the try, buy and
			// activate buttons, but here all three are always present.
			builder.add(btnTryIt, "wmin button, spanx, split 3");
			Object b = getValue("tryEnabled");
			btnTryIt.setEnabled(Boolean.TRUE.equals(b));
			btnTryIt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					TryIt tryIt = new TryIt(
							"/images/icons/CR48.png", 
							"Call_Reporting_Try_It_Text1",
							"Call_Reporting_Try_It_Text2",
							"URL_Call_Reporting_Download",
							null,
							"Call_Reporting_Try_It_Text4");
					tryIt.showDialog();
				}
			});
			
			final String buyItUrlStr = MessageFormat.format(getMessage("URL_Call_Reporting_Buy_It"), region, language);
			JButton btnBuyIt = componentFactory.createButton("BUY_IT");
			builder.add(btnBuyIt, "wmin button");
			b = getValue("buyEnabled");
			btnBuyIt.setEnabled(Boolean.TRUE.equals(b));
			btnBuyIt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						Desktop.getDesktop().browse(new URI(buyItUrlStr));
					} catch (Exception e) {
						logger.error("Could not launch " + buyItUrlStr, e);
						BuyIt buyIt = new BuyIt();
						buyIt.showDialog();
					}
				}
			});
			
			// A plain button that does not use the command manager, so it appears even when
			// currentScope is null or unrecognised; only activateEnabled controls whether it can
			// be clicked.
			JButton btnActivate = componentFactory.createButton("ACTIVATE_IT");
			builder.add(btnActivate, "wmin button");
			b = getValue("activateEnabled");
			btnActivate.setEnabled(Boolean.TRUE.equals(b));
			btnActivate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// A new activation dialog is created on each click.
					CallReportingActivate activate = new CallReportingActivate();
					activate.showDialog();
				}
			});
			
			builder.row("20");
			builder.add(componentFactory.createLabel("STATUS_Colon"), "spanx, split 2, pushy, top");
			// A fixed message label, so the status text does not follow the model the way the
			// bound statusString labels do.
			builder.add(componentFactory.createLabel("Check_App_Status"), "top");

			builder.setBorder(FormHelper.createTitledBorderWithSpacing(getMessage("Call_Reporting")));
			
			return builder.getForm();
		}
		
	}

	/**
	 * Sub-form for the Power Pack feature: buy plus an optional box- or system-wide activate
	 * button, with the activate command used unwrapped.
	 */
	private static class PowerPackForm extends AbstractPhoenixForm {
		
		String region;
		String language;

		public PowerPackForm(Object formObject) {
			super(formObject);
			
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			region = installSettings.get("installSettings/region");	
			if (region == null) {
				region = "US";
			} else {
				region = region.toUpperCase();
			}
			language = Locale.getDefault().getLanguage().toUpperCase();
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
			
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gap 10, fill", "[][grow]");
			
			builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/PP48.png"))));
			
			builder.add(new JLabel(getMessage("Power_Pack_Addon_Text")), "top, spanx");
			builder.row();
			
			final String moreInfoUrlStr = MessageFormat.format(getMessage("URL_Power_Pack"), region, language);
			JHyperlink jHyperlink = new JHyperlink(getMessage("MoreInfo"), moreInfoUrlStr);
			builder.add(jHyperlink, "skip 1");
			
			builder.row("20");
			String buyItUrlStr = MessageFormat.format(getMessage("URL_Power_Pack_Buy_It"), region, language);
			JButton btnBuyIt = componentFactory.createButton("BUY_IT");
			// With no try button, split 2 is enough for the buy and activate buttons.
			builder.add(btnBuyIt, "wmin button, spanx, split 2");
			Object b = getValue("buyEnabled");
			btnBuyIt.setEnabled(Boolean.TRUE.equals(b));
			final String buyItUrlStr2 = buyItUrlStr;
			btnBuyIt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						Desktop.getDesktop().browse(new URI(buyItUrlStr2));
					} catch (Exception e) {
						logger.error("Could not launch " + buyItUrlStr2, e);
						BuyIt buyIt = new BuyIt();
						buyIt.showDialog();
					}
				}
			});
			
			CommandManager commandManager = getActiveWindow().getCommandManager();
			ActionCommand activateCommand = null;
			// Same scope choice as the Attendant Console form; no unit filter is applied before
			// the command runs.
			if (TSFeatureScope.BOX_WIDE.equals(getValue("currentScope"))) {
				activateCommand = (ActionCommand) commandManager.getCommand("applyBoxLicenseKeyCommand");
			} else if (TSFeatureScope.SYSTEM_WIDE.equals(getValue("currentScope"))) {
				activateCommand = (ActionCommand) commandManager.getCommand("applySystemLicenseKeyCommand");
			}
			
			if (activateCommand != null) {
				AbstractButton btnActivate = activateCommand.createButton();
				builder.add(btnActivate, "wmin button");
				b = getValue("activateEnabled");
				btnActivate.setEnabled(Boolean.TRUE.equals(b));
			}
			
			builder.row("20");
			builder.add(componentFactory.createLabel("STATUS_Colon"), "spanx, split 2, pushy, top");
			builder.addSingle(bindingFactory.createBoundLabel("statusString"), "top");

			builder.setBorder(FormHelper.createTitledBorderWithSpacing(getMessage("Power_Pack")));
			
			return builder.getForm();
		}
		
	}

	/**
	 * Sub-form for Extended Voicemail, laid out like the Extended Warranty form: buy plus a
	 * box-wide activate button whose listeners set the active units before running.
	 */
	private static class ExtendedVoicemailForm extends AbstractPhoenixForm {
		
		String region;
		String language;

		public ExtendedVoicemailForm(Object formObject) {
			super(formObject);
			
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			region = installSettings.get("installSettings/region");	
			if (region == null) {
				region = "US";
			} else {
				region = region.toUpperCase();
			}
			language = Locale.getDefault().getLanguage().toUpperCase();
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
			
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gap 10, fill", "[][grow]");
			
			builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/VM48.png"))));
			
			builder.add(new JLabel(getMessage("Extended_Voicemail_Addon_Text")), "top, spanx");
			builder.row();
			
			final String moreInfoUrlStr = MessageFormat.format(getMessage("URL_Extended_Voicemail"), region, language);
			JHyperlink jHyperlink = new JHyperlink(getMessage("MoreInfo"), moreInfoUrlStr);
			builder.add(jHyperlink, "skip 1");
			
			builder.row("20");
			String buyItUrlStr = MessageFormat.format(getMessage("URL_Extended_Voicemail_Buy_It"), region, language);
			JButton btnBuyIt = componentFactory.createButton("BUY_IT");
			builder.add(btnBuyIt, "wmin button, spanx, split 2");
			Object b = getValue("buyEnabled");
			btnBuyIt.setEnabled(Boolean.TRUE.equals(b));
			final String buyItUrlStr2 = buyItUrlStr;
			btnBuyIt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						Desktop.getDesktop().browse(new URI(buyItUrlStr2));
					} catch (Exception e) {
						logger.error("Could not launch " + buyItUrlStr2, e);
						BuyIt buyIt = new BuyIt();
						buyIt.showDialog();
					}
				}
			});
			
			final CommandManager commandManager = getActiveWindow().getCommandManager();
			ApplyBoxLicenseKeyCommand activateCommand = null;
			// Only box-wide scope finds a command here, and it must be an
			// ApplyBoxLicenseKeyCommand for the cast to succeed.
			if (TSFeatureScope.BOX_WIDE.equals(getValue("currentScope"))) {
				activateCommand = (ApplyBoxLicenseKeyCommand) commandManager.getCommand("applyBoxLicenseKeyCommand");
			}
			
			if (activateCommand != null) {
				AbstractButton btnActivate = activateCommand.createButton();
				// Wrap the command's listeners so the active units are applied as a filter first
				ActionListener[] listeners = btnActivate.getActionListeners();
				// Each original listener is replaced by a wrapper in the same position, following
				// the same remove-then-add walk as in the Extended Warranty form.
				for (ActionListener l : listeners) {
					btnActivate.removeActionListener(l);
					ActionListener ewl = new WrappingFilterActionListener(l, activateCommand, getValueModel("activeUnits"));
					btnActivate.addActionListener(ewl);
				}
				builder.add(btnActivate, "wmin button");
				b = getValue("activateEnabled");
				btnActivate.setEnabled(Boolean.TRUE.equals(b));
			}
			
			builder.row("20");
			builder.add(componentFactory.createLabel("STATUS_Colon"), "spanx, split 2, pushy, top");
			builder.addSingle(bindingFactory.createBoundLabel("statusString"), "top");

			// The title key differs from the Extended_Voicemail_Addon_Text key used for the
			// description above.
			builder.setBorder(FormHelper.createTitledBorderWithSpacing(getMessage("Extended_Voicemail_Title")));
			
			return builder.getForm();
		}
		
	}

}
