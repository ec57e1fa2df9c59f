/*
 * Builds the music-on-hold panel, with every field bound by property path to the shared form
 * model. Rows go into a MiG layout builder in order: an intro label, a radio list of on-hold
 * actions beside a button that loads an audio file, the stored music duration with a delete
 * button, the file date, and the volume control. A disable rule on the duration governs the delete
 * button, and the whole panel sits inside a help border.
 */
package com.welvotor.ui.view.onhold;

import com.welvotor.model.OnHoldAction;
import com.welvotor.ui.commands.DeleteAudioFileCommand;
import com.welvotor.ui.commands.LoadAudioFileCommand;
import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.converter.FormatMillisecondsConverter;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.springframework.binding.convert.Converter;
import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class MusicSettingsForm extends PhoenixForm {

	public MusicSettingsForm(FormModel formModel) {
		super(formModel);
	}

	/**
	 * Each builder.row() closes the current layout row, so the order of the add and row calls
	 * fixes where each control lands in the grid.
	 */
	protected JComponent createFormControl() {
		CommandConfigurer commandConfigurer = getCommandConfigurer();
		ComponentFactory componentFactory = getComponentFactory();

		BindingFactory bf = getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bf, "ins 10, gapy 10");

		builder.add(
				componentFactory.createLabel("OnHoldForm.musicSettings.intro"),
				"spanx");

		// The context map hands the JList binding its choices and renderer, and the choices are
		// all OnHoldAction constants.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", OnHoldAction.values());

		TranslatedRadioButtonListRender renderer =
			new TranslatedRadioButtonListRender();
		renderer.setMargin(5, 2, 5, 5);
		context.put("renderer", renderer);

		Binding binding = bf.createBinding(
				JList.class, "system.onHold.action", context);
		builder.addSingle(binding);

		// The command is configured before its button is created, so the button is built from the
		// configured command.
		LoadAudioFileCommand loadAudioFileCommand =
			new LoadAudioFileCommand("/db/musicOnHold/files/entry[1]/musicOnHoldFile");
		commandConfigurer.configure(loadAudioFileCommand);
		AbstractButton loadWavFileButton = loadAudioFileCommand.createButton();
		// "sg button" puts the load and delete buttons in one MiG size group, so both get the same
		// width.
		builder.add(loadWavFileButton, "bottom, wmin button, sg button");

		builder.row();

		// The same converter is registered for both conversion directions of the duration
		// property, before the label binding for that property is created.
		Converter musicTimeConverter = new FormatMillisecondsConverter("mm:ss 'min'");
		getFormModel().registerPropertyConverter(
				"system.connectedBox.memoryStats.musicStats[0].musicTime",
				musicTimeConverter,
				musicTimeConverter);

		binding = bf.createBinding(JLabel.class, "system.connectedBox.memoryStats.musicStats[0].musicTime");
		// "split 2" lets the duration label share its cell with the next component added, the
		// delete button.
		builder.add(binding, "gapx 20, split 2", "");

		DeleteAudioFileCommand deleteAudioFileCommand =
			new DeleteAudioFileCommand("/db/musicOnHold/files/entry[1]/deleteMOHFileCommand");
		commandConfigurer.configure(deleteAudioFileCommand);
		AbstractButton deleteWavFileButton = deleteAudioFileCommand.createButton();

		// The delete button gets a disable rule on the duration property with the value 0, and the
		// rule is added before the button is placed.
		addDisableRule(
				"system.connectedBox.memoryStats.musicStats[0].musicTime",
				0,
				deleteWavFileButton);

		builder.add(deleteWavFileButton, "wmin button, sg button");

		builder.row();

		binding = getBindingFactory().createBinding(
				JLabel.class, "musicOnHold.files[0].fileDate");

		builder.add(binding, "gapx 20, split 2", "");

		builder.row();

		binding = bf.createBinding("system.onHold.volume");
		builder.add(binding, "gapx 20, split 2", "");

		// The help border's title and help topic are given as keys.
		builder.addHelpBorder("onHoldSettings.title", "Help_OnHoldRingBack_OnHold");

		return builder.getForm();
	}
}
