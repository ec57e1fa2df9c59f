/*
 * Command that opens a dialog with its own form model over the configuration database, in which
 * the user picks the proxy unit from the list of boxes. The list binding receives three things in
 * its context: the box value model as its items, a radio renderer that disables rows of inactive
 * boxes, and a selection model that ignores selection of inactive boxes. An inactive box therefore
 * appears greyed out and clicking it leaves the previous selection in place.
 */
package com.welvotor.ui.view.ipConfiguration;

import com.welvotor.model.Box;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class ChangeProxyCommand extends PhoenixCommand {

    protected void doExecuteCommand() {
        // An anonymous dialog subclass supplies the form model and form. The model is created
        // under the id ChangeProxyForm from the command's getDb, separately from the view's
        // ipconfiguration model.
        new NoLoadingDialog("IP_ProxyDialog_title") {
            @Override
            protected ValidatingFormModel createFormModel() {
                return FormModelHelper.createFormModel(getDb(), "ChangeProxyForm");
            }

        	@Override
        	protected Form createForm() {
        		return new ChangeProxyForm(getFormModel());
        	}
        }.showDialog();
    }

    private static class ChangeProxyForm extends PhoenixForm {

        public ChangeProxyForm(FormModel formModel) {
            super(formModel);
        }

        @Override
        protected JComponent createFormControl() {
            BindingFactory bindingFactory = getBindingFactory();
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill");
            Map<String,Object> context = new HashMap<String, Object>();
            // The binder reads these context entries. The items come from the box value model, so
            // the list shows exactly the boxes in the form model, in their list order.
            context.put("selectableItems", getValueModel("box"));
            context.put("renderer", new ActiveUnitRadioCellRenderer());
            context.put("SELECTION_MODEL_KEY", new ActiveUnitSelectionModel(getValueModel("box")));
            // The selected list element is bound to system.ipConfig.proxy, so the proxy value is
            // one of the Box objects from the items list.
            Binding binding = bindingFactory.createBinding(JList.class, "system.ipConfig.proxy", context);
            builder.addSingle(binding, "grow");
            builder.addHelpBorder("SET_PROXY_TITLE", "Help_IPCfg_TSProxy");
            return builder.getForm();
        }

    }
    
    private static class ActiveUnitRadioCellRenderer extends TranslatedRadioButtonListRender {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Only an enabled component is changed. A row already disabled by the superclass, for
			// example because the whole list is disabled, stays disabled regardless of the box.
			// Each list value must be a Box for the cast to succeed.
			if (comp.isEnabled()) {
				Box box = (Box) value;
				comp.setEnabled(box.isActive());
			}
			return comp;
		}
    
    }
    
    private static class ActiveUnitSelectionModel extends DefaultListSelectionModel {
    	
    	private final ValueModel listVM;

    	public ActiveUnitSelectionModel(ValueModel listVM) {
			this.listVM = listVM;
		}

    	@Override
    	public void setSelectionInterval(int index0, int index1) {
    		// do not allow inactive units to be selected
    		@SuppressWarnings("unchecked")
			List<Box> list = (List<Box>) listVM.getValue();
			// The box at index0 is read from the current value of the box list. If it is inactive
			// the call is dropped, so the existing selection is left unchanged rather than
			// cleared.
			if (list.get(index0).isActive()) {
    			super.setSelectionInterval(index0, index1);
    		}
    	}
    	
    }
}
