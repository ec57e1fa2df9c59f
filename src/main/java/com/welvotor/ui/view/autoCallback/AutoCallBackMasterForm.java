/*
 * Shows the auto callback list sorted by boxId, with boxId, id and label columns, and hides
 * unsupported entries through a matcher editor. Selecting a row uses an AutoCallBackDetailForm
 * built over the same master list.
 */
package com.welvotor.ui.view.autoCallback;

import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;

import com.welvotor.model.AutoCallback;
import com.welvotor.ui.form.PhoenixMasterForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class AutoCallBackMasterForm extends PhoenixMasterForm {
	
	public final class ActiveDetailMatcherEditor extends AbstractMatcherEditor<AutoCallback> {
    	/**
    	 * Matcher that only accepts supported auto callbacks
    	 */
    	private Matcher<AutoCallback> matcher = new Matcher<AutoCallback>(){
			public boolean matches(AutoCallback acb) {
				return acb.isSupported();
			}
		};

		public Matcher<AutoCallback> getMatcher() {
			return this.matcher;
		}

		/**
		 * Fires the same matcher again so the filtered list re-checks isSupported on every entry,
		 * for example after the list contents change.
		 */
		public void updatedList() {
			fireChanged(this.getMatcher());
    	}
    }
    
    private ActiveDetailMatcherEditor matcher = new ActiveDetailMatcherEditor();

    public AutoCallBackMasterForm(ValidatingFormModel formModel) {
        // allAutoCallbacks is the same property that the detail form copies in for its uniqueness
        // checks.
        super(formModel, "allAutoCallbacks", "AutoCallBack", AutoCallback.class);
        setSortProperty("boxId");
        setFilterMatcherEditor(matcher);
    }

    protected String[] getColumnPropertyNames() {
        return new String[]{"boxId", "id", "label"};
    }

    protected boolean isFixedSizeColumn(int index) {
        // Indexes 0 and 1, boxId and id, are fixed size; label at index 2 is not.
        return index < 2;
    }

    protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel,
    																									ValueModel childFormObjectHolder, 
    																									ObservableList masterList) {
        return new AutoCallBackDetailForm(parentFormModel, childFormObjectHolder, masterList);
    }
}
