/*
 * Builds the hardware setup form for a new template: four combo boxes, one per unit slot, then a
 * file path field with a browse button beside it. Each combo offers the UnitType values narrowed
 * by a property filter, and its choice is written to the form model's "unit[0]" to "unit[3]" value
 * models. The browse button opens a chooser for .tsd files and writes the chosen path back into
 * the "filePath" value model, which the path field shows. The form model must already hold all
 * five of these properties.
 */
package com.welvotor.ui.commands.fileMenu.newTemplate;

import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.support.PhoenixComponentFactory;
import com.welvotor.util.BuildTypeHelper;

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

public class HardwareSetupForm extends PhoenixForm {
	/**
	 * Assigned only inside createFormControl, so setEnabled relies on the control having been
	 * built first.
	 */
	private JButton browseButton;

	public HardwareSetupForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {
		// initialize the binding factory for this form
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		// initialize the FormBuilder
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);

		// A fresh context map is built for each combo, so each binding gets its own filter and
		// renderer instances.
		Map<String, Object> context;
		Binding binding;
		context = new HashMap<String, Object>();
		context.put("selectableItems", UnitType.values());
		// Which UnitType flag must be true for a value to be offered depends on the build type:
		// "ftntEnabled" in one build and "tsEnabled" otherwise. The same choice is repeated for
		// all four combos, so they always offer the same list.
		if (BuildTypeHelper.isFortinetBuild()) {
			context.put("filter", new PropertyEqualsConstraint("ftntEnabled", true));
		} else {
			context.put("filter", new PropertyEqualsConstraint("tsEnabled", true));
		}
		context.put("renderer", new TranslatedListRenderer());
		binding = bindingFactory.createBinding(JComboBox.class, "unit[0]", context);
		builder.add(binding);
		builder.row();
		context = new HashMap<String, Object>();
		context.put("selectableItems", UnitType.values());
		if (BuildTypeHelper.isFortinetBuild()) {
			context.put("filter", new PropertyEqualsConstraint("ftntEnabled", true));
		} else {
			context.put("filter", new PropertyEqualsConstraint("tsEnabled", true));
		}
		context.put("renderer", new TranslatedListRenderer());
		binding = bindingFactory.createBinding(JComboBox.class, "unit[1]", context);
		builder.add(binding);
		builder.row();
		context = new HashMap<String, Object>();
		context.put("selectableItems", UnitType.values());
		if (BuildTypeHelper.isFortinetBuild()) {
			context.put("filter", new PropertyEqualsConstraint("ftntEnabled", true));
		} else {
			context.put("filter", new PropertyEqualsConstraint("tsEnabled", true));
		}
		context.put("renderer", new TranslatedListRenderer());
		binding = bindingFactory.createBinding(JComboBox.class, "unit[2]", context);
		builder.add(binding);
		builder.row();
		context = new HashMap<String, Object>();
		context.put("selectableItems", UnitType.values());
		if (BuildTypeHelper.isFortinetBuild()) {
			context.put("filter", new PropertyEqualsConstraint("ftntEnabled", true));
		} else {
			context.put("filter", new PropertyEqualsConstraint("tsEnabled", true));
		}
		context.put("renderer", new TranslatedListRenderer());
		binding = bindingFactory.createBinding(JComboBox.class, "unit[3]", context);
		builder.add(binding);
		// "split 2, spanx" lets the path field share its row with the browse button added at the
		// end, which "w button" sizes and right-aligns.
		builder.unrelatedGapRow();
		builder.add("filePath", "split 2, spanx", "");
		builder.row();

		ComponentFactory componentFactory = getComponentFactory();
		browseButton = componentFactory.createButton("NEWTEMPLATE_Browse");
		browseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String path = (String) getValue("filePath");
				// An empty or unset path falls back to the JVM working directory as the chooser's
				// starting point.
				if (path == null || path.length() == 0) {
					path = System.getProperty("user.dir");
				}
				File InitialDir = new File(path);
				// A typed path that points at a file not yet created, for example the suggested
				// defaultTemplate.tsd, makes the chooser open in its folder instead.
				if (!InitialDir.exists()) {
					InitialDir = InitialDir.getParentFile(); // go to parent
				}

				JFileChooser chooser = PhoenixComponentFactory.createFileChooser(InitialDir);
				chooser.setFileFilter(new FileFilter() {
					@Override
					public boolean accept(File f) {
						// Only show files that are directories or have the .tsd extension
						return f.isDirectory() || f.getName().toLowerCase().endsWith(".tsd");
					}

					@Override
					public String getDescription() {
						return getMessage("Dialog_OpenTSD_title");
					}
				});
				int returnVal = chooser.showOpenDialog(getActiveWindow().getControl());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					final String fileName = chooser.getSelectedFile().getPath();
					// Writing through the value model, not the text field, keeps the form model as
					// the single source that NewTemplateCommand reads.
					getFormModel().getValueModel("filePath").setValue(fileName);
				}
			}
		});
		builder.add(browseButton, "spanx, w button, alignx right");

		return builder.getForm();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The browse button is not created through a binding, so it is switched here explicitly
		// along with the rest of the form.
		browseButton.setEnabled(enabled);
	}
}
