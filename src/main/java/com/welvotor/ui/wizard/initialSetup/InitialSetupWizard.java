/*
 * Builds the initial setup wizard and runs it inside one data transaction. Once Spring has
 * injected the CommunicationManager, afterPropertiesSet adds all pages in display order, grouped
 * into titled progress stages. It reads the ConfigurationDb to add a page per ring group, PSTN
 * line and VoIP number. Showing the wizard starts a transaction and records the wizard in
 * WIZARD_RUNNING_KEY; Finish commits and Cancel reverts, and each clears the key only on success.
 * The Finish button stays hidden until the final page, or until the first page's exit choice
 * reveals it.
 */
package com.welvotor.ui.wizard.initialSetup;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.PSTN;
import com.welvotor.model.RingGroup;
import com.welvotor.model.VoIPNumber;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.wizard.common.PhoenixWizard;
import com.welvotor.ui.wizard.initialSetup.autoAttendant.AddAutoAttendantPage;
import com.welvotor.ui.wizard.initialSetup.autoAttendant.AutoAttendantsPage;
import com.welvotor.ui.wizard.initialSetup.autoAttendant.InitialAutoAttendantsPage;
import com.welvotor.ui.wizard.initialSetup.callRouting.CallRoutingGroup;
import com.welvotor.ui.wizard.initialSetup.callRouting.CallRoutingGroupSetupPage;
import com.welvotor.ui.wizard.initialSetup.callRouting.CallRoutingGroupingPage;
import com.welvotor.ui.wizard.initialSetup.callRouting.CallRoutingSetupPage;
import com.welvotor.ui.wizard.initialSetup.callRouting.FaxCallRoutingPage;
import com.welvotor.ui.wizard.initialSetup.lines.AddVoIPNumberPage;
import com.welvotor.ui.wizard.initialSetup.lines.InitialVoIPPage;
import com.welvotor.ui.wizard.initialSetup.lines.LinesPage;
import com.welvotor.ui.wizard.initialSetup.lines.PSTNPage;
import com.welvotor.ui.wizard.initialSetup.lines.VoIPNumbersPage;
import com.welvotor.ui.wizard.initialSetup.lines.VoIPServiceProviderPage;
import com.welvotor.ui.wizard.initialSetup.ringGroups.AddRingGroupPage;
import com.welvotor.ui.wizard.initialSetup.ringGroups.InitialRingGroupPage;
import com.welvotor.ui.wizard.initialSetup.ringGroups.RingGroupCallHandlingPage;
import com.welvotor.ui.wizard.initialSetup.ringGroups.RingGroupsPage;
import com.welvotor.ui.wizard.initialSetup.scheduling.InitialSchedulingPage;
import com.welvotor.ui.wizard.initialSetup.scheduling.SchedulingPage;
import com.welvotor.ui.wizard.initialSetup.users.AddResourcePage;
import com.welvotor.ui.wizard.initialSetup.users.AddUsersPage;
import com.welvotor.ui.wizard.initialSetup.users.InitialAddResourcePage;
import com.welvotor.ui.wizard.initialSetup.users.InitialAddUsersPage;
import com.welvotor.ui.wizard.initialSetup.users.UsersPage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class InitialSetupWizard extends PhoenixWizard implements InitializingBean{


	private static Log logger = LogFactory.getLog(InitialSetupWizard.class);
	
	/**
	 * The wizard that is showing, or null; the timeout dialog closes it before reloading.
	 */
	public static Object WIZARD_RUNNING_KEY = null;
	public static boolean CLOSED_ON_TIMEOUT = true;
	public static boolean COMBINE_KEY = false;

	/**
	 * Must be set before afterPropertiesSet runs, because building the pages reads the database
	 * through it.
	 */
	private CommunicationManager communicationManager;
	
	/**
	 * True leaves out the first page, which lets the user leave without running the wizard.
	 */
	private final boolean skipInitialPage;
	
	public InitialSetupWizard() {
		this(false);
	}
	
	public InitialSetupWizard(boolean skipInitialPage) {
		super("InitialSetupWizard");
		this.skipInitialPage = skipInitialPage;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		if (!skipInitialPage) {
			// This opening page can end the wizard at once; see InitialWizardPage.
			addPage(new InitialWizardPage());
		}
		
		// Each start and end pair groups the pages added between them under one titled progress
		// stage.
		startProgressStage("WelcomeWizardPage.title");
		addPage(new GenericInfoPage("WelcomeWizardPage",
				"WelcomeWizardPage.info"));
		addPage(new GenericInfoPage("BeforeYouBeginWizardPage",
				"BeforeYouBeginWizardPage.info"));
		endProgressStage();
		
		startProgressStage("AdminSettingsPage.title");
		addPage(new AdminSettingsPage(getDb()));
		endProgressStage();
		
		startProgressStage("InitialSchedulingPage.title");
		addPage(new InitialSchedulingPage());
		addPage(new SchedulingPage(getDb()));
		endProgressStage();
		
		startProgressStage("UsersPage.title");
		addPage(new InitialAddUsersPage(getDb()));
		addPage(new AddUsersPage(getDb()));
		addPage(new InitialAddResourcePage(getDb()));
		addPage(new AddResourcePage(getDb()));
		addPage(new UsersPage(getDb()));
		endProgressStage();
		
		startProgressStage("RingGroupsPage.title");
		addPage(new InitialRingGroupPage(getDb()));
		addPage(new AddRingGroupPage(getDb()));
		addPage(new RingGroupsPage(getDb()));
		// One call handling page is added per ring group that exists at this point; the set of
		// pages is fixed when the wizard is built.
		for (RingGroup rg : getDb().getRingGroup()) {
			addPage(new RingGroupCallHandlingPage(getDataManager(), rg));
		}
		endProgressStage();

		startProgressStage("LinesPage.title");
		
		
		addPage(new LinesPage(getDb()));
		addPage(new PSTNPage(getDb()));
		addPage(new InitialVoIPPage(getDb()));
		addPage(new VoIPServiceProviderPage(getDb()));
		addPage(new AddVoIPNumberPage(getDb()));
		addPage(new VoIPNumbersPage(getDb()));
		
		endProgressStage();
		
		startProgressStage("AutoAttendantsPage.title");
		
		addPage(new InitialAutoAttendantsPage(getDb()));
		addPage(new AddAutoAttendantPage(getDb()));
		addPage(new AutoAttendantsPage(getDb()));
		
		endProgressStage();
		
		startProgressStage("CallRoutingGroupingPage.title");
		
		addPage(new GenericInfoPage("CallRoutingGroupingPage", "CallRoutingGroupingPage.intro"));
		addPage(new FaxCallRoutingPage(getDb()));
		addPage(new CallRoutingGroupingPage(getDb()));
		// Each of the two fixed routing groups gets a setup page, followed by one routing page per
		// PSTN line and per VoIP number in the database.
		addPage(new CallRoutingGroupSetupPage(getDataManager(), CallRoutingGroup.GROUP1));
		addPage(new CallRoutingGroupSetupPage(getDataManager(), CallRoutingGroup.GROUP2));
		
		for (PSTN pstn : getDb().getAllPSTNs()) {
			addPage(new CallRoutingSetupPage(getDataManager(), pstn));
		}
		for (VoIPNumber voipNumber : getDb().getAllVoIPNumbers()) {
			addPage(new CallRoutingSetupPage(getDataManager(), voipNumber));
		}
		
		endProgressStage();

		
		startProgressStage("FinalWizardPage.title");
		
		addPage(new GenericInfoPage("FinalWizardPage", "FinalWizardPage.info") {
			// The last page swaps Next for Finish when shown, and onPrevious swaps them back when
			// the user steps back.
			public void onAboutToShow() {
				super.onAboutToShow();
				InitialSetupWizard.this.getDialog().getNextCommand().setVisible(false);
				InitialSetupWizard.this.getDialog().getFinishCommand().setVisible(true);
			}
			
			public void onPrevious() {
				super.onPrevious();
				InitialSetupWizard.this.getDialog().getNextCommand().setVisible(true);
				InitialSetupWizard.this.getDialog().getFinishCommand().setVisible(false);
			}
		});
		
		endProgressStage();
	
	}
	
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}
	
	/**
	 * Both helpers dereference communicationManager and throw NullPointerException if it was never
	 * set.
	 */
	private DataManager getDataManager() {
		return communicationManager.getDataManager();
	}
	
	private ConfigurationDb getDb(){
		return communicationManager.getDataManager().getDb();
	}
	
	@Override
	public void onAboutToShow() {
		// Edits made while the wizard runs belong to this transaction until onFinish commits it or
		// onCancel reverts it.
		communicationManager.getDataManager().startTransaction();
		WIZARD_RUNNING_KEY = this;
		// Finish stays hidden until the final page or the first page's exit choice shows it.
		getDialog().getFinishCommand().setVisible(false);
	}

	@Override
	protected boolean onCancel() {
		if (!(getDialog().getCurrentPage() instanceof InitialWizardPage)){
		}
		try{
			// If reverting fails, the error is logged, a dialog is shown, and returning false
			// keeps the wizard open with WIZARD_RUNNING_KEY still set.
			communicationManager.getDataManager().revertTransaction();
		}
		catch(TSDataAccessException e){
			logger.error("Could not cancel initial setup wizard", e);
			new GenericErrorDialog("Connect_Error").showDialog();
			return false;
		}
		WIZARD_RUNNING_KEY = null;
		return true;
	}

	@Override
	protected boolean onFinish() {
		try{
			// A failed commit is handled the same way: it is logged, an error dialog is shown, and
			// false keeps the wizard open.
			communicationManager.getDataManager().commitTransaction();
		}
		catch(TSDataAccessException e){
			logger.error("Could not finish initial setup wizard", e);
			new GenericErrorDialog("Connect_Error").showDialog();
			return false;
		}
		// Clearing the key records that no setup wizard is showing.
		WIZARD_RUNNING_KEY = null;
		return true;
	}

}
