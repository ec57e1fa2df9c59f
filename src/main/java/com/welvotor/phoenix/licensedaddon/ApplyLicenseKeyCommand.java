/*
 * Base for license-activation commands. doExecuteCommand opens a loadable dialog whose form the
 * subclass supplies through createDialogForm. On finish it commits the form and sends the entered
 * key as a command entry to the selected box's applyKeyCommand path through the data manager, then
 * shows a success or failure dialog and refreshes the licensed add-on page if it is open. A model
 * passed to preloadObject serves the next execution only. ApplyLicenseKeyObject carries the
 * selection and key the forms bind to, along with the derived system id.
 */
package com.welvotor.phoenix.licensedaddon;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.GenericInfoDialog;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.AbstractForm;

public abstract class ApplyLicenseKeyCommand extends PhoenixCommand {

	/**
	 * Resolved once when the class loads, so the application services must be available before
	 * first use.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	/**
	 * The selected box string fills {0} unchanged, e.g. "2" gives
	 * /db/feature/box[2]/applyKeyCommand.
	 */
	private static final String APPLY_KEY_COMMAND_PATH = "/db/feature/box[{0}]/applyKeyCommand";
	/**
	 * Consumed by the next doExecuteCommand and cleared after the dialog is shown.
	 */
	private LicensedAddon preloadedModel = null;
	
	protected abstract AbstractForm createDialogForm(ActionCommand finishCommand, ApplyLicenseKeyObject model);
	
	protected abstract String getFinishCommandMessage();
	protected abstract String getDialogTitle();
	
	public void preloadObject(LicensedAddon licensedAddon) {
		this.preloadedModel = licensedAddon;
	}
	
	protected void onSuccess() {
		new GenericInfoDialog(getMessage("Feature_Activated_Title"),getMessage("Valid_License_Entered_Label")).showDialog();
	}
	
	protected void onFailure() {
		new GenericErrorDialog(getMessage("Invalid_License_Code_Label")).showDialog();
	}
	
	protected int getDialogHeight() {
		return 200;
	}
	
	protected int getDialogWidth() {
		return 500;
	}
	
	@Override
	protected void doExecuteCommand() {
		new LoadableApplicationDialog<LicensedAddon>(getDialogTitle(), getDialogWidth(), getDialogHeight()) {

			private AbstractForm form;
			// Created when the anonymous dialog is constructed, so it captures preloadedModel
			// before doExecuteCommand clears it; it copies the preloaded add-on's info when there
			// is one.
			private ApplyLicenseKeyObject model = new ApplyLicenseKeyObject(preloadedModel);
			
			@Override
			public JComponent createDialogContentPane() {
				// Without a preload, the base dialog's own content pane is used, with the loader
				// from getLoader; with one, the form is built straight away.
				if (preloadedModel == null) {
					return super.createDialogContentPane();
				}
				super.loadForm();
				return getRootForm();
			}
			
			@Override
			protected JComponent createForm() {
				// Hands over this dialog's finish command so the form can place its button itself.
				form = ApplyLicenseKeyCommand.this.createDialogForm(getFinishCommand(), model);
				addCommitableForm(form);
				return form.getControl();
			}

			@Override
			protected ActionCommand getFinishCommand() {
				ActionCommand cmd = super.getFinishCommand();
				// The subclass returns a message key, e.g. "Activate", which is looked up here.
				cmd.setLabel(getMessage(ApplyLicenseKeyCommand.this.getFinishCommandMessage()));
				return cmd;
			}
			
			@Override
			protected Object[] getCommandGroupMembers() {
				// Only cancel is in the button group; the finish button is placed by the form.
				return new AbstractCommand[]{getCancelCommand()};
			}

			@Override
			protected String getCancelCommandId() {
				return "Button_Close";
			}
			
			@Override
			public boolean onFinish() {
				// Commits first so selectedBox and key in the model hold what the user entered.
				commitAllForms();
				String cmdPath = MessageFormat.format(APPLY_KEY_COMMAND_PATH, model.getSelectedBox());
				CommandEntry cmdEntry = new CommandEntry(cmdPath);
				cmdEntry.setValue(model.getKey());
				try {
					ApplyLicenseKeyCommand.this.getDataManager().execute(cmdEntry);
					ApplyLicenseKeyCommand.this.onSuccess();
					String currentPage = getActiveWindow().getPage().getActiveComponent().getId();
					if (currentPage.equals("Licensed_AddOn")) {
						// Switch away and back to refresh the licensed add-on page
						getActiveWindow().showPage("EmptyView");
						getActiveWindow().showPage(currentPage);
					}
					return true;
				} catch (TSDataAccessException e) {
					ApplyLicenseKeyCommand.this.onFailure();
					return false;
				}
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected AbstractModelLoader<LicensedAddon> getLoader() {
				return (LicensedAddonLoader)getApplicationContext().getBean("licensedAddonLoader");
			}

			@Override
			protected LicensedAddon getModelObject() {
				return model;
			}
			
		}.showDialog();
		// Clears the preload so a later execution without preloadObject uses the loader again.
		preloadedModel = null;
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		return true;
	}
	
	public String getMessage(String key, String... args) {
		return messageSource.getMessage(key, args);
	}

	/**
	 * Form model that extends LicensedAddon with the selected box, feature and key; the system id
	 * and box list are derived from the inherited systemIds map.
	 */
	protected static class ApplyLicenseKeyObject extends LicensedAddon {
		
		private String selectedBox;
		private TSFeature selectedFeature;
		private String key;
		
		public ApplyLicenseKeyObject(LicensedAddon preloadedModel) {
			if (preloadedModel != null) {
				preloadedModel.copyInfoTo(this);
			}
		}
		
		@Override
		public void setConnectedBox(int connectedBox) {
			// Keeps selectedBox in step with the connected box as a string, e.g. 4 becomes "4".
			this.selectedBox = String.valueOf(connectedBox);
			super.setConnectedBox(connectedBox);
		}
		
		public String getSelectedBox() {
			return selectedBox;
		}
		
		public void setSelectedBox(String selectedBox) {
			this.selectedBox = selectedBox;
		}
		
		public TSFeature getSelectedFeature() {
			return selectedFeature;
		}
		
		public void setSelectedFeature(TSFeature selectedFeature) {
			this.selectedFeature = selectedFeature;
		}
		
		public String getSystemId() {
			// Returns the id stored under the selected box, so selectedBox must equal one of the
			// map's keys.
			return (String)getSystemIds().get(selectedBox);
		}
		
		// The system id is derived from the selected box, so writes are ignored.
		public void setSystemId(String systemId) { }
	
		public String getKey() {
			return key;
		}
		
		public void setKey(String key) {
			this.key = key;
		}
		
		public List<String> getBoxList() {
			// A fresh list on each call, in the map's key iteration order.
			return new ArrayList<String>(getSystemIds().keySet());
		}

		public List<TSFeature> getFeatureList() {
			List<TSFeature> featureList = new ArrayList<TSFeature>();
			for (TSFeature feature : getFeatures().values()) {
				// Only features that are both uninstallable and available are listed, in the
				// features map's order.
				if (feature.isUninstallable() && feature.isFeatureAvailable()) {
					featureList.add(feature);
				}
			}
			return featureList;
		}
		
	}
	
}
