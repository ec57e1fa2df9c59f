/*
 * Lets the user pick a region and then a country in a dialog, and applies that country to the
 * system settings. The form shows a region list and a country list filtered to the chosen region.
 * Changing the region clears the country, and Finish stays disabled until both are set. Committing
 * stores the country code and, on a live system, offers to switch prompts. When E1/T1 lines exist,
 * it also sets the digital line parameters and ensures the matching G.711 codec is present.
 */
package com.welvotor.ui.commands;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.AutoAttendant;
import com.welvotor.model.AutoAttendantDtmf;
import com.welvotor.model.CountryInfo;
import com.welvotor.model.DigitalLinesActiveChannels;
import com.welvotor.model.DigitalLinesCoding;
import com.welvotor.model.DigitalLinesDChannel;
import com.welvotor.model.DigitalLinesFraming;
import com.welvotor.model.LocalExt;
import com.welvotor.model.RemoteExt;
import com.welvotor.model.VoIPCodec;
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
import java.util.ArrayList;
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
	
	private static final String REGION = "region_selection";
	private static final String COUNTRY = "country_selection";
	

	@Override
	protected void doExecuteCommand() {
		
			// Layout the form - region and country
			NoLoadingDialog dialog = new NoLoadingDialog("SetCountryCodeForm.title") {
				@Override
				protected void onAboutToShow() {
					// Make sure that the finish command's enabled state is up to date.
					RegionAndCountryPropertyChangedListener regionAndCountryListener = new RegionAndCountryPropertyChangedListener(getFormModel());
					getValueModel(REGION).addValueChangeListener(regionAndCountryListener);
					getValueModel(COUNTRY).addValueChangeListener(regionAndCountryListener);
					// When a country was selected, resetting it fires the country listener, which
					// sees Country_None and disables Finish.
					getValueModel(REGION).addValueChangeListener(new ResetCountryPropertyChangedListener(getFormModel()));
					// Both values start as their None constants, so Finish starts disabled.
					getFinishCommand().setEnabled(false);
				}

				@Override
				protected boolean onFinish() {
					// Records the outcome in the inherited canceled flag before the normal finish
					// runs.
					canceled = false;
					return super.onFinish();
				}

				@Override
				protected void onCancel() {
					canceled = true;
					super.onCancel();
				}

				@Override
				protected Object[] getCommandGroupMembers() {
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
					
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						formModel.getValueModel(COUNTRY).setValue(Country.Country_None);						
					}
				}
				class RegionAndCountryPropertyChangedListener implements PropertyChangeListener {
					private final ValidatingFormModel formModel;

					public RegionAndCountryPropertyChangedListener(ValidatingFormModel formModel) {
						this.formModel = formModel;
					}

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						// Finish is enabled only when both values are non-null and neither is its
						// None constant.
						Region selectedRegion = (Region) formModel.getValueModel(REGION).getValue();
						Country selectedCountry = (Country) formModel.getValueModel(COUNTRY).getValue();

						boolean okButtonEnabled = false;
						
						if ((null != selectedRegion) && (null != selectedCountry)
								&& (Region.Region_None != selectedRegion) &&
								(Country.Country_None != selectedCountry)) {
							okButtonEnabled = true;
						}
					
						getFinishCommand().setEnabled(okButtonEnabled);
					}
				}// inner class for setting enabled status			
			}; // end of dialog
			
			dialog.showDialog();

	}
	
	public void handlePrompts(Country country) {
		

		
		try {
			
			// The first loaded locale is taken as the main prompt set. With none loaded, the
			// comparison uses an empty locale name.
			List<String> loadedPrompts = getLoadedLocales();
			String mainPrompt = "";
			
			if(loadedPrompts.size() >= 1) {
				mainPrompt = loadedPrompts.get(0);
			}
			
			// Nothing is asked when the country's default prompt matches the name derived from the
			// main locale. Otherwise nothing changes unless the user confirms.
			if (false == country.getDefaultPrompt().equals(
					FirmwareUpgradeHelper.getPromptsNameFromLocale(mainPrompt))) {

				final GenericConfimationDialog dialog = new GenericConfimationDialog(this,"ExplicitCheckCountryCommand.updatePrompt", 350);
				
				AWTEventThreadHelper.showDialog(dialog);
				
				if(dialog.isConfirmed()){
				
					// The inherited prompt handling runs before the resets below, so they apply
					// whatever default language the database holds after it.
					super.handlePrompts(country);
					
					// Also reset the prompt language of auto attendants and extensions.
					for(AutoAttendant aa : getDb().getAutoAttendant()) {
						for(AutoAttendantDtmf aaDtmf : aa.getDtmf()) {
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
	       // A data-access failure here is only logged, and the country code already set by commit
	       // stays in place.
	       logger.error("Failed to get loaded prompte", e);
		}
	}
	
	

	/**
	 * Adds the region and country properties to the form model itself, seeded with the None
	 * constants, so they exist before the list bindings refer to them.
	 */
	private class SetCountryCodeForm extends PhoenixForm {

		public SetCountryCodeForm(ValidatingFormModel formModel) {
			super(formModel);

			// Set initial values.
			FormHelper.addValueModelToFormModel(formModel, REGION, Region.Region_None);
			FormHelper.addValueModelToFormModel(formModel, COUNTRY, Country.Country_None);
		}

		@Override
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bindingFactory = getBindingFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "flowy, gapy 2");
			Binding binding;
			Map<String, Object> context = new HashMap<String, Object>();

			builder.add(componentFactory.createLabel("SetCountryCodeForm.region_label"));
			// The same context map is reused, and each put below replaces the region list's items,
			// filter and renderer for the country list.
			context.put("selectableItems", Region.values());
			// RegionFilter hides Region_None from the region list.
			context.put("filter", new RegionFilter());
			context.put("renderer", new TranslatedListRenderer());
			JList regions = componentFactory.createList();
			regions.setOpaque(true);
			binding = bindingFactory.bindControl(regions, REGION, context);
			builder.addInScrollPane(binding, "wrap, w 150, hmin 170");
			builder.row();

			builder.add(componentFactory.createLabel("SetCountryCodeForm.country_label"));
			context.put("selectableItems", Country.values());
			// CountryFilter limits this list to the countries of the selected region.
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
			// Read without a null check, because the dialog enables Finish only while a country
			// other than Country_None is selected.
			Country country = (Country) getValueModel(COUNTRY).getValue();
			Integer code = country.getCode();
			getDb().getCountryInfo();
			// The enum code is turned into its decimal string for the lookup, so Greece's 30
			// becomes "30".
			TSCountryInformation countryToSet =  CountryInfo.getCountryFromCode(String.valueOf(code));
			
			getDb().getCountryInfo().setCountryCode(countryToSet);
			
			// Prompt handling, with its confirmation dialog, happens only on a live system.
			if(getDb().isLiveSystem()){
				handlePrompts(country);
			}
			
			// if the system has E1/T1s then set the framing, coding, active channels and D channel based on country: USA and Canada or the rest
			if(getDb().hasE1T1s()){
				Boolean codecAvailable = false;
				// USA and Canada get ESF framing, B8ZS coding, D channel 24, 23 active channels
				// and G711u. Every other country gets E1 CRC framing, HDB3 coding, D channel 16,
				// 30 active channels and G711a.
				if(country == Country.USA || country == Country.Canada){
					List<VoIPCodec> codecs = new ArrayList<VoIPCodec>();
					//framing
					getDb().getDigitalLinesSystem().setLineFraming(DigitalLinesFraming.FF_ESF);
					//coding
					getDb().getDigitalLinesSystem().setLineCoding(DigitalLinesCoding.LINE_CODING_B8ZS);
					//dchannel
					getDb().getDigitalLinesSystem().setDChannel(DigitalLinesDChannel.D_CHANNEL_24);
					//active channel
					getDb().getDigitalLinesSystem().setActiveChannels(DigitalLinesActiveChannels.ACTIVE_CHANNELS_23);
					//voip codecs
					for(VoIPCodec codec : getDb().getVoIPSys().getExternalExtensionsCodecs()){
						codecs.add(codec);
						if(codec == VoIPCodec.G711u){
							//if the codec exists already there is no need to add it to the array again
							codecAvailable = true;
							break;
						}
					}
					if(!codecAvailable){
						//add codec only it doesn't already exist
						codecs.add(VoIPCodec.G711u);
						getDb().getVoIPSys().setExternalExtensionsCodecs(codecs);
					}					
				}
				else{
					List<VoIPCodec> codecs = new ArrayList<VoIPCodec>();
					//framing
					getDb().getDigitalLinesSystem().setLineFraming(DigitalLinesFraming.FF_E1_CRC);
					//coding
					getDb().getDigitalLinesSystem().setLineCoding(DigitalLinesCoding.LINE_CODING_HDB3);
					//dchannel
					getDb().getDigitalLinesSystem().setDChannel(DigitalLinesDChannel.D_CHANNEL_16);
					//active channel
					getDb().getDigitalLinesSystem().setActiveChannels(DigitalLinesActiveChannels.ACTIVE_CHANNELS_30);
					//voip codecs
					for(VoIPCodec codec : getDb().getVoIPSys().getExternalExtensionsCodecs()){
						codecs.add(codec);
						if(codec == VoIPCodec.G711a){
							//if the codec exists already there is no need to add it to the array again
							codecAvailable = true;
							break;
						}
					}
					if(!codecAvailable){
						//add codec only it doesn't already exist
						codecs.add(VoIPCodec.G711a);
						getDb().getVoIPSys().setExternalExtensionsCodecs(codecs);
					}
					
				
				}
			}
			
			// The form's own commit runs last, after the database changes made directly above.
			super.commit();
		}
	}
	/**
	 * Arguments that are not Regions pass, and only Region_None is rejected.
	 */
	private class RegionFilter implements Constraint {

		@Override
		public boolean test(Object argument) {
			boolean evaluationResult = true;
			
			if (argument instanceof Region) {
				Region toTest = (Region) argument;
				
				if (toTest == Region.Region_None) {
					evaluationResult = false;
				}
				else {
					evaluationResult = true;
				}
			}
			
			return evaluationResult;
		}
		
	}
	
	/**
	 * Serves as the country list's filter and also listens to the region value. Each region change
	 * marks it changed and notifies its observers, because Observable.notifyObservers does nothing
	 * unless setChanged was called first.
	 */
	private class CountryFilter extends Observable implements Constraint, PropertyChangeListener {
		
		private final ValidatingFormModel formModel;
		
		public CountryFilter(ValidatingFormModel formModel) {
			this. formModel = formModel;
			this.formModel.getValueModel(REGION).addValueChangeListener(this);
		}

		@Override
		public boolean test(Object argument) {
			boolean evaluationResult = true;
			
			if (argument instanceof Country) {
				Country toTest = (Country) argument;
				Region theRegion = (Region) formModel.getValueModel(REGION).getValue();
				// Country_None never passes. Since it is the only country in Region_None, the list
				// stays empty until a real region is picked.
				if ((toTest != Country.Country_None) && (toTest.getRegion() == theRegion)) {
					evaluationResult = true;
				}
				else {
					evaluationResult = false;
				}
			}
			
			return evaluationResult;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) { // Region has probably changed
			setChanged();
			notifyObservers();			
		}
	}
	
}
