/*
 * Asks for a file in OpenTemplateCommand's shared chooser and then builds a dom4j document with
 * one LineAppearanceItem for each set key. The keys are counted from the list behind
 * "lineAppearanceKey", and each key's target is read from its own property named by
 * OpenTemplateCommand.LA_KEY_PROP. Keys whose target is null or LA_NONE are left out, so the file
 * holds only set keys. The document is then written pretty-printed, and any write failure is
 * logged.
 */
package com.welvotor.ui.view.localExts.lineAppearance;

import com.welvotor.model.LineAppearanceTarget;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.type.LoadableLineAppearanceTarget;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.swing.JFileChooser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.ActionCommand;

/**
 * Writes the phone's set line appearance keys to a key template file, as {@link OpenTemplateCommand}
 * reads it; a name without the .template ending gets it.
 */
final class SaveTemplateCommand extends ActionCommand {

	private static Log logger = LogFactory.getLog(SaveTemplateCommand.class);

	private final FormModel formModel;

	public SaveTemplateCommand(FormModel formModel, LineAppearanceProperties laProperties) {
		super("Button_SaveTemplateAs");
		this.formModel = formModel;
	}

	protected void doExecuteCommand() {
		JFileChooser fileChooser = OpenTemplateCommand.createFileChooser();
		// A cancelled or failed dialog returns before anything is built or written.
		if (fileChooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = fileChooser.getSelectedFile();
		// The check ignores case, so "keys.TEMPLATE" is kept as it is, while "keys" becomes
		// "keys.template".
		if (!file.getName().toLowerCase().endsWith(".template")) {
			file = new File(file.getPath() + ".template");
		}
		Document document = DocumentHelper.createDocument();
		Element template = document.addElement("LineAppearanceTemplate");
		int keys = ((List<?>) formModel.getValueModel("lineAppearanceKey").getValue()).size();
		for (int index = 0; index < keys; index++) {
			// The property name comes from the zero-based index, but the stored index is
			// one-based.
			LineAppearanceTarget target = (LineAppearanceTarget) formModel.getValueModel(
					OpenTemplateCommand.LA_KEY_PROP.format(new Object[] { index })).getValue();
			if (target != null && target.getType() != LineAppearanceTargetType.LA_NONE) {
				Element item = template.addElement("LineAppearanceItem");
				// The key at index 0 is stored as "1", so a reader must subtract one to find the
				// key again.
				item.addElement("index").setText(String.valueOf(index + 1));
				// The value is the target's database form from LoadableLineAppearanceTarget, not
				// its display text.
				item.addElement("value").setText(LoadableLineAppearanceTarget.getDbValue(target));
			}
		}
		// Try-with-resources closes the writer whether or not the write succeeds.
		try (Writer out = new FileWriter(file)) {
			new XMLWriter(out, OutputFormat.createPrettyPrint()).write(document);
		} catch (IOException e) {
			// The exception is logged and the command returns normally.
			logger.error("Failed to save line appearance template", e);
		}
	}
}
