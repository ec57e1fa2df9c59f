/*
 * Builds the detail form for editing one auto-callback entry, which is held in a child form object
 * under a parent form. The constructor first pulls the root form's "allAutoCallbacks" value into
 * this form. It then restricts what the text fields accept, ties most fields' enabled state to the
 * "active" property, and registers validations. createFormControl lays out a main panel and an
 * options panel inside a checked border bound to "active". The trigger-line combo lists lines
 * gathered from the root form, filtered by CurrentBoxConstraint to the current "boxId".
 * Class-of-service entries come from the configuration database, reached through a lazily obtained
 * communication manager.
 */
package com.welvotor.ui.view.autoCallback;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DigitalLine;
import com.welvotor.model.Dist;
import com.welvotor.model.PSTN;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPNumber;
import com.welvotor.ui.component.TranslatedCOSListRender;
import com.welvotor.ui.component.filter.CustomCharTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.constraints.StringLengthConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.context.ApplicationContext;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.rules.factory.Constraints;

public class AutoCallBackDetailForm extends PhoenixDetailForm {
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private CommunicationManager communicationManager;

	public AutoCallBackDetailForm(HierarchicalFormModel parentFormModel,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, "AutoCallBackDetails", childFormObjectHolder,
				masterList);
		FormModel rootFormModel = PhoenixFormHelper
				.getRootFormModel(getFormModel());
		// Registers the root form's "allAutoCallbacks" value model under that name in this form,
		// so the uniqueness validations below can find the full list of entries.
		FormHelper.addValueModelFromFormModel(getFormModel(), rootFormModel,
				"allAutoCallbacks");

		// Prefix and number each get two filters: a whitelist of digits, '*', '#', ',', 'w' and
		// '-', plus a filter built with 24.
		addComponentFilter("prefix",
				new CustomCharTextComponentFilter(new char[] { ',', 'w', '-',
						'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*',
						'#' }));
		addComponentFilter("prefix", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("number",
				new CustomCharTextComponentFilter(new char[] { ',', 'w', '-',
						'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*',
						'#' }));
		addComponentFilter("number", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("label", new LimitedDigitTextComponentFilter(24));

		// The 8 given here matches the upper bound of the 4 to 8 length validation below, and the
		// number filter is added on top of it.
		addComponentFilter("password", new LimitedDigitTextComponentFilter(8));
		addComponentFilter("password", new NumberTextComponentFilter());

		// Prefix has two disable rules: one tied to "usePrefix" and one, further down, tied to
		// "active".
		addDisableRule("prefix", "usePrefix", false);
		addDisableRule("label", "active", false);
		addDisableRule("useAnnouncement", "active", false);
		addDisableRule("number", "active", false);
		addDisableRule("usePrefix", "active", false);
		addDisableRule("prefix", "active", false);
		addDisableRule("triggerLine", "active", false);
		addDisableRule("classOfService", "active", false);
		addDisableRule("password", "active", false);

		// c.eq("active", true) builds the predicate that limits both uniqueness checks to active
		// entries, so inactive entries do not count as clashes.
		Constraints c = Constraints.instance();

		addValidation(new NotEmptyConstraint("number"));
		addValidation(new NotEmptyConstraint("prefix"));
		// Trigger line and password are each checked for uniqueness against "allAutoCallbacks",
		// with "id" passed as the identifying property.
		addValidation(new UniqueValueConstraint("triggerLine",
				"allAutoCallbacks", "id", c.eq("active", true)));
		addValidation(new UniqueValueConstraint("password",
				"allAutoCallbacks", "id", c.eq("active", true)));
		addValidation(new StringLengthConstraint("password", 4, 8));
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
				getBindingFactory());
		builder.add(createMainPanel(), "growx, wrap");
		builder.add(createAccountOptionsPanel(), "growx, wrap");
		// The outer border's checkbox is bound to "active", the property that the disable rules
		// above depend on.
		builder.addCheckedBorder("active", "Help_CB_ActivateCB");
		return builder.getForm();
	}

