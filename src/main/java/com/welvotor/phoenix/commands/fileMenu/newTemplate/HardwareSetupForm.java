/*
 * Builds the form where the user picks up to four hardware units and the path of the new template
 * file, bound to a TemplateInfo through a form model. The unit fields bind to the four entries of
 * the info's unit array. The path field shares its row with a browse button, and a path chosen
 * there is written back into the same form model. Disabling the form also disables the browse
 * button, so createFormControl must have run before setEnabled is called.
 */
package com.welvotor.phoenix.commands.fileMenu.newTemplate;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class HardwareSetupForm extends AbstractForm {

	private JButton browseButton;

	public HardwareSetupForm(TemplateInfo info) {
		super(FormModelHelper.createFormModel(info, "HardwareSetupForm"));
	}

	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)this.getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);
		
		// The indexes 0 to 3 match the four slots that TemplateInfo's unit array starts with.
		builder.add("unit[0]");
		builder.row();
		builder.add("unit[1]");
		builder.row();
		builder.add("unit[2]");
		builder.row();
		builder.add("unit[3]");
		builder.unrelatedGapRow();
		builder.add("filePath", "split 2, spanx", "");
		builder.row();

		ComponentFactory componentFactory = this.getComponentFactory();
		browseButton = componentFactory.createButton("NEWTEMPLATE_Browse");
		browseButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String path = (String) getValue("filePath");
				// An unset or empty path starts the chooser in the working directory.
				if(path == null || path.length() == 0)
					path = System.getProperty("user.dir");
				File InitialDir = new File(path);
				// A path to a file not yet created, such as the suggested defaultTemplate.tsd,
				// falls back to its parent directory.
				if(!InitialDir.exists())
					InitialDir = InitialDir.getParentFile();
				JFileChooser chooser = PhoenixComponentFactory.createFileChooser(InitialDir);
				chooser.setFileFilter(new FileFilter() {
					@Override
					public boolean accept(File f) {
						// Directories stay listed so the user can navigate, and files match on a
						// case-insensitive .tsd suffix.
						return f.isDirectory() || f.getName().toLowerCase().endsWith(".tsd");
					}
					@Override
					public String getDescription() {
						return getMessage("Dialog_OpenTSD_title");
					}
				});
				int returnVal = chooser.showOpenDialog(getActiveWindow().getControl());
			    if(returnVal == JFileChooser.APPROVE_OPTION) {
			       String fileName = chooser.getSelectedFile().getPath(); 
			       // The path is written through the value model, not into info directly, so the
			       // field on screen shows the chosen path.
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
		browseButton.setEnabled(enabled);
	}
	
}
