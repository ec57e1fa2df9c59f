/*
 * Top-level call cascade form: it shows a tab per time mode, each holding tabs for the busy,
 * no-answer, answered and do-not-disturb sub-forms, all sharing this form's FormModel. The static
 * factories choose which target type arrays and answered actions each kind of extension or ring
 * group gets, and a null array drops its tab. createFormControl reads the mode list through getDb,
 * which goes through getDataManager and getCommunicationManager. The communication manager is
 * therefore either set beforehand through the setter or looked up from the application context on
 * first use.
 */
package com.welvotor.ui.form.callCascade;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.CallCascadeAnsweredAction;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.ModeInfo;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;

public class CallCascadeModeForm extends PhoenixForm
{
    protected static final Log logger = LogFactory.getLog(PhoenixCommand.class);
    private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private static final Border TAB_BORDER = new EmptyBorder( 5, 5, 5, 5 );

	private CommunicationManager communicationManager;
	private final CallHandlingTargetType[][] busyTargetTypes;
	private final CallHandlingTargetType[][] noAnswerTargetTypes;
	private final CallHandlingTargetType[][] answeredTargetTypes;
	private final CallHandlingTargetType[][] dndTargetTypes;
	private final CallCascadeAnsweredAction[] answeredActions;
	
	/**
	 * Private so that instances come only from the factory methods below.
	 */
	private CallCascadeModeForm(FormModel formModel, CallHandlingTargetType[][] busyTargetTypes,
			CallHandlingTargetType[][] noAnswerTargetTypes, CallHandlingTargetType[][] answeredTargetTypes,
			CallHandlingTargetType[][] dndTargetTypes, CallCascadeAnsweredAction[] answeredActions)
	{
		super(formModel);
    	this.busyTargetTypes = busyTargetTypes;
        this.noAnswerTargetTypes = noAnswerTargetTypes;
        this.answeredTargetTypes = answeredTargetTypes;
        this.dndTargetTypes = dndTargetTypes;
        this.answeredActions = answeredActions;
	}
	
	public static org.springframework.richclient.form.Form createLocalExtForm(FormModel formModel)
	{
		return new CallCascadeModeForm(formModel, 
				CallCascadeViewOptions.localExtensionBusy, CallCascadeViewOptions.noAnswer, 
				CallCascadeViewOptions.answered, CallCascadeViewOptions.doNotDisturb, 
				CallCascadeViewOptions.answeredComboLocalExtension);
	}

	public static Form createRemoteExtForm(FormModel formModel)
	{
    	// Passing null for the DnD types leaves remote extensions, like ring groups, without a dnd
    	// tab.
    	return new CallCascadeModeForm(formModel, 
    			CallCascadeViewOptions.remoteExtensionBusy, CallCascadeViewOptions.noAnswer, 
    			CallCascadeViewOptions.answered, null,
    			CallCascadeViewOptions.answeredComboRemoteExtension);
	}

	public static Form createRingGroupForm(FormModel formModel)
	{
    	return new CallCascadeModeForm(formModel, 
    			CallCascadeViewOptions.ringGroupBusy, CallCascadeViewOptions.ringGroupNoAnswer, 
    			CallCascadeViewOptions.answered, null,
    			CallCascadeViewOptions.answeredComboRingGroup);
	}

	@Override
	protected JComponent createFormControl()
	{
		final ComponentFactory cf = getComponentFactory();
		MiGLayoutBuilder layout = new MiGLayoutBuilder("ins 10, fillx");
		PageComponent page = (PageComponent)getActiveWindow().getPage().getActiveComponent();
		// With no active page component the panel is returned empty and the mode list is never
		// read.
		if (page == null) return layout.getPanel();
		
		List<ModeInfo> modes = getDb().getMode().getInfo();
		
    	JTabbedPane timeModePane = cf.createTabbedPane();
    	
		// Only the first two modes are shown, so the list must hold at least two ModeInfo entries
		// or get throws IndexOutOfBoundsException. j is also the mode index given to each
		// sub-form.
		for (int j=0; j<2; ++j)
		{
			ModeInfo mode = modes.get(j);
	    	JTabbedPane cascadePane = cf.createTabbedPane();
	    	cascadePane.setBorder(TAB_BORDER);
	        String modeLabel = getMessages().getMessage(mode);
	        
	        if( busyTargetTypes != null )
	        {
		        // Every sub-form is built anew on each call and bound to the same form model, with
		        // its paths selecting mode j.
		        BusyForm busyForm =  new BusyForm (getFormModel(), j, busyTargetTypes );
				cf.addConfiguredTab(cascadePane, "busy", busyForm.getControl());
	        }
	        if( noAnswerTargetTypes != null )
	        {
		        NoAnswerForm noAnswerForm =  new NoAnswerForm (getFormModel(), j, noAnswerTargetTypes );
				cf.addConfiguredTab(cascadePane, "noAnswer", noAnswerForm.getControl());
	        }
	        if( answeredTargetTypes != null )
	        {
		        AnsweredForm answeredForm =  new AnsweredForm (getFormModel(), j, answeredTargetTypes, answeredActions );
				cf.addConfiguredTab(cascadePane, "answered", answeredForm.getControl());
	        }
	        if( dndTargetTypes != null )
	        {
		        DnDForm dndForm =  new DnDForm (getFormModel(), j, dndTargetTypes );
				cf.addConfiguredTab(cascadePane, "dnd", dndForm.getControl());
	        }
	        // The outer tab title is the message resolved for the ModeInfo, while the inner tabs
	        // pass fixed strings.
	        cf.addConfiguredTab(timeModePane, modeLabel, cascadePane);
        }
		layout.add(timeModePane);
		return layout.getPanel();
	}
	
	public CommunicationManager getCommunicationManager()
	{
		// The lookup runs only while the field is null; the fetched bean is kept, so later calls
		// skip the context and the warning.
		if (communicationManager == null)
		{
			logger.warn("Communication manager not set attempting to retrieve from app context");

			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();

			communicationManager = (CommunicationManager) ctx.getBean( COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager)
	{
		this.communicationManager = communicationManager;
	}

	public DataManager getDataManager()
	{
		// Each call goes through getCommunicationManager, so the first one may trigger the
		// application context lookup.
		return getCommunicationManager().getDataManager();
	}
	
	public ConfigurationDb getDb()
	{
		return getDataManager().getDb();
	}

}
