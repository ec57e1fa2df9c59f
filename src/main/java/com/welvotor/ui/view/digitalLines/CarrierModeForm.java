/*
 * Builds the carrier mode panel of the digital lines view on the shared DigitalLines form model.
 * On a live system that has an E1/T1 box it first shows that box's priState as a label, then two
 * combo boxes for the D channel and the active channels, each listing all enum values narrowed by
 * a region constraint. The ConfigurationDb is reached through a CommunicationManager that is
 * fetched lazily from the Spring application context when none has been set. Because the
 * constructor calls getDb(), that lookup happens during construction.
 */
package com.welvotor.ui.view.digitalLines;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DigitalLinesActiveChannels;
import com.welvotor.model.DigitalLinesDChannel;
import com.welvotor.phoenix.common.ui.binding.PropertiesLabelBinding;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PRIChannelsRegionConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;

import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.form.binding.Binding;

public class CarrierModeForm extends PhoenixForm {
	
	
	
	/**
	 * Property path prefix such as "box[2]", or null when the db has no E1/T1 box, which hides the
	 * state label.
	 */
	private String boxWithE1T1 = null;
	
	public CarrierModeForm(FormModel formModel) {
		super(formModel);
		
		// property path of the box holding the E1/T1 interface (box ids are 1-based)
		if(getDb().getE1T1Box() != null){
			// Example: a box id of 3 gives "box[2]".
			boxWithE1T1 = "box[" + String.valueOf(getDb().getE1T1Box().getBoxId()-1) + "]";
		}
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");

		
		// The label is added only when both the box path exists and the system is live; otherwise
		// the combos start the form.
		if(boxWithE1T1 != null & getDb().isLiveSystem()){
			builder.add(new PropertiesLabelBinding(getFormModel(), boxWithE1T1 + ".priState"));
			builder.row();
		}
		
		
		HashMap<String, Object> context = new HashMap<String, Object>();
		// Every enum value is passed in; PRIChannelsRegionConstraint decides which of them the
		// combo actually offers.
		context.put("selectableItems", DigitalLinesDChannel.values());
		context.put("filter", new PRIChannelsRegionConstraint());
		context.put("renderer", new TranslatedListRenderer());
		
		Binding binding = getBindingFactory().createBinding(JComboBox.class, "digitalLinesSystem.DChannel", context);
		// "sgx 1" puts both combos in one MigLayout size group so they get the same width.
		builder.add(binding, "growx, sgx 1");
		builder.row();
		
		context = new HashMap<String, Object>();
		context.put("selectableItems", DigitalLinesActiveChannels.values());
		context.put("filter", new PRIChannelsRegionConstraint());
		context.put("renderer", new TranslatedListRenderer());
		
		binding = getBindingFactory().createBinding(JComboBox.class, "digitalLinesSystem.activeChannels", context);
		builder.add(binding, "growx, sgx 1");
		builder.row();
		
		// Wraps everything added so far in a titled border with a help link.
		builder.addHelpBorder("CarrierModeForm.title.label", "Help_CarrierMode");
		
		
		return builder.getForm();
	}
	
		/**
		 * Static, so all instances share one logger.
		 */
		protected static Log logger = LogFactory.getLog(ExtensionTypeListener.class);
		/**
		 * On a miss it logs a warning, asks the Spring context for the bean named by
		 * COMMUNICATION_MANAGER_NAME and caches it; a missing bean makes getBean throw, which
		 * reaches the caller.
		 */
		public CommunicationManager getCommunicationManager() {
			if( communicationManager == null ) {
				logger.warn("Communication manager not set attempting to retrieve from app context");
				Application app = Application.instance();
				ApplicationContext ctx = app.getApplicationContext();
				communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
			}
			
			return communicationManager;
		}
		
		public void setCommunicationManager( CommunicationManager communicationManager) {
			this.communicationManager = communicationManager;
		}
		private CommunicationManager communicationManager;
		private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
		
		/**
		 * Nothing is cached here; each call goes through the manager and its data manager again.
		 */
		public ConfigurationDb getDb() {
			return getCommunicationManager().getDataManager().getDb();
		}
}
