/*
 * Builds the hardware-setup panel: four combo boxes bound to the form properties unit[0] to
 * unit[3], then the filePath field and a browse button that opens a .tsd file chooser. Each combo
 * gets its own context map holding the full UnitType list, a filter on the ftntEnabled property
 * and a translated renderer. The browse button writes the chosen path back into the filePath value
 * model, so the bound field shows it. setEnabled lets the owning dialog lock the browse button
 * together with the bound fields.
 */
package com.welvotor.ui.commands.fileMenu.newTemplate;

import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.support.PhoenixComponentFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class HardwareSetupForm extends PhoenixForm
{
	/**
	 * Kept as a field because it is not a binding, so setEnabled has to toggle it separately from
	 * the bound controls.
	 */
	private JButton browseButton;

	public HardwareSetupForm(FormModel formModel)
	{
		super(formModel);
	}

	@Override
	protected JComponent createFormControl()
	{
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);
		Map<String, Object> context = new HashMap<String, Object>();

		// Among UnitType values, ftntEnabled is true only for NONE and the five FVC entries, and
		// that property is what this filter is built against.
		context.put("selectableItems", UnitType.values());
		context.put("filter", new PropertyEqualsConstraint("ftntEnabled", true));
		context.put("renderer", new TranslatedListRenderer());
		Binding binding = bindingFactory.createBinding(JComboBox.class, "unit[0]", context);
		builder.add(binding);
		builder.row();

		// Each combo receives a new map rather than the one already handed to the previous
		// binding.
		context = new HashMap<String, Object>();

		context.put("selectableItems", UnitType.values());
		context.put("filter", new PropertyEqualsConstraint("ftntEnabled", true));
		context.put("renderer", new TranslatedListRenderer());
		binding = bindingFactory.createBinding(JComboBox.class, "unit[1]", context);
		builder.add(binding);
		builder.row();

		context = new HashMap<String, Object>();
		context.put("selectableItems", UnitType.values());
		context.put("filter", new PropertyEqualsConstraint("ftntEnabled", true));
		context.put("renderer", new TranslatedListRenderer());
		binding = bindingFactory.createBinding(JComboBox.class, "unit[2]", context);
		builder.add(binding);
		builder.row();

		context = new HashMap<String, Object>();

		context.put("selectableItems", UnitType.values());
		context.put("filter", new PropertyEqualsConstraint("ftntEnabled", true));
		context.put("renderer", new TranslatedListRenderer());
		binding = bindingFactory.createBinding(JComboBox.class, "unit[3]", context);
		builder.add(binding);
		// A larger gap separates the four unit rows from the file-path row.
		builder.unrelatedGapRow();

		builder.add("filePath", "split 2, spanx", "");

		builder.row();

		ComponentFactory componentFactory = getComponentFactory();

		browseButton = componentFactory.createButton("NEWTEMPLATE_Browse");

		browseButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				String path = (String) getValue("filePath");

				// An unset or empty path starts the chooser in the working directory.
				if (path == null || path.length() == 0) {
					path = System.getProperty("user.dir");
				}

				File InitialDir = new File(path);

				// A proposed file that does not exist yet, such as the default
				// user.dir/defaultTemplate.tsd, opens the chooser in its parent folder, here
				// user.dir.
				if (!InitialDir.exists()) {
					InitialDir = InitialDir.getParentFile();
				}

				JFileChooser chooser = PhoenixComponentFactory.createFileChooser(InitialDir);

				chooser.setFileFilter(new FileFilter()
				{
					@Override
					public boolean accept(File f)
					{
						// Directories stay listed so the user can navigate, and files match by a
						// case-insensitive .tsd suffix.
						return f.isDirectory() || f.getName().toLowerCase().endsWith(".tsd");
					}

					@Override
					public String getDescription()
					{
						return getMessage("Dialog_OpenTSD_title");
					}
				});

				int returnVal = chooser.showOpenDialog(getActiveWindow().getControl());

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String fileName = chooser.getSelectedFile().getPath();

					// Only an approved choice changes filePath; cancelling keeps the current
					// value.
					getFormModel().getValueModel("filePath").setValue(fileName);
				}
			}
		});

		builder.add(browseButton, "spanx, w button, alignx right");

		return builder.getForm();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// browseButton is null until createFormControl has run, so this must come after the form
		// control is built.
		browseButton.setEnabled(enabled);
	}
}
