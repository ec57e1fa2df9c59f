/*
 * Validates the boxId property by counting the active boxes that could host the extension, and
 * passes only when more than one qualifies. The selected box always counts. Any other active box
 * counts when ModelHelper finds a free local extension on it for the current extension type. When
 * a location value model is set and asks for external use, that extension must also have external
 * access enabled. The configuration database is reached through a communication manager that is
 * injected or looked up lazily.
 */
package com.welvotor.ui.view.localExts.constraint;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.ExtLocation;
import com.welvotor.model.ExtensionType;
import com.welvotor.model.LocalExt;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class UnitAvailableConstraint extends LocalExtConstraint {
	
	private ValueModel extTypeVM = null;
	private ValueModel locationVM = null;
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	public UnitAvailableConstraint(FormModel formModel) {
		super("boxId");
		this.extTypeVM = formModel.getValueModel("extensionType");
	}
	
	protected static Log logger = LogFactory.getLog(ExtensionTypeListener.class);
	private CommunicationManager communicationManager;

	public CommunicationManager getCommunicationManager() {
		// When nothing was injected, the manager is fetched from the application context by bean
		// name and cached.
		if (this.communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			this.communicationManager = (CommunicationManager)ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public ConfigurationDb getDb() {
		return getCommunicationManager().getDataManager().getDb();
	}
	
	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		boolean moreThanOneUnit = false;
		ConfigurationDb db = getDb();
		int count = 0;
		// A null unit matches no box, so every active box has to qualify through its own free
		// extension.
		Integer unit = (Integer)accessStrategy.getPropertyValue(getPropertyName());
		
		for (Box box : db.getBox()) {
			if (box.isActive() ) {
				Integer boxId = box.getBoxId();
				if (unit != null && unit.equals(boxId)) {
					//The currently selected unit always counts
					count++;					
				} else {
					//Now check the Box for extensions
					boolean isAnalog = (extTypeVM.getValue() == ExtensionType.REGULAREXT);
					// The analog flag passed to the search is true only when the form's type is a
					// regular extension.
					LocalExt availableExt = ModelHelper.findNextAvailableLocalExt(getDb(), boxId, null, isAnalog);
					boolean externalRequirementPassed = true;
					
					if (locationVM != null) {
						if (locationVM.getValue() == ExtLocation.LOC_EXTERNAL || locationVM.getValue() == ExtLocation.LOC_BOTH){
							//This test uses an external line, so the available
							//extension must have external access enabled.
							if(availableExt != null && !availableExt.isExternalEnabled()) {
								externalRequirementPassed = false;
							}
							
						}
						
					}
					if(externalRequirementPassed && availableExt != null) {
						count++;
					}
				}
			}
			// Recomputed after every box; since count never drops, the final value equals count >
			// 1. For example, the selected box plus one other box with a free extension gives 2
			// and passes, while the selected box alone gives 1 and fails.
			if (count>1) {
				//There is more than one unit available.
				moreThanOneUnit = true;
			} else {
				moreThanOneUnit = false;
			}
		}
		
		return moreThanOneUnit;
	}

}
