/*
 * Asks the user to choose a region and then a country, and sets the database's country code from
 * that choice. The country list is filtered to the chosen region. Picking a new region resets the
 * country to none, and OK is enabled only when both values are real entries. The outcome is
 * recorded in the inherited canceled flag. On a live system, committing may also ask to replace
 * the voice prompts and reset per-extension prompt languages.
 */
package com.welvotor.ui.commands;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.AutoAttendant;
import com.welvotor.model.AutoAttendantDtmf;
import com.welvotor.model.CountryInfo;
import com.welvotor.model.LocalExt;
import com.welvotor.model.RemoteExt;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.util.firmware.FirmwareUpgradeHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class ExplicitCheckCountryCommand extends CheckCountryCommand {
	/**
	 * Property names for the region and country value models that the form adds to the dialog's
	 * form model.
	 */
	private static final String REGION = "region_selection";
	private static final String COUNTRY = "country_selection";

	@Override
	protected void doExecuteCommand() {
		new NoLoadingDialog("SetCountryCodeForm.title") {
			@Override
			protected void onAboutToShow() {
				// One listener covers both fields, so any change re-checks whether OK may be
				// enabled.
				RegionAndCountryPropertyChangedListener regionAndCountryListener = new RegionAndCountryPropertyChangedListener(getFormModel());
				getValueModel(REGION).addValueChangeListener(regionAndCountryListener);
				getValueModel(COUNTRY).addValueChangeListener(regionAndCountryListener);

				// This listener is added after the enable listener. A region change first
				// evaluates the old country, then resets the country to none, which fires the
				// enable listener again and disables OK.
				getValueModel(REGION).addValueChangeListener(new ResetCountryPropertyChangedListener(getFormModel()));
				// Both fields start at their none values, and the listeners fire only on change,
				// so OK must be disabled here explicitly.
				getFinishCommand().setEnabled(false);
			}

			@Override
			protected boolean onFinish() {
				// Tells the outer command whether the dialog was confirmed. It is set before
				// super.onFinish so the flag is already in place while the form commits.
				ExplicitCheckCountryCommand.this.canceled = false;
				return super.onFinish();
			}

			@Override
			protected void onCancel() {
				ExplicitCheckCountryCommand.this.canceled = true;
				super.onCancel();
			}
			
			@Override
            protected Object[] getCommandGroupMembers() {
	            // Only finish and cancel buttons are shown.
	            return new AbstractCommand[] { getFinishCommand(), getCancelCommand() };
            }

			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb(), "SetCountryCodeForm");
			}

			@Override
			protected Form createForm() {
				return new SetCountryCodeForm(getFormModel());
			}

			class ResetCountryPropertyChangedListener implements PropertyChangeListener {
				private final ValidatingFormModel formModel;

				public ResetCountryPropertyChangedListener(ValidatingFormModel formModel) {
					this.formModel = formModel;
				}

				public void propertyChange(PropertyChangeEvent evt) {
					formModel.getValueModel(COUNTRY).setValue(Country.Country_None);
				}
			}

			class RegionAndCountryPropertyChangedListener implements PropertyChangeListener {
				private final ValidatingFormModel formModel;

				public RegionAndCountryPropertyChangedListener(ValidatingFormModel formModel) {
					this.formModel = formModel;
				}

				public void propertyChange(PropertyChangeEvent evt) {
					// OK needs both values non-null and neither equal to its none entry. For
					// example, Europe with Country_None leaves OK disabled.
					Region selectedRegion = (Region) formModel.getValueModel(REGION).getValue();
					Country selectedCountry = (Country) formModel.getValueModel(COUNTRY).getValue();
					boolean okButtonEnabled = false;

					if (selectedRegion != null && selectedCountry != null && selectedRegion != Region.Region_None && selectedCountry != Country.Country_None) {
						okButtonEnabled = true;
					}

					getFinishCommand().setEnabled(okButtonEnabled);
				}
			}
		}.showDialog();
	}

	@Override
	public void handlePrompts(Country country) {
		try {
			// If no locales are loaded, the main prompt stays empty, and the comparison runs
			// against the prompt name derived from that empty string.
			List<String> loadedPrompts = getLoadedLocales();
			String mainPrompt = "";
			if (loadedPrompts.size() >= 1) {
				mainPrompt = loadedPrompts.get(0);
			}

			// The user is asked only when the country's default prompt differs from the first
			// loaded locale's prompt name. If the user declines, nothing is changed.
			if (false == country.getDefaultPrompt().equals(FirmwareUpgradeHelper.getPromptsNameFromLocale(mainPrompt))) {
				GenericConfimationDialog dialog = new GenericConfimationDialog(this, "ExplicitCheckCountryCommand.updatePrompt", 350);
				AWTEventThreadHelper.showDialog(dialog);

				if (dialog.isConfirmed()) {
					// After the parent's prompt handling, every auto-attendant DTMF entry, local
					// extension and remote extension is set to the database's default language, as
					// read on each call.
					super.handlePrompts(country);

					for (AutoAttendant aa : getDb().getAutoAttendant()) {
						for (AutoAttendantDtmf aaDtmf : aa.getDtmf()) {
							aaDtmf.setPromptLang(getDb().getLanguages().getDefaultLanguage());
						}
					}

					for (LocalExt ext : getDb().getAllLocalExts()) {
						ext.setPromptLang(getDb().getLanguages().getDefaultLanguage());
					}

					for (RemoteExt rext : getDb().getAllRemoteExts()) {
						rext.setPromptLang(getDb().getLanguages().getDefaultLanguage());
					}
				}
			}
		} catch (TSDataAccessException e) {
			// A data-access failure is only logged, so the country code set in commit stays in
			// place.
			logger.error("Failed to get loaded prompte", e);
		}
	}

	private class SetCountryCodeForm extends PhoenixForm {
		public SetCountryCodeForm(ValidatingFormModel formModel) {
			super(formModel);
			// Registers both fields with their none values, so the listeners and filters never see
			// an unregistered property.
			FormHelper.addValueModelToFormModel(formModel, REGION, Region.Region_None);
			FormHelper.addValueModelToFormModel(formModel, COUNTRY, Country.Country_None);
		}

		@Override
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bindingFactory = getBindingFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "flowy, gapy 2");

			Map<String, Object> context = new HashMap<String, Object>();
			builder.add(componentFactory.createLabel("SetCountryCodeForm.region_label"));
			// The same context map is reused for the country list. All three keys are overwritten
			// there, so no region setting carries over.
			context.put("selectableItems", Region.values());
			context.put("filter", new RegionFilter());
			context.put("renderer", new TranslatedListRenderer());
			JList regions = componentFactory.createList();
			regions.setOpaque(true);
			Binding binding = bindingFactory.bindControl(regions, REGION, context);
			builder.addInScrollPane(binding, "wrap, w 150, hmin 170");
			builder.row();

			builder.add(componentFactory.createLabel("SetCountryCodeForm.country_label"));
			context.put("selectableItems", Country.values());
			// The country filter reads the current region from the form model, so it must share
			// that form model with the region list.
			context.put("filter", new CountryFilter(getFormModel()));
			context.put("renderer", new TranslatedListRenderer());
			JList countries = componentFactory.createList();
			countries.setOpaque(true);
			binding = bindingFactory.bindControl(countries, COUNTRY, context);
			builder.addInScrollPane(binding, "wrap, w 150, hmin 170");

			builder.addHelpBorder("SetCountryCodeForm", "?");

			return builder.getForm();
		}

		@Override
		public void commit() {
			Country country = (Country) getValueModel(COUNTRY).getValue();
			// The country is assumed to be a real entry, since OK is enabled only after one is
			// selected.
			Integer code = country.getCode();
			ExplicitCheckCountryCommand.this.getDb().getCountryInfo();
			// The numeric code is turned into a string to look up the matching country information
			// record.
			TSCountryInformation countryToSet = CountryInfo.getCountryFromCode(String.valueOf(code));
			ExplicitCheckCountryCommand.this.getDb().getCountryInfo().setCountryCode(countryToSet);

			// Prompts are checked only on a live system.
			if (ExplicitCheckCountryCommand.this.getDb().isLiveSystem()) {
				ExplicitCheckCountryCommand.this.handlePrompts(country);
			}
		}
	}

	private class RegionFilter implements Constraint {
		/**
		 * Hides Region_None from the list. Any argument that is not a Region passes the test.
		 */
		public boolean test(Object argument) {
			boolean evaluationResult = true;
			if (argument instanceof Region) {
				Region toTest = (Region) argument;
				if (toTest == Region.Region_None) {
					evaluationResult = false;
				} else {
					evaluationResult = true;
				}
			}
			return evaluationResult;
		}
	}

	/**
	 * Filters countries by the current region. As an Observable, it tells its observers to
	 * re-evaluate whenever the region value changes.
	 */
	private class CountryFilter extends Observable implements Constraint, PropertyChangeListener {
		private final ValidatingFormModel formModel;

		public CountryFilter(ValidatingFormModel formModel) {
			this.formModel = formModel;
			formModel.getValueModel(REGION).addValueChangeListener(this);
		}

		public boolean test(Object argument) {
			boolean evaluationResult = true;
			if (argument instanceof Country) {
				Country toTest = (Country) argument;
				Region theRegion = (Region) formModel.getValueModel(REGION).getValue();
				// A country passes only if it is not Country_None and its getRegion equals the
				// selected region. For example, with Europe selected, only countries whose region
				// is Europe are listed.
				if (toTest == Country.Country_None || toTest.getRegion() != theRegion) {
					evaluationResult = false;
				} else {
					evaluationResult = true;
				}
			}
			return evaluationResult;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// setChanged must come first, or notifyObservers does nothing.
			setChanged();
			notifyObservers();
		}
	}
}
