/*
 * Builds the transfer-preferences options form, binding Swing controls to a TransferPreferences
 * object through a Spring Rich Client form model created in the constructor. createFormControl
 * puts an intro label above a tabbed pane, and each of its five tabs comes from a private method.
 * Each tab method stacks sections in a MiG layout, one section per row. A section binds one model
 * property, or a label plus one property, and gets its own help border. Enum-valued properties are
 * offered as lists or combo boxes holding every constant of the enum.
 */
package com.welvotor.phoenix.commands.optionsMenu.transferPreferences;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class TransferPreferencesForm
		extends AbstractForm {

	/**
	 * The two choices offered by the home-phone prefix combo box; the combo's
	 * PropertiesListRenderer draws them instead of the raw strings being shown directly.
	 */
	private String[] prefixStrings = new String[]{ "PREFIX_**", "PREFIX_*#" };

	public TransferPreferencesForm(TransferPreferences prefs) {
		// The form model wraps the given preferences object under the form id
		// "TransferPreferencesForm", so every binding created later reads and writes that same
		// object.
		super(FormModelHelper.createFormModel(prefs, "TransferPreferencesForm"));
	}

	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		JPanel panel = componentFactory.createPanel();
		// The 10-pixel horizontal and vertical gaps separate the intro label in NORTH from the
		// tabbed pane in CENTER.
		panel.setLayout(new BorderLayout(10,10));

		panel.add(componentFactory.createLabel("OPT_TRANSF_Intro"),
				BorderLayout.NORTH);

		// Tabs appear in the order they are added below: local, remote, ring group, AA, home
		// phone.
		JTabbedPane tabPane = componentFactory.createTabbedPane();

		componentFactory.addConfiguredTab(tabPane, "OPT_TRANSF_LETab",
				createLocalTab());
		componentFactory.addConfiguredTab(tabPane, "OPT_TRANSF_RETab",
				createRemoteTab());
		componentFactory.addConfiguredTab(tabPane, "OPT_TRANSF_RGTab",
				createRingGroupTab());
		componentFactory.addConfiguredTab(tabPane, "OPT_TRANSF_AATab",
				createAATab());
		componentFactory.addConfiguredTab(tabPane, "OPT_TRANSF_HPTab",
				createHomePhoneTab());
		panel.add(tabPane, BorderLayout.CENTER);
		return panel;
	}

	private JComponent createLocalTab() {

		SwingBindingFactory bindingFactory =
				(SwingBindingFactory) getBindingFactory();

		// The outer builder holds one section per row; "fillx" lets the "growx" given to each
		// section stretch it across the tab.
		MiGLayoutBuilder builder = new MiGLayoutBuilder(
				"gapy 10, fillx");

		// Each section gets a fresh sub-builder so that each addHelpBorder call frames only that
		// section's binding.
		MiGLayoutFormBuilder subBuilder = new MiGLayoutFormBuilder(
				getBindingFactory(),
				"gapy 10, fillx");

		// Offers every BusyAction constant, in declaration order, as the choices for localBusyAct.
		Binding binding = bindingFactory.createBoundList("localBusyAct",
				BusyAction.values());
		JList list = (JList) binding.getControl();
		// A non-opaque list lets the section's background show through behind the choices.
		list.setOpaque(false);
		FormHelper.renderAsRadioButtonList(list, true);

		subBuilder.addSingle(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_LEPanel1Title",
				"Help_Options_XferPref_LEXT");

		builder.add(subBuilder.getForm(),"growx");
		builder.row();

		// A new sub-builder replaces the previous one, whose form has already been added to the
		// outer builder.
		subBuilder = new MiGLayoutFormBuilder(
				getBindingFactory(),
				"gapy 10, fillx");

		binding = bindingFactory.createBoundList("localNoAnswerAct",
				NoAnswerAction.values());
		list = (JList) binding.getControl();
		list.setOpaque(false);
		FormHelper.renderAsRadioButtonList(list, true);

		subBuilder.addSingle(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_LEPanelTitle2", "Help_Options_XferPref_LEXT");

		builder.add(subBuilder.getForm(),"growx");
		builder.row();

		return builder.getPanel();
	}

	private JComponent createRemoteTab() {

		SwingBindingFactory bindingFactory =
				(SwingBindingFactory) getBindingFactory();

		MiGLayoutBuilder builder = new MiGLayoutBuilder(
				"gapy 10, fillx");

		MiGLayoutFormBuilder subBuilder = new MiGLayoutFormBuilder(
				getBindingFactory(),
				"gapy 10, fillx");

		Binding binding = bindingFactory.createBoundList("remoteBusyAct",
				BusyAction.values());
		JList list = (JList) binding.getControl();
		list.setOpaque(false);
		FormHelper.renderAsRadioButtonList(list, true);

		subBuilder.addSingle(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_REPanelTitle1", "Help_Options_XferPref_REXT");

		builder.add(subBuilder.getForm(),"growx");
		builder.row();

		subBuilder = new MiGLayoutFormBuilder(
				getBindingFactory(),
				"gapy 10, fillx");

		binding = bindingFactory.createBoundList("remoteNoAnswerAct",
				NoAnswerAction.values());
		list = (JList) binding.getControl();
		list.setOpaque(false);
		FormHelper.renderAsRadioButtonList(list, true);

		subBuilder.addSingle(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_REPanelTitle2", "Help_Options_XferPref_REXT");

		builder.add(subBuilder.getForm(),"growx");
		builder.row();

		subBuilder = new MiGLayoutFormBuilder(
				getBindingFactory(),
				"gapy 10, fillx");

		// A bound boolean property appears as a check box; setBorderPainted(true) makes Swing draw
		// the check box's border.
		binding = bindingFactory.createBoundCheckBox("remoteClearPSTNAfterTransfer");
		((JCheckBox) binding.getControl()).setBorderPainted(true);

		subBuilder.add(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_REPanelTitle3", "Help_Options_XferPref_REXT");

		builder.add(subBuilder.getForm(),"growx");
		builder.row();

		subBuilder = new MiGLayoutFormBuilder(
				getBindingFactory(),
				"gapy 10, fillx");

		binding = bindingFactory.createBoundList("remoteBlindTransfer",
				BlindTransferAction.values());
		list = (JList) binding.getControl();
		FormHelper.renderAsRadioButtonList(list, true);

		// Added with the "wrap" constraint, so anything added to this sub-builder after it would
		// start on a new row.
		subBuilder.add(binding,"wrap","");
		subBuilder.addHelpBorder("OPT_TRANSF_REPanelTitle4", "Help_Options_XferPref_REXT");

		builder.add(subBuilder.getForm(),"growx");
		builder.row();

		return builder.getPanel();
	}

	private JComponent createRingGroupTab() {

		SwingBindingFactory bindingFactory =
				(SwingBindingFactory) getBindingFactory();

		MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10, fillx");

		MiGLayoutFormBuilder subBuilder = new MiGLayoutFormBuilder(
				getBindingFactory(),
				"gapy 10, fillx");

		Binding binding = bindingFactory.createBoundList("ringGroupBusyAct",
				BusyAction.values());
		JList list = (JList) binding.getControl();
		list.setOpaque(false);
		FormHelper.renderAsRadioButtonList(list, true);

		subBuilder.addSingle(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_RGPanelTitle1", "Help_Options_XferPref_RG");

		builder.add(subBuilder.getForm(),"growx");
		builder.row();

		subBuilder = new MiGLayoutFormBuilder(
				getBindingFactory(),
				"gapy 10, fillx");

		binding = bindingFactory.createBoundList("ringGroupNoAnswerAct",
				NoAnswerAction.values());
		list = (JList) binding.getControl();
		list.setOpaque(false);
		FormHelper.renderAsRadioButtonList(list, true);

		// Unlike the other addSingle calls, this one passes "growx" so the list stretches across
		// the section.
		subBuilder.addSingle(binding,"growx");
		subBuilder.addHelpBorder("OPT_TRANSF_RGPanelTitle2", "Help_Options_XferPref_RG");

		builder.add(subBuilder.getForm(),"growx");
		builder.row();

		return builder.getPanel();
	}

	private JComponent createAATab() {

		SwingBindingFactory bindingFactory =
				(SwingBindingFactory) getBindingFactory();

		MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10, fillx");

		MiGLayoutFormBuilder subBuilder = new MiGLayoutFormBuilder(
				getBindingFactory(),
				"gapy 10");

		// The extension-length combo lists every ExtLength constant; PropertiesListRenderer draws
		// each entry.
		Binding binding = bindingFactory.createBoundComboBox("pbxExtensionLength",
				ExtLength.values());
		((JComboBox) binding.getControl()).setRenderer(
				new PropertiesListRenderer());

		// "spanx" lets the label span all columns, so the combo box that follows sits on a
		// separate row beneath it.
		subBuilder.add(new JLabel(getMessage("OPT_TRANSF_AALabel1")),"spanx");
		subBuilder.add(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_AAPanelTitle1", "Help_Options_XferPref_AA");

		builder.add(subBuilder.getForm(),"growx");
		builder.row();

		subBuilder = new MiGLayoutFormBuilder(
				getBindingFactory(),
				"gapy 10");

		binding = bindingFactory.createBoundCheckBox("disableTransferPrompts");
		((JCheckBox) binding.getControl()).setBorderPainted(true);

		subBuilder.add(binding);
		subBuilder.addHelpBorder("OPT_TRANSF_AAPanelTitle2", "Help_Options_XferPref_AA");

		builder.add(subBuilder.getForm(),"growx");
		builder.row();

		return builder.getPanel();
	}

	private JComponent createHomePhoneTab() {

		SwingBindingFactory bindingFactory =
				(SwingBindingFactory) getBindingFactory();

		// "fill" rather than "fillx" lets the layout take the tab's height as well, and the
		// section's "aligny top" keeps it at the top of that space.
		MiGLayoutBuilder builder = new MiGLayoutBuilder(
				"gapy 10, fill");

		MiGLayoutFormBuilder subBuilder = new MiGLayoutFormBuilder(
				getBindingFactory(),
				"gapy 10");

		// Unlike the other combo boxes, this one is filled from the prefixStrings array rather
		// than from an enum.
		Binding binding = bindingFactory.createBoundComboBox("homePhonePrefix",
				prefixStrings);
		((JComboBox) binding.getControl()).setRenderer(
				new PropertiesListRenderer());

		// "gapafter 10" puts 10 pixels between the combo box and the note label beside it.
		subBuilder.add(binding,"gapafter 10");
		subBuilder.add(new JLabel(getMessage("OPT_TRANSF_Note")));
		subBuilder.addHelpBorder("OPT_TRANSF_HPPanelTitle","Help_Options_XferPref_HOME");

		builder.add(subBuilder.getForm(), "growx, aligny top");

		return builder.getPanel();
	}
}