	private JComponent createMainPanel() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,
				"gapy 10");

		builder.add("label");
		builder.row();
		builder.add("password");
		builder.row();
		builder.add("number");
		builder.row();
		builder.add("usePrefix", "", "alignx right, spanx 1");
		builder.addSingle("prefix");

		builder.row();

		builder.add(builder.createLabelFor("triggerLine", "boxId"));

		// The context map hands the combo binding its items, its renderer and a filter that keeps
		// only targets on the current box.
		HashMap<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", getTargetsList());
		context.put("renderer", new TranslatedListRenderer());
		context.put("filter", new CurrentBoxConstraint(getFormModel()));
		Binding binding = bindingFactory.createBinding(JComboBox.class,
				"triggerLine", context);
		builder.addSingle(binding, "growx");

		builder.row();

		context = new HashMap<String, Object>();
		// Class-of-service choices come from the configuration database, and the filter keeps only
		// entries whose "active" property equals true. The first getDb call may trigger the lazy
		// communication-manager lookup.
		context.put("selectableItems", getDb().getClassOfService().getEntries());
		context.put("filter", new PropertyEqualsConstraint("active", true));
		context.put("renderer", new TranslatedCOSListRender());

		binding = bindingFactory.createBinding(JComboBox.class,
				"classOfService", context);
		builder.add(binding, "growx, sgx 1");
		return builder.getForm();
	}

	/**
	 * Builds a new list from the root form's three collections: each PSTN contributes its
	 * getDist() items, while VoIP numbers and digital lines are added as they are. The unchecked
	 * casts assume each value holds a collection of the named type. A null value makes the loop or
	 * addAll throw NullPointerException.
	 */
	private List<Targetable> getTargetsList() {
		FormModel rootFormModel = PhoenixFormHelper
				.getRootFormModel(getFormModel());
		ValueModel pstnsVM = rootFormModel
				.getValueModel("allPSTNs");
		ValueModel voipNumsVM = rootFormModel
				.getValueModel("allVoIPNumbers");
		ValueModel digitalLines = rootFormModel
				.getValueModel("allDigitalLines");
		List<Targetable> targets = new ArrayList<Targetable>();

		for (PSTN pstn : (Collection<PSTN>) pstnsVM.getValue()) {
			targets.addAll(pstn.getDist());
		}
		targets.addAll((Collection<VoIPNumber>) voipNumsVM.getValue());
		targets.addAll((Collection<DigitalLine>) digitalLines.getValue());
		return targets;
	}

	private JComponent createAccountOptionsPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,
				"gapy 10");
		builder.add("useAnnouncement", "span");
		builder.row("0");
		builder.addHelpBorder("AutoCallBackDetails.AccountOptionsPanel.label",
				"Help_CB_CBOptions");
		return builder.getForm();
	}

	/**
	 * Used as the trigger-line combo filter. It notifies observers when "boxId" or the edited form
	 * object changes, so anything watching it can filter again.
	 */
	private static class CurrentBoxConstraint extends Observable implements
			Constraint, PropertyChangeListener {

		private final ValueModel boxIdVM;

		CurrentBoxConstraint(FormModel model) {
			this.boxIdVM = model.getValueModel("boxId");
			boxIdVM.addValueChangeListener(this);
			model.getFormObjectHolder().addValueChangeListener(this);
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// Observable ignores notifyObservers unless setChanged was called first.
			this.setChanged();
			this.notifyObservers();
		}

		/**
		 * A Dist passes when its target is active and its box matches. A VoIPNumber or DigitalLine
		 * passes when it is enabled and its box matches. Every other type is rejected. The box is
		 * read as boxIdVM's value turned to a string and parsed, so a boxId of 3 admits only items
		 * on box 3. A non-numeric value throws NumberFormatException, and a null value throws
		 * NullPointerException.
		 */
		public boolean test(Object argument) {
			if (argument instanceof Dist) {
				Dist line = (Dist) argument;
				String boxID = boxIdVM.getValue().toString();
				if (line.isTargetActive()
						&& line.getBoxId() == Integer.valueOf(boxID)) {
					return true;
				}
			} else if (argument instanceof VoIPNumber) {
				VoIPNumber number = (VoIPNumber) argument;
				String boxID = boxIdVM.getValue().toString();
				if (number.getBoxId() == Integer.valueOf(boxID)
						&& number.isEnabled()) {
					return true;
				}
			} else if (argument instanceof DigitalLine) {
				DigitalLine line = (DigitalLine) argument;
				String boxID = boxIdVM.getValue().toString();
				if (line.getBoxId() == Integer.valueOf(boxID)
						&& line.isEnabled()) {
					return true;
				}
			}

			return false;
		}

	}

	/**
	 * If nothing was injected, the bean named "communicationManager" is fetched once from the
	 * application context and cached, and a warning is logged. Later calls return the cached
	 * instance.
	 */
	public CommunicationManager getCommunicationManager() {
		if (communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx
					.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	public void setCommunicationManager(
			CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}

	/**
	 * Goes through getCommunicationManager, so the first call may trigger the context lookup.
	 */
	public ConfigurationDb getDb() {
		return getDataManager().getDb();
	}

}
