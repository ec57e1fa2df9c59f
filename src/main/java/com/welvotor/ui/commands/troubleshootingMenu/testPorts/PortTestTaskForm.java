/*
 * Builds a scrollable MigLayout list from the form model's "list" property: each row holds an
 * enabled checkbox, a service label, a status icon and a troubleshooting link. The bound property
 * names match the getters of PortTestTask. Clicking a link reads that row's troubleshooting dialog
 * at click time. setFieldsEnabled lets the caller lock every checkbox except the first.
 */
package com.welvotor.ui.commands.troubleshootingMenu.testPorts;

import com.welvotor.ui.binding.IconLabelBinding;
import com.welvotor.phoenix.common.ui.binding.PropertiesLabelBinding;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

/**
 * Form listing the port tests with their status and troubleshooting links
 */
public class PortTestTaskForm extends PhoenixForm {

    public PortTestTaskForm(FormModel formModel) {
        super(formModel);
    }

    @Override
    protected JComponent createFormControl() {
        SwingBindingFactory bf = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder fb = new MiGLayoutFormBuilder(bf, "flowy");
        List<?> list = (List<?>) getValue("list");

        // Add header labels
        fb.add(new JLabel(getMessage("PortTestFormHeader.Service")), "sg 2, split 4, flowx");
        fb.add(new JLabel(), "sg 1");
        fb.add(new JLabel(getMessage("PortTestFormHeader.Status")), "gapbefore 20, sg 3");
        fb.add(new JLabel(), "sg 4");

        // The first entry always stays disabled
        getFormModel().getFieldMetadata("list[0].enabled").setEnabled(false);

        // With 7 entries, the headers are repeated after index 3, giving groups of 4 and 3. With a
        // single entry, they are repeated after index 0.
        for (int i = 0; i < list.size(); i++) {
        	fb.addSingle("list[" + i + "].enabled", "sg 1, split 4, flowx");

        	Binding b = new PropertiesLabelBinding(getFormModel(), "list[" + i + "].service");
        	fb.addSingle(b, "sg 2");

        	b = new IconLabelBinding(getFormModel(), "list[" + i + "].icon");
        	fb.addSingle(b, "gapbefore 20, sg 3, w 24, h 16, alignx center");

        	// The link hides itself when it receives an empty or null text, so states with no link
        	// text show nothing in that column.
        	JHyperlink link = new JHyperlink("Link", new ShowDialogActionListener(i)) {
        		@Override
				public void setText(String text) {
                    if ((text == null) || (text.length() == 0)) {
                        setVisible(false);
                    } else {
                        setVisible(true);
                    }
                    super.setText(text);
                }
        	};

        	b = new PropertiesLabelBinding(link, getFormModel(), "list[" + i + "].linkText");
        	fb.addSingle(b, "sg 4, w 150");

        	// Re-add header labels
        	if (i == list.size()/2) {
        		fb.row();
        	    fb.add(new JLabel(getMessage("PortTestFormHeader.Service")), "sg 2, split 4, flowx");
                fb.add(new JLabel(), "sg 1");
    	        fb.add(new JLabel(getMessage("PortTestFormHeader.Status")), "gapbefore 20, sg 3");
    	        fb.add(new JLabel(), "sg 4");
        	}
        }

        JScrollPane scroll = new JScrollPane(fb.getForm(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.getViewport().setOpaque(false);
        scroll.setOpaque(false);
        return scroll;
    }

    /**
     * Keeps the row index and fetches the dialog only when clicked, so the dialog reflects the
     * response stored at that moment.
     */
    private class ShowDialogActionListener implements ActionListener {
    	int testIndex = 0;

    	public ShowDialogActionListener(int index) {
    		testIndex = index;
    	}

		public void actionPerformed(ActionEvent e) {
			Object obj = getValue("list[" + testIndex + "].troubleShootingDialog");
			if (obj != null) {
				((ApplicationDialog) obj).showDialog();
			}
		}
    }

    public void setFieldsEnabled(boolean enable) {
	    List<?> list = (List<?>) getValue("list");
		// Starts at index 1, so the first entry's checkbox stays disabled whatever is passed in.
		for (int i = 1; i < list.size(); i++) {
    		getFormModel().getFieldMetadata("list[" + i + "].enabled").setEnabled(enable);
    	}
    }
}
