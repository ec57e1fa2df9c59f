/*
 * Builds the editing form for a CallLog. The form stacks a type combo box, a unit chooser, an
 * email section and a link to the online logs, and each helper method returns a sub-panel that
 * createFormControl adds in that order. In the unit chooser, inactive units are drawn disabled and
 * cannot be selected. The email section sits inside a checked border bound to emailEnabled. The
 * link is built once from the model's HTTP values and opens an HTML window.
 */
package com.welvotor.phoenix.commands.toolsMenu.callLoggingOutput;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.FillWidthWrappingListCellRenderer;
import com.welvotor.phoenix.common.ui.GenericWrappedListSelectionModel;
import com.welvotor.phoenix.common.ui.HTMLWindowDialog;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.common.ui.binding.JSpinnerTimeBinding;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class CallLogForm extends AbstractPhoenixForm {

    public CallLogForm(CallLog syslogOutput) {
        super(FormModelHelper.createFormModel(syslogOutput, "CallLogForm"));
    }

    @Override
    protected JComponent createFormControl() {        
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill, gapy 10");
        
        // Which types are offered depends on whether UnitEnum reports a serial port available.
        Binding binding = bindingFactory.createBoundComboBox("type", TypeEnum.values(UnitEnum.isSerialAvailable()));
        ((JComboBox) binding.getControl()).setRenderer(new PropertiesListRenderer());
        builder.addSingle(binding);
        builder.row();
        
        builder.add(createUnitComponent(), "growx, sgx 1");
        builder.row();
        
        builder.add(createEmailComponent(), "growx, sgx 1");
        builder.row();
        
        builder.add(createViewLogComponent(), "growx, sgx 1");
        
        return builder.getForm();
    }
    
    private JComponent createUnitComponent() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, gap 10");

        Binding binding = bindingFactory.createBoundList("location", UnitEnum.values());
        final JList unitList = (JList) binding.getControl();
        FormHelper.renderAsRadioButtonList(unitList, true);
        // Wraps the existing renderer and disables the row for an inactive unit; rows that are
        // already disabled stay disabled.
        unitList.setCellRenderer(new FillWidthWrappingListCellRenderer(unitList.getCellRenderer()) {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (comp.isEnabled() && !((UnitEnum) value).isActive()) {
                    comp.setEnabled(false);
                }
                return comp;
            }
        });
        // Only setSelectionInterval is overridden, and it ignores any request whose first index is
        // an inactive unit. Clicking an inactive unit therefore leaves the earlier selection in
        // place.
        unitList.setSelectionModel(new GenericWrappedListSelectionModel(unitList.getSelectionModel()) {
            @Override
            public void setSelectionInterval(int index0, int index1) {
                UnitEnum unit = (UnitEnum) unitList.getModel().getElementAt(index0);
                if (unit.isActive()) {
                    super.setSelectionInterval(index0, index1);
                }
            }
        });
        // Vertical wrap with a visible row count of 1 lays all the units out in one horizontal
        // row.
        unitList.setLayoutOrientation(JList.VERTICAL_WRAP);
        unitList.setVisibleRowCount(1);

        builder.add(binding, "wrap", "spanx, growx");

        builder.addHelpBorder("CallLogForm.units.border", "Help_Tools_CDR_Unit");
        
        return builder.getForm();
    }
    
    private JComponent createEmailComponent() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, gapy 10");
        
        builder.add("emailAddress", "growx");
        builder.row();
        
        // The time property is bound to a spinner through JSpinnerTimeBinding, not through the
        // binding factory.
        Binding binding = new JSpinnerTimeBinding(getFormModel(), "timeToSend");
        builder.add(binding);
        builder.row();
        
                
        builder.add(createDaysComponent(), "spanx, growx");        
        
        
        // The email section's border carries a check box bound to emailEnabled, together with a
        // help key.
        builder.addCheckedBorder("emailEnabled", "Help_Tools_CDR_Email");
                
        return builder.getForm();
    }
    
    private JComponent createDaysComponent() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, gap 10");

        Binding binding = bindingFactory.createBoundList("daysToSend", DayEnum.values());
        final JList dayList = (JList) binding.getControl();
        FormHelper.renderAsCheckBoxList(dayList, true);
        // Horizontal wrap with a visible row count of 2 fills the days left to right across two
        // rows.
        dayList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        dayList.setVisibleRowCount(2);
        dayList.setCellRenderer(new FillWidthWrappingListCellRenderer(dayList.getCellRenderer()));
        builder.addSingle(binding, "grow");
        builder.setBorder(FormHelper.createTitledBorder(getMessage("CallLogForm.daysToSend.label")));
        return builder.getForm();
    }
    
    private JComponent createViewLogComponent() {
      MiGLayoutBuilder builder = new MiGLayoutBuilder();
      
      // fetch the ip address, port, and unit number...
      Object[] args = new Object[] { getValue("httpIPAddress"), getValue("httpPort"), getValue("httpUnitId") };
      String url = getMessage("CallLogForm.cdrLogging.url", args);
      ActionListener cdrAction = new HtmlDialogActionListner(url);
      
      JHyperlink link = new JHyperlink(getMessage("CallLogForm.cdrLogging.label"), cdrAction);
      // Boolean.TRUE.equals treats a null value as false, so the link stays disabled unless both
      // HTTP values were loaded.
      link.setEnabled(Boolean.TRUE.equals(getValue("logsDownloadable")));
      builder.add(link);
      
      builder.addTitleBorder("CallLogForm.cdrLogging.border");
      
      return builder.getPanel();
    }      
    
    /**
     * The HTML dialog is created once, when the listener is made, and each click shows that same
     * 1050 by 400 dialog with the URL fixed at build time.
     */
    private class HtmlDialogActionListner implements ActionListener {
      private HTMLWindowDialog dialog;
      public HtmlDialogActionListner(String url) {
        dialog = new HTMLWindowDialog(url, 1050, 400);
      }

      public void actionPerformed(ActionEvent e) {
        dialog.showDialog();        
      }
      
    }
}
