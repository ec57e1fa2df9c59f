/*
 * Edits one class-of-service account entry of the master list: its name, its numeric access code
 * and the class of service it uses. The constructor copies two value models from the root form
 * model into this detail model, so the validation rules can check the code and name against all
 * entries and against "countryInfo.emergenceNumbers", and adds input filters to both text fields.
 * createFormControl lays out the fields with a browse button that fills the name from an
 * extension, a clear button and a class-of-service combo box. Database access goes through a
 * CommunicationManager, fetched from the application context as a bean when none was set.
 */
package com.welvotor.ui.view.classOfService;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.component.TranslatedCOSListRender;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.NotInListConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.constraints.StringNotStartingWithValueInListConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.phoenix.constraints.WrappingPropertyConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.factory.Constraints;

public class PermissionsDetailForm extends PhoenixDetailForm {

	private CommunicationManager communicationManager;

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	public PermissionsDetailForm(HierarchicalFormModel parentFormModel,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, "PermissionsDetailForm",
				childFormObjectHolder, masterList);

		// These paths live in the root model; adding them here lets the constraints below resolve
		// them against the detail form model.
		final FormModel rootFormModel = PhoenixFormHelper
				.getRootFormModel(getFormModel());
		FormHelper.addValueModelFromFormModel(getFormModel(), rootFormModel,
				"classOfService.accounts.entries");
		FormHelper.addValueModelFromFormModel(getFormModel(), rootFormModel,
				"countryInfo.emergenceNumbers");

		Constraints c = Constraints.instance();

		// A non-empty code requires a non-empty name, while a name alone with no code passes this
		// rule.
		addValidation(new IfThenConstraint(new NotEmptyConstraint("code"),
				new NotEmptyConstraint("name"), false));
		// Name and code get the same uniqueness check against the entries list imported above,
		// each with "id" and a required-code constraint as arguments.
		addValidation(new UniqueValueConstraint("name",
				"classOfService.accounts.entries", "id", c.required("code")));
		addValidation(new UniqueValueConstraint("code",
				"classOfService.accounts.entries", "id", c.required("code")));
		// Both checks test the code against the emergency numbers list, one against whole entries
		// and one against prefixes, as the constraint names give them.
		addValidation(new NotInListConstraint("code",
				"countryInfo.emergenceNumbers"));
		addValidation(new StringNotStartingWithValueInListConstraint("code",
				"countryInfo.emergenceNumbers"));

		// A non-empty access code must have at least 4 digits
		addValidation(new IfNotEmptyConstraint(new WrappingPropertyConstraint(
				"code", c.minLength(4),
				"PermissionsDetailForm.code.minLength", 4)));

		// Name is limited to 24 characters.
		addComponentFilter("name", new LimitedDigitTextComponentFilter(24));

		// Both filters apply to "code": only digits, at most 8; with the minimum of 4 above, a
		// non-empty code has 4 to 8 digits, so "123" fails validation and a ninth digit cannot be
		// typed.
		addComponentFilter("code", new NumberTextComponentFilter());
		addComponentFilter("code", new LimitedDigitTextComponentFilter(8));
	}

	@Override
	protected JComponent createFormControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,
				"gapy 10");

		builder.setDefaultLabelContraints("alignx right");

		builder.add("name", "w 150");

		// Built on this detail form's model, so the browse dialog writes into the name of the
		// entry being edited.
		AbstractCommand browseCmd = new SelectAccessCodeCommand(getFormModel());
		getCommandConfigurer().configure(browseCmd);
		AbstractButton browseButton = browseCmd.createButton();
		builder.add(browseButton);

		builder.row();

		builder.add("code", "w 150");
		JButton clearButton = getComponentFactory().createButton(
				"Button_ClearCode");
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing both fields together keeps the code-requires-name rule satisfied, since
				// an empty code makes it pass.
				getValueModel("name").setValue("");
				getValueModel("code").setValue("");
			}
		});
		builder.add(clearButton);

		builder.row();
		Map<String, Object> context = new HashMap<String, Object>();
		// Offers the database's class-of-service entries, filtered to those whose "active"
		// property is true.
		context.put("selectableItems", getDb().getClassOfService().getEntries());
		context.put("filter", new PropertyEqualsConstraint("active", true));
		context.put("renderer", new TranslatedCOSListRender());

		Binding binding = bindingFactory.createBinding(JComboBox.class,
				"classOfService", context);
		builder.add(binding, "growx, sgx1");

		return builder.getForm();
	}

	/**
	 * On first use without an injected manager this logs a warning and stores the bean in the
	 * field, so later calls reuse it.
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
	 * Resolved through the communication manager on every call rather than cached.
	 */
	public ConfigurationDb getDb() {
		return getDataManager().getDb();
	}

}
