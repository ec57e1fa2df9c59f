/*
 * Lists the telephone lines held in the allPSTNs property, keeping only those whose isSupported is
 * true. It shows box id, PSTN id and main number, and edits the selected line in a
 * TelephoneLinesDetailForm built with the telephoneLineDetails id.
 */
package com.welvotor.ui.view.telephoneLines;

import ca.odell.glazedlists.matchers.Matcher;

import com.welvotor.model.PSTN;
import com.welvotor.ui.form.PhoenixMasterForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class TelephoneLinesMasterForm extends PhoenixMasterForm {
	public TelephoneLinesMasterForm(ValidatingFormModel parentFormModel) {
		super(parentFormModel,"allPSTNs","TelephoneLines",PSTN.class);
		setFilterMatcher(new Matcher<PSTN>() {public boolean matches(PSTN pstn) { return pstn.isSupported();}});
	}
	protected String[] getColumnPropertyNames() {
		return new String[] {"boxId","pstnId","dist[0].number"};
	}
	protected boolean isFixedSizeColumn(int column) {
		// Columns 0 and 1 (box id and PSTN id) keep a fixed size. The number column does not.
		return column < 2;
	}
    protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder,ObservableList masterList) {
        return new TelephoneLinesDetailForm(parentFormModel, "telephoneLineDetails", valueHolder,masterList);
    }
}
