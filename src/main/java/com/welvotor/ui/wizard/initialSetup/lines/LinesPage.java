/*
 * First lines page, where the user chooses PSTN only, VoIP only or both. The choice lives as two
 * booleans in the wizard context, CONFIG_PSTNS and CONFIG_VOIP, which other pages such as
 * InitialVoIPPage read. The setupOption property translates between the enum and those booleans.
 * An unbuffered form model over this page means each selection reaches the setter at once. A
 * single-type choice also sets the first hunt group's type to the matching target list; for both,
 * a second radio list appears so the user can pick the type.
 */
package com.welvotor.ui.wizard.initialSetup.lines;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.HuntGroup;
import com.welvotor.model.PSTN;
import com.welvotor.model.Targetable;
import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.constraints.PropertyNotEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;

public class LinesPage extends PhoenixWizardPage {
	private final ConfigurationDb db;
	
	public static String CONFIG_PSTNS = "CONFIG_PSTNS";
	public static String CONFIG_VOIP = "CONFIG_VOIP";

	private enum SetupOption {
		PSTN_ONLY,
		VOIP_ONLY,
		PSTN_AND_VOIP
	};

	/**
	 * The two candidate values for the hunt group type. The PSTN list is a copy of all PSTNs taken
	 * at construction; the VoIP list holds only the provider at index 1.
	 */
	private final List<Targetable> hg9PSTNTargets;
	private final List<Targetable> hg9VoIPTargets;
	
	public LinesPage(final ConfigurationDb db) {
		super("LinesPage");
		this.db = db;
		
		hg9PSTNTargets = new ArrayList<Targetable>();
		hg9PSTNTargets.addAll(db.getAllPSTNs());
		hg9VoIPTargets = new ArrayList<Targetable>();
		hg9VoIPTargets.add(db.getVoIPSys().getSp().get(1));
	}
	
	public boolean isPageComplete() {
		Boolean configPstns = (Boolean)getWizardContextValue(CONFIG_PSTNS);
		Boolean configVoip = (Boolean)getWizardContextValue(CONFIG_VOIP);
		// The page cannot complete until both context keys exist. getSetupOption fills them with
		// defaults, so the first read of setupOption makes them present.
		return configPstns == null || configVoip == null ? false : super.isPageComplete();
	}
	
	public boolean isEnabled() {
		return true;
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		// Unbuffered, so every selection goes straight to setSetupOption and the hunt group
		// without a commit.
		return FormModelHelper.createUnbufferedFormModel(this, getId());
	}

	@Override
	protected Form createForm() {
		return new InitialLinesForm(getFormModel());
	}
	
	public HuntGroup getHuntGroup() {
		// The "huntGroup.type" binding path resolves through this getter to the hunt group at
		// index 0.
		return db.getHuntGroups().getHuntGroup().get(0);
	}

	public SetupOption getSetupOption() {
		Boolean configPstns = (Boolean)getWizardContextValue(CONFIG_PSTNS);
		Boolean configVoip = (Boolean)getWizardContextValue(CONFIG_VOIP);

		// Missing values default to PSTN on and VoIP off, so the page first shows PSTN_ONLY and
		// stores those defaults in the context.
		if(configPstns == null) {
			configPstns = true;
			setWizardContextValue(CONFIG_PSTNS, configPstns);
		}
		if(configVoip == null) {
			configVoip = false;
			setWizardContextValue(CONFIG_VOIP, configVoip);
		}

		if(configPstns && configVoip) {
			return SetupOption.PSTN_AND_VOIP;
		} else if(configPstns) {
			return SetupOption.PSTN_ONLY;
		} else if(configVoip) {
			return SetupOption.VOIP_ONLY;
		}

		// Reached only when both flags are false; no option is then selected.
		return null;
	}

	public void setSetupOption(SetupOption o) {
		switch(o) {
		// The hunt group type is left unchanged here; the second list shown for this option sets
		// it.
		case PSTN_AND_VOIP:
			setWizardContextValue(CONFIG_PSTNS, true);
			setWizardContextValue(CONFIG_VOIP, true);
			break;

		case PSTN_ONLY:
			getFormModel().getValueModel("huntGroup.type").setValue(hg9PSTNTargets);
			setWizardContextValue(CONFIG_PSTNS, true);
			setWizardContextValue(CONFIG_VOIP, false);
			break;

		case VOIP_ONLY:
			getFormModel().getValueModel("huntGroup.type").setValue(hg9VoIPTargets);
			setWizardContextValue(CONFIG_PSTNS, false);
			setWizardContextValue(CONFIG_VOIP, true);
			break;
		}
		
		// Toggle completion so a page-complete change is always fired
		setPageComplete(false);
		setPageComplete(true);
	}

	private class InitialLinesForm extends PhoenixForm {

		public InitialLinesForm(FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			final ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutBuilder builder = new MiGLayoutBuilder("gapx 10, ins 0");

			builder.add(componentFactory.createLabel(getId() + ".info"));

			builder.row();

			Map<String, Object> context = new HashMap<String, Object>();
			// Each option is labelled from the message key formed from the form id and the enum
			// name, for example the id followed by ".VOIP_ONLY".
			context.put("selectableItems", SetupOption.values());
			context.put("renderer", new TranslatedRadioButtonListRender() {
				@Override
				protected String getTextValue(Object value) {
					return super.getTextValue(InitialLinesForm.this.getId() + "." + value);
				}

			});
			context.put("DISABLE_MOUSE_MOTION_KEY", true);
			Binding binding = getBindingFactory().createBinding(JList.class, "setupOption", context);
			builder.add((JComponent)binding.getControl());

			builder.row();

			JComponent infoBox = componentFactory.createLabel(getId() + ".huntGroup9Info");
			// The hunt-group explanation is hidden unless the option is PSTN_AND_VOIP.
			addHideRule(new PropertyNotEqualsConstraint("setupOption", SetupOption.PSTN_AND_VOIP), infoBox);
			builder.add(infoBox);

			builder.row();

			context = new HashMap<String, Object>();
			// The selectable items are the two lists themselves, so choosing one stores that whole
			// list as huntGroup.type.
			context.put("selectableItems", new Object[] { hg9PSTNTargets, hg9VoIPTargets });
			context.put("selectionMode", ListSelectionModel.SINGLE_SELECTION);
			context.put("renderer", new TranslatedRadioButtonListRender() {
				@SuppressWarnings("unchecked")
				@Override
				protected String getTextValue(Object value) {
					List<Targetable> items = (List<Targetable>)value;
					// An empty list, such as a configuration with no PSTNs, cannot be classified
					// by its first element, so it is rendered as is.
					if(items.size() < 1)
						return super.getTextValue(value);

					// The label comes from the type of the list's first element: a PSTN gives the
					// PSTN message, and anything else gives the VoIP message.
					if(items.get(0) instanceof PSTN) {
						return super.getTextValue(InitialLinesForm.this.getId() + ".huntGroup9PSTN");
					} else {
						return super.getTextValue(InitialLinesForm.this.getId() + ".huntGroup9VoIP");
					}
				}

			});
			context.put("DISABLE_MOUSE_MOTION_KEY", true);
			binding = getBindingFactory().createBinding(JList.class, "huntGroup.type", context);
			infoBox = (JComponent)binding.getControl();
			// Like the info label, this list is visible only for PSTN_AND_VOIP.
			addHideRule(new PropertyNotEqualsConstraint("setupOption", SetupOption.PSTN_AND_VOIP), infoBox);
			builder.add(infoBox);

			return builder.getPanel();
		}

	}

}
