/*
 * Wizard page that asks whether one PSTN line is dedicated to fax and, if so, routes all of that
 * line's incoming calls to the fax extension. The form model wraps the page itself, so the radio
 * buttons and combo box read and write the page's own properties, and commit copies the user's
 * choices into these fields before onNext acts on them. On Next, every distribution mode of the
 * chosen PSTN is rewritten to target the fax extension, and every auto attendant's fax detection
 * can be pointed there too. The chosen PSTN, or null, is published in the wizard context under
 * DEDICATED_FAX_PSTN_KEY.
 */
package com.welvotor.ui.wizard.initialSetup.callRouting;

import com.welvotor.model.AutoAttendant;
import com.welvotor.model.CallHandlingModeWithExts;
import com.welvotor.model.CallHandlingTarget;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Dist;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PSTN;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.ObservablePropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class FaxCallRoutingPage extends PhoenixWizardPage {
	private final ConfigurationDb db;
	
	/**
	 * Bound form properties; the false defaults match the "No" radio buttons that
	 * createFormControl preselects.
	 */
	private boolean hasDedicatedFaxNumber = false;
	private PSTN dedicatedFaxPSTN = null;
	private boolean aaAutoDetectFax = false;
	
	public static final String DEDICATED_FAX_PSTN_KEY = "DEDICATED_FAX_PSTN_KEY";

	public FaxCallRoutingPage(final ConfigurationDb db) {
		super("FaxCallRoutingPage");
		
		this.db = db;
	}

	@Override
	public boolean isSkipPage() {
		// The fax extension is read from the wizard context under "FAX_EXT_KEY"; when nothing is
		// stored there, this page is skipped entirely.
		return getFaxExtension() == null;
	}
	
	@Override
	public void onNext() {
		// Commit must come first so the three fields below hold the user's current choices;
		// without it the routing would use stale values.
		super.commit();
		
		if(isHasDedicatedFaxNumber()) {
			// Relies on dedicatedFaxPSTN being set whenever hasDedicatedFaxNumber is true, because
			// its dist list is walked next.
			setWizardContextValue(DEDICATED_FAX_PSTN_KEY, getDedicatedFaxPSTN());
			
			// Route every dist mode straight to the fax extension
			CallHandlingTarget action = new CallHandlingTarget(CallHandlingTargetType.LEXT, getFaxExtension());
			for(Dist dist : getDedicatedFaxPSTN().getDist()) {
				for(CallHandlingModeWithExts mode : dist.getCallHandling().getMode()) {
					// One shared target object is assigned to every mode. Setting rings to 0 and
					// giving an empty extension ring list leaves the fax extension as the only
					// configured target.
					mode.setAction(action);
					mode.setRings(0);
					mode.setExtRing(new ArrayList<>());
				}
				
				// Mode 3's action and rings are set through separate setters, apart from the
				// getMode() list, so they are updated explicitly here.
				dist.getCallHandling().setMode3Action(action);
				dist.getCallHandling().setMode3Rings(0);
			}
			
			// Set aa auto-detect to fax
			if(isAaAutoDetectFax()) {
				// Applies to every auto attendant in the configuration, not only those tied to the
				// chosen PSTN.
				for(AutoAttendant aa : db.getAutoAttendant()) {
					aa.getFax().setAction(action);
				}
			}
		} else {
			// Clearing the key means that answering No after an earlier Yes does not leave a PSTN
			// in the context for later pages.
			setWizardContextValue(DEDICATED_FAX_PSTN_KEY, null);
		}
	}
	
	private LocalExt getFaxExtension() {
		// Casts whatever is stored under the key; a value of any other type would throw
		// ClassCastException.
		return (LocalExt)getWizardContextValue("FAX_EXT_KEY");
	}

	public boolean isHasDedicatedFaxNumber() {
		return hasDedicatedFaxNumber;
	}

	public void setHasDedicatedFaxNumber(boolean hasDedicatedFaxNumber) {
		this.hasDedicatedFaxNumber = hasDedicatedFaxNumber;
	}

	public PSTN getDedicatedFaxPSTN() {
		return dedicatedFaxPSTN;
	}

	public void setDedicatedFaxPSTN(PSTN dedicatedFaxPSTN) {
		this.dedicatedFaxPSTN = dedicatedFaxPSTN;
	}

	public boolean isAaAutoDetectFax() {
		return aaAutoDetectFax;
	}

	public void setAaAutoDetectFax(boolean aaAutoDetectFax) {
		this.aaAutoDetectFax = aaAutoDetectFax;
	}

	// Standard Page Methods

	@Override
	protected ValidatingFormModel createFormModel() {
		// Because the form object is this page, the bindings go through the getters and setters
		// above.
		return FormModelHelper.createFormModel(this, getId());
	}

	@Override
	protected Form createForm() {
		return new FaxCallRoutingForm(getFormModel());
	}

	// Page Form
	
	private class FaxCallRoutingForm extends PhoenixForm {
		
		public FaxCallRoutingForm(FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			final ComponentFactory componentFactory = getComponentFactory();
			final BindingFactory bindingFactory = getBindingFactory();
		
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, gapy 10");
			
			JLabel dedicatedFaxNumberLabel = builder.createLabelFor("hasDedicatedFaxNumber", "displayName");
			builder.add(dedicatedFaxNumberLabel, "top, split 2, spanx");
			{
				// The Yes/No pair is exclusive through the ButtonGroup, but only Yes is bound to
				// the boolean. Selecting No deselects Yes, which the binding writes back as false.
				ButtonGroup group = new ButtonGroup();
				JRadioButton yes = componentFactory.createRadioButton("");
				JRadioButton no = componentFactory.createRadioButton("Button_No");
				group.add(yes);
				group.add(no);
				// The initial selection of No matches the false default of hasDedicatedFaxNumber.
				no.setSelected(true);
				
				Binding binding = bindingFactory.bindControl(yes, "hasDedicatedFaxNumber");
				yes.setText(getMessage("Button_YES"));
				
				MiGLayoutBuilder b = new MiGLayoutBuilder("ins 0, flowy");
				b.add((JComponent)binding.getControl());
				b.add(no);
				
				builder.add(b.getPanel(), "gapbefore 10");
			}
			
			builder.row();
			
			Map<String, Object> context = new HashMap<String, Object>();
			// Every PSTN is offered, but the filter keeps only those whose targetActive property
			// is true, and invalid selections are rejected.
			context.put("selectableItems", db.getAllPSTNs());
			context.put("renderer", new TranslatedListRenderer());
			context.put("filter", new ObservablePropertyEqualsConstraint("targetActive", true));
			context.put("ALLOW_INVALID_SELECTIONS_KEY", false);
			
			Binding b = bindingFactory.createBinding(JComboBox.class, "dedicatedFaxPSTN", context);
			// The combo box is hidden whenever hasDedicatedFaxNumber is false.
			addHideRule("hasDedicatedFaxNumber", Boolean.valueOf(false), builder.add(b, "split 2, spanx", ""));
			
			builder.row();
			
			JLabel note = builder.createLabelFor("note", "dedicatedFaxPSTN", "displayName");
			addHideRule("hasDedicatedFaxNumber", Boolean.valueOf(false), note);
			builder.add(note, "top, spanx");
			
			// Auto-detect faxes
			
			builder.row();
			
			JLabel aaAutoDetectLabel = builder.createLabelFor("aaAutoDetectFax");
			addHideRule("hasDedicatedFaxNumber", Boolean.valueOf(false), aaAutoDetectLabel);
			builder.add(aaAutoDetectLabel, "top, split 2, spanx");
			{
				ButtonGroup group = new ButtonGroup();
				JRadioButton yes = componentFactory.createRadioButton("");
				JRadioButton no = componentFactory.createRadioButton("Button_No");
				group.add(yes);
				group.add(no);
				no.setSelected(true);

				// Each radio button gets its own hide rule, like the label above. This way the
				// whole auto-detect question disappears when No is chosen for the dedicated
				// number.
				addHideRule("hasDedicatedFaxNumber", Boolean.valueOf(false), yes);
				addHideRule("hasDedicatedFaxNumber", Boolean.valueOf(false), no);
				
				Binding binding = bindingFactory.bindControl(yes, "aaAutoDetectFax");
				yes.setText(getMessage("Button_YES"));
				
				MiGLayoutBuilder radioBuilder = new MiGLayoutBuilder("ins 0, flowy");
				radioBuilder.add((JComponent)binding.getControl());
				radioBuilder.add(no);
				
				builder.add(radioBuilder.getPanel(), "gapbefore 10");
			}
			
			return builder.getForm();
		}

	}
}
