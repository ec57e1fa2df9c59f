/*
 * Builds the transfer preferences panel: an intro label above a tabbed pane with local, remote,
 * ring group and auto attendant tabs. Each tab stacks small sub-forms vertically, one per setting
 * group, and each sub-form gets a help border with its own title and help key. Most settings are
 * single-choice lists filled with the values of a transfer action enum and drawn by a translating
 * radio-button renderer. The extension length uses a combo box whose renderer turns numbers into
 * translation keys.
 */
package com.welvotor.ui.commands.optionsMenu.transferPreferences;

import com.welvotor.model.SystemTransferBlindTransferAction;
import com.welvotor.model.SystemTransferBusyAction;
import com.welvotor.model.SystemTransferNoAnswerAction;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class TransferPreferencesForm extends PhoenixForm{

	public TransferPreferencesForm(FormModel formModel) {
		super(formModel);
	}

	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		
		// Two columns, with the second one growing; the intro label and the tab pane each sit on
		// their own row.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0", "[][grow]");
		builder.add(componentFactory.createLabel("OPT_TRANSF_Intro"));
		builder.row();
		
		JTabbedPane tabPane = componentFactory.createTabbedPane();

		// Tab order is fixed here: local, remote, ring group, auto attendant.
		componentFactory.addConfiguredTab(tabPane, "OPT_TRANSF_LETab", createLocalTab());
		componentFactory.addConfiguredTab(tabPane, "OPT_TRANSF_RETab", createRemoteTab());
		componentFactory.addConfiguredTab(tabPane, "OPT_TRANSF_RGTab", createRingGroupTab());
		componentFactory.addConfiguredTab(tabPane, "OPT_TRANSF_AATab", createAATab());
		
		builder.add(tabPane);

		return builder.getPanel();
	}

	private JComponent createLocalTab(){
		BindingFactory bindingFactory = getBindingFactory();
		// The outer builder only stacks the sub-forms. Each group's bindings and help border come
		// from its own MiGLayoutFormBuilder, so a new one is created per group.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10, fillx");

		MiGLayoutFormBuilder subBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, fillx");
		
		// The context map gives the list binding its choices and renderer. A fresh map and
		// renderer are built for each list, so no entry carries over from the previous group.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", SystemTransferBusyAction.values());
		context.put("renderer", new TranslatedRadioButtonListRender());
		Binding binding = bindingFactory.createBinding(JList.class, "transfer.local.busyAct", context);
		subBuilder.addSingle(binding);
		// Both local groups share the same help key and differ only in their titles.
		subBuilder.addHelpBorder("OPT_TRANSF_LEPanel1Title", "Help_Options_XferPref_LEXT");

		builder.add(subBuilder.getForm(), "growx");
		builder.row();
		
		subBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, fillx");
		context = new HashMap<String, Object>();
		context.put("selectableItems", SystemTransferNoAnswerAction.values());
		context.put("renderer", new TranslatedRadioButtonListRender());
		binding = bindingFactory.createBinding(JList.class, "transfer.local.noAnswerAct", context);
		subBuilder.addSingle(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_LEPanelTitle2", "Help_Options_XferPref_LEXT");

		builder.add(subBuilder.getForm(), "growx");
		
		return builder.getPanel();
	}
	
	/**
	 * Holds the same busy and no-answer groups as the local tab, bound to the remote paths,
	 * followed by two more groups: PSTN clearing and blind transfer.
	 */
	private JComponent createRemoteTab(){
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10, fillx");

		MiGLayoutFormBuilder subBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, fillx");
		
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", SystemTransferBusyAction.values());
		context.put("renderer", new TranslatedRadioButtonListRender());
		Binding binding = bindingFactory.createBinding(JList.class, "transfer.remote.busyAct", context);
		subBuilder.addSingle(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_REPanelTitle1", "Help_Options_XferPref_REXT");

		builder.add(subBuilder.getForm(), "growx");
		builder.row();
		
		subBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, fillx");
		context = new HashMap<String, Object>();
		context.put("selectableItems", SystemTransferNoAnswerAction.values());
		context.put("renderer", new TranslatedRadioButtonListRender());
		binding = bindingFactory.createBinding(JList.class, "transfer.remote.noAnswerAct", context);
		subBuilder.addSingle(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_REPanelTitle2", "Help_Options_XferPref_REXT");

		builder.add(subBuilder.getForm(), "growx");
		builder.row();
		
		subBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, fillx");
		// Added by property path alone, so the binding factory picks the control for this
		// property. The lists instead pass an explicit JList binding and context.
		subBuilder.add("transfer.remote.clearPSTNAfterTransfer");
		subBuilder.addHelpBorder("OPT_TRANSF_REPanelTitle3", "Help_Options_XferPref_REXT");
		
		builder.add(subBuilder.getForm(), "growx");
		builder.row();
		
		subBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, fillx");
		context = new HashMap<String, Object>();
		context.put("selectableItems", SystemTransferBlindTransferAction.values());
		context.put("renderer", new TranslatedRadioButtonListRender());
		binding = bindingFactory.createBinding(JList.class, "transfer.remote.blindTransfer", context);
		// Placed with add and a "wrap" constraint rather than addSingle, the only list in this
		// form added that way.
		subBuilder.add(binding, "wrap", "");
		subBuilder.addHelpBorder("OPT_TRANSF_REPanelTitle4", "Help_Options_XferPref_REXT");
		
		builder.add(subBuilder.getForm(), "growx");
		
		return builder.getPanel();
	}

	private JComponent createRingGroupTab(){
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10, fillx");

		MiGLayoutFormBuilder subBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, fillx");
		
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", SystemTransferBusyAction.values());
		context.put("renderer", new TranslatedRadioButtonListRender());
		Binding binding = bindingFactory.createBinding(JList.class, "transfer.ringGroup.busyAct", context);
		subBuilder.addSingle(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_RGPanelTitle1", "Help_Options_XferPref_RG");

		builder.add(subBuilder.getForm(), "growx");
		builder.row();
		
		subBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, fillx");
		context = new HashMap<String, Object>();
		context.put("selectableItems", SystemTransferNoAnswerAction.values());
		context.put("renderer", new TranslatedRadioButtonListRender());
		binding = bindingFactory.createBinding(JList.class, "transfer.ringGroup.noAnswerAct", context);
		// Only this list gets a growx constraint; the ring group busy list above is added without
		// one.
		subBuilder.addSingle(binding, "growx");
		subBuilder.addHelpBorder("OPT_TRANSF_RGPanelTitle2", "Help_Options_XferPref_RG");

		builder.add(subBuilder.getForm(), "growx");
		
		return builder.getPanel();
	}
	
	private JComponent createAATab(){
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10, fillx");

		// These sub-forms use "gapy 10" without fillx, unlike the sub-forms on the other three
		// tabs.
		MiGLayoutFormBuilder subBuilder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		
		Map<String, Object> context = new HashMap<String, Object>();
		// Lengths 0 to 7. PBXExtLengthListRenderer shows 0 as the not-used entry and every other
		// value as its digit-count key.
		context.put("selectableItems", new Integer[]{0,1,2,3,4,5,6,7});
		context.put("renderer",new PBXExtLengthListRenderer());
		Binding binding = bindingFactory.createBinding(JComboBox.class, "pbxExtensionLength", context);
		
		subBuilder.add(componentFactory.createLabel("OPT_TRANSF_AALabel1"), "spanx");
		subBuilder.add(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_AAPanelTitle1", "Help_Options_XferPref_AA");

		builder.add(subBuilder.getForm(), "growx");
		builder.row();
		
		subBuilder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		// Bound by property path only, like the remote PSTN setting.
		subBuilder.add("autoAttendant.disableTransferPrompts");
		subBuilder.addHelpBorder("OPT_TRANSF_AAPanelTitle2", "Help_Options_XferPref_AA");

		builder.add(subBuilder.getForm(), "growx");
		
		return builder.getPanel();
	}

	/**
	 * Turns a combo item into a translation key before passing it to the parent renderer. 0 maps
	 * to "NOT_USED" and any other value to "DIGITS_" plus the value, so 4 becomes "DIGITS_4".
	 */
	private static class PBXExtLengthListRenderer extends TranslatedListRenderer{

		/**
		 * Kept as a boxed Integer so equals matches the Integer items. A zero of another numeric
		 * type, such as Long, would not match and would get a DIGITS_ key instead.
		 */
		private final Integer ZERO = 0;

		@Override
		protected String getTextValue(Object value) {
			if(ZERO.equals(value)){
				return super.getTextValue("NOT_USED");
			}
			return super.getTextValue("DIGITS_"+value);
		}
	}
	
	private JComponent createHomePhoneTab(){
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10, fill");

		MiGLayoutFormBuilder subBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
		
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", new String[]{"PREFIX_**","PREFIX_*#"});
		context.put("renderer", new TranslatedListRenderer());
		Binding binding = bindingFactory.createBinding(JComboBox.class, "transfer.homePhonePrefix", context);
		subBuilder.add(binding, "gapafter 10");
		
		subBuilder.add(componentFactory.createLabel("OPT_TRANSF_Note"));
		subBuilder.addHelpBorder("OPT_TRANSF_HPPanelTitle", "Help_Options_XferPref_HOME");

		builder.add(subBuilder.getForm(), "growx, aligny top");
		
		return builder.getPanel();
	}
}
