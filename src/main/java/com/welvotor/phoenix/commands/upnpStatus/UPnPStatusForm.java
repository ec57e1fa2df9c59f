/*
 * Shows the UPnP status list as a table of description, external port, internal IP, protocol and
 * state, below an intro label and above an optional supplemental label. The rows come from the
 * model's list property through a TableBinding. The state column uses an inner renderer that turns
 * each state code into a message and an icon.
 */
package com.welvotor.phoenix.commands.upnpStatus;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesTableCellRenderer;
import com.welvotor.phoenix.common.ui.binding.TableBinding;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.BindingFactory;

public class UPnPStatusForm extends AbstractForm {
	
	//set whether the supplemental text should be shown in the dialog
	private boolean showSupplementalText;
	
	public UPnPStatusForm(ObjectListHolder<UPnPStatus> model) {
		super(FormModelHelper.createFormModel(model, "UPnPStatusForm"));
	}
	

	@Override
	protected JComponent createFormControl() {
		BindingFactory bindingFactory = getBindingFactory();
		
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill");
		builder.add(new JLabel(getMessage("UPnPStatusForm.Label1")), "w 450, growx, wrap");
		
		
		// Column names, renderers and flags line up by index: column 0 (description) uses the
		// properties renderer, column 4 (state) the state renderer, and all five flags are false.
		TableBinding binding = new TableBinding(getFormModel(), "list",
				new String[] { "description", "externalPort", "internalIP", "protocol", "state" },
				new TableCellRenderer[] { new PropertiesTableCellRenderer(), new DefaultTableCellRenderer(), new DefaultTableCellRenderer(), new DefaultTableCellRenderer(), new StateTableCellRendrer() },
				new Boolean[] { false, false, false, false, false });
		// Indexes 0 and 4 are description and state, the same positions as in the column arrays
		// above.
		binding.setMaximizedColumns(new Integer[] { 0, 4 });
		builder.add(getComponentFactory().createScrollPane(binding.getControl()), "h 200, growx, growy");
		builder.row();
		JLabel supplementalText = new JLabel(getMessage("UPnPStatusForm.SupplementalText"));
		// Visibility is fixed from showSupplementalText at build time, and hidemode 3 makes the
		// hidden label take no space.
		supplementalText.setVisible(showSupplementalText);
		builder.add(supplementalText, "hidemode 3");
	
		return builder.getForm();

	}
	
	private class StateTableCellRendrer extends JLabel implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			// String.valueOf turns a null cell into the text null, which matches no case below and
			// falls to the final branch; spaces are trimmed and case is ignored, so " ENBL "
			// counts as enbl.
			String state = String.valueOf(value).trim();
			//Expected cases for state: pend, enbl, dsbl, unkn
			if(state.equalsIgnoreCase("NOT_MAPPED")) {
				setText(UPnPStatusForm.this.getMessage("UPnP_REQUIRES_CONFIG"));
				setIcon(new ImageIcon(getClass().getResource("/images/icons/exclamation.png")));
			}
			else if(state.equalsIgnoreCase("pend")) {
				setText(UPnPStatusForm.this.getMessage("UPnP_REQUIRES_CONFIG"));
				setIcon(new ImageIcon(getClass().getResource("/images/icons/exclamation.png")));
			}
	
			else if(state.equalsIgnoreCase("enbl")) {
				// enbl is the only state given the success text and accept icon; every other
				// value, matched or not, gets the configuration-required text and exclamation
				// icon.
				setText(UPnPStatusForm.this.getMessage("UPnP_SUCCESSFULLY_FORWARDED"));
				setIcon(new ImageIcon(getClass().getResource("/images/icons/accept.png")));
			}
			else if(state.equalsIgnoreCase("dsbl")) {
				setText(UPnPStatusForm.this.getMessage("UPnP_REQUIRES_CONFIG"));
				setIcon(new ImageIcon(getClass().getResource("/images/icons/exclamation.png")));
			}
			else if(state.equalsIgnoreCase("unkn")) {
				setText(UPnPStatusForm.this.getMessage("UPnP_REQUIRES_CONFIG"));
				setIcon(new ImageIcon(getClass().getResource("/images/icons/exclamation.png")));
			}
			else {
				setText(UPnPStatusForm.this.getMessage("UPnP_REQUIRES_CONFIG"));
				setIcon(new ImageIcon(getClass().getResource("/images/icons/exclamation.png")));
			}
			
			// The same label is returned for every cell, so text, icon and background are reset on
			// each call; setOpaque is needed for the white background to paint.
			setBackground(Color.WHITE);
			setOpaque(true);
			
			return this;
		}
		
	}

	public void setShowSupplementalText(boolean showSupplementalText) {
		this.showSupplementalText = showSupplementalText;
	}
}
