package com.welvotor.ui.view.localExts.lineAppearance;

import com.welvotor.model.type.LoadableLineAppearanceTarget;
import com.welvotor.ui.commands.PhoenixCommand;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.binding.form.FormModel;

/**
 * Sets the phone's line appearance keys from a key template file: LineAppearanceItem elements
 * with a 1-based index and the key's stored value. Keys the template doesn't name are kept.
 */
final class OpenTemplateCommand extends PhoenixCommand {

	private static Log logger = LogFactory.getLog(OpenTemplateCommand.class);
	static final MessageFormat LA_KEY_PROP = new MessageFormat("lineAppearanceKey[{0}].value");

	private final FormModel formModel;

	public OpenTemplateCommand(FormModel formModel, LineAppearanceProperties laProperties) {
		super("Button_OpenTemplate");
		this.formModel = formModel;
	}

	static JFileChooser createFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new FileNameExtensionFilter("Key Template Files", "template", "TEMPLATE"));
		return fileChooser;
	}

	protected void doExecuteCommand() {
		JFileChooser fileChooser = createFileChooser();
		// Cancelling the chooser leaves every key unchanged.
		if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			// A file that can't be read or parsed raises DocumentException and sets no keys.
			Document document = new SAXReader().read(fileChooser.getSelectedFile());
			// Indexes past the keys of the phone and its present modules are left out.
			int keys = ((List<?>) formModel.getValueModel("lineAppearanceKey").getValue()).size();
			for (Element item : document.getRootElement().elements("LineAppearanceItem")) {
				// Template indexes are 1-based: index 1 sets key 0, and with 12 keys index 13 is
				// skipped. A missing or non-numeric index throws NumberFormatException and stops
				// the load, keeping the items already set.
				int index = Integer.parseInt(item.elementTextTrim("index")) - 1;
				if (index >= 0 && index < keys) {
					// Each key is set as its item is read, so a later failure keeps the earlier
					// changes.
					formModel.getValueModel(LA_KEY_PROP.format(new Object[] { index })).setValue(
							LoadableLineAppearanceTarget.getModelValue(getDb(), item.elementText("value")));
				}
			}
		} catch (DocumentException | NumberFormatException e) {
			logger.error("Failed to open line appearance template", e);
		}
	}
}
