/*
 * Builds a Swing form that lists port test tasks, bound through a form model to the holder's
 * "list" property. Each task gets a row with an enabled checkbox, a service label, a status icon
 * and a hyperlink that opens that task's troubleshooting dialog. Rows flow top to bottom in MiG
 * "flowy" mode, and the builder breaks after the middle entry and repeats the headers. The first
 * task's checkbox is disabled when the control is built, and setFieldsEnabled locks or unlocks
 * only the checkboxes from index 1 on.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.testPorts;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.common.ui.binding.IconLabelBinding;
import com.welvotor.phoenix.common.ui.binding.PropertiesLabelBinding;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class PortTestTaskForm extends AbstractForm  {

	public PortTestTaskForm(ObjectListHolder<? extends Task> model) {		
		// The form model wraps the holder under the id "PortTestForm", and paths such as
		// "list[2].enabled" resolve against it.
		super(FormModelHelper.createFormModel(model, "PortTestForm"));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "flowy");
		
		// The list is read once, when the control is built, so the row count is fixed by the tasks
		// present at that moment.
		List<? extends Task> tests = (List<? extends Task>)getValue("list");
		
		// The "split 4, flowx" setting puts four header cells side by side in one flowy cell, and
		// the size groups sg 1 to sg 4 keep the header widths matched to the row cells.
		builder.add(new JLabel(getMessage("PortTestFormHeader.Service")), "sg 2, split 4, flowx");
		builder.add(new JLabel(), "sg 1");
		builder.add(new JLabel(getMessage("PortTestFormHeader.Status")), "gapbefore 20, sg 3");
		builder.add(new JLabel(), "sg 4");				
		
		// Index 0 stays locked so the first task cannot be unchecked, and setFieldsEnabled starts
		// at 1 so this is never undone.
		getFormModel().getFieldMetadata("list[0].enabled").setEnabled(false);
	
		for (int i = 0; i < tests.size(); i++){

			//Checkbox and service
			builder.addSingle("list[" + i + "].enabled", "sg 1, split 4, flowx");
			Binding binding = new PropertiesLabelBinding(getFormModel(), "list[" + i + "].service");
			builder.addSingle(binding, "sg 2");

			//Icon and link
			binding = new IconLabelBinding(getFormModel(), "list[" + i + "].icon");
			builder.addSingle(binding, "gapbefore 20, sg 3, w 24, h 16, alignx center");									
			// The link hides itself whenever the bound "linkText" is null or empty, so a row shows
			// a link only when there is text for it.
			JHyperlink link = new JHyperlink("Link", new ShowDialogActionListener(i)) {								
				public void setText(String text) {
					if (text==null || text.length()==0)
						setVisible(false);
					else
						setVisible(true);
					super.setText(text);
				}
			};
			binding = new PropertiesLabelBinding(link, getFormModel(), "list[" + i + "].linkText");
			builder.addSingle(binding, "sg 4, w 150");			
						
			//split the list in half and put headers again
			if (i == tests.size() / 2 ){				
				builder.row();

				builder.add(new JLabel(getMessage("PortTestFormHeader.Service")), "sg 2, split 4, flowx");
				builder.add(new JLabel(), "sg 1");
				builder.add(new JLabel(getMessage("PortTestFormHeader.Status")), "gapbefore 20, sg 3");
				builder.add(new JLabel(), "sg 4");

			}						
		}
		// Horizontal scrolling is turned off, so content is fitted to the viewport width. Both the
		// viewport and the pane are non-opaque so the parent background shows through.
		JScrollPane pane = new JScrollPane(builder.getForm(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		pane.getViewport().setOpaque(false);
		pane.setOpaque(false);
		
		return pane;
	}

	public void setFieldsEnabled(boolean enabled) {
		List<? extends Task> tests = (List<? extends Task>)getValue("list");
		for (int i = 1; i < tests.size(); i++){
			getFormModel().getFieldMetadata("list[" + i + "].enabled").setEnabled(enabled);
		}
	}

	/**
	 * The listener keeps the row index and reads "troubleShootingDialog" only when clicked, so a
	 * dialog set after the form is built is still used. When the value is null, a click does
	 * nothing.
	 */
	private class ShowDialogActionListener implements ActionListener{
		int testIndex = 0;
		
		public ShowDialogActionListener(int testIndex) {
			this.testIndex = testIndex;
		}

		public void actionPerformed(ActionEvent e) {		
			Object obj = getValue("list[" + testIndex + "].troubleShootingDialog");
			if (obj != null)
				((ApplicationDialog)obj).showDialog();
		}
		
	}
}
