/*
 * Binds a list-valued form property that holds either an ordered list of PSTN lines or a single
 * VoIP service provider wrapped in a one-element list. A combo box writes its selection into
 * selectedTypeVM, and that model's listener turns the choice into the bound list value.
 * valueModelChanged does the reverse: it sets the combo silently from the form value.
 * updateControlsForState then shows either the PSTN controls (line list and edit/move buttons) or
 * the provider line counts. The count labels it fills are created in doBindControl, so binding the
 * control comes before any provider value is shown.
 */
package com.welvotor.ui.view.huntgroups;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Dist;
import com.welvotor.model.PSTN;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.dialog.EditTargetableListDialog;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.springframework.binding.form.FieldFace;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.support.CustomBinding;
import org.springframework.richclient.list.DynamicComboBoxListModel;
import org.springframework.richclient.list.DynamicListModel;

/**
 * Binder to display and modify the Hunt Group type (PSTN lines or a VoIP service provider)
 */
public class HuntGroupTypeBinding extends CustomBinding {


	/**
	 * Marker entry in the type combo meaning "PSTN lines", told apart from provider entries with
	 * equals.
	 */
	private final Object PSTN_OBJECT = "HG_TYPE_PHONELINE";

	
	/**
	 * Remembers the PSTN list while a provider is selected, so switching back to PSTN restores the
	 * earlier lines.
	 */
	private final ValueHolder coValueHolder;//holds list of communications objects
	/**
	 * Current combo selection, either PSTN_OBJECT or a VoIPServiceProvider; starts in PSTN mode.
	 */
	private final ValueHolder selectedTypeVM;
	
	//list of components tracked so we can see if they should be enabled/disabled
	private List<JComponent> components;
	/**
	 * Controls visible only in PSTN mode (coComponents) or only in provider mode (spComponents);
	 * updateControlsForState toggles them.
	 */
	private List<JComponent> coComponents;
	private List<JComponent> spComponents;

	/**
	 * Value labels written by updateVoIPLineCounts; they stay null until doBindControl runs.
	 */
	private JLabel availableLinesField;
	private JLabel reservedLinesField;
	
	/**
	 * Kept in a field so valueModelChanged can pass it to setValueSilently and the listener does
	 * not echo the change back into the form.
	 */
	private final PropertyChangeListener selectedTypeListener;
	
	/**
	 * Looks up the communicationManager bean on every call; static so the static nested listeners
	 * can use it.
	 */
	public static ConfigurationDb getDb(){
		Application app = Application.instance();
		ApplicationContext ctx = app.getApplicationContext();
		return ((CommunicationManager) ctx.getBean("communicationManager")).getDataManager().getDb();
	}

	/**
	 * Constructor to create a new binder
	 * @param formModel the form model to bind against
	 * @param formPropertyPath the path of the bound property
	 */
	protected HuntGroupTypeBinding(FormModel formModel, String formPropertyPath) {
		super(formModel, formPropertyPath, null);
		
		coValueHolder = new ValueHolder(new ArrayList());
		selectedTypeVM = new ValueHolder(PSTN_OBJECT);
		
		components = new ArrayList<JComponent>();
		coComponents = new ArrayList<JComponent>();
		spComponents = new ArrayList<JComponent>();
		
		// Example: with PSTN lines [L1,L2] and provider X chosen, the old value is the marker, so
		// [L1,L2] is saved and the form gets [X]; then choosing Y gives [Y] with the saved list
		// untouched; choosing PSTN again writes [L1,L2] back.
		selectedTypeListener = new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				Object newValue = evt.getNewValue();
				if(PSTN_OBJECT.equals(newValue)){
					controlValueChanged(coValueHolder.getValue());
				}else{
					// Save only when leaving PSTN mode, otherwise a provider list such as [X]
					// would overwrite the remembered lines.
					if(PSTN_OBJECT.equals(evt.getOldValue())){
						coValueHolder.setValue(getValue());
					}
					controlValueChanged(Arrays.asList(newValue));
				}
				updateControlsForState();
			}
			
		};
		selectedTypeVM.addValueChangeListener(selectedTypeListener);
		
	}

	/**
	 * Syncs the type selector and the PSTN line list with the new list value
	 */
	@Override
	protected void valueModelChanged(Object newValue) {
		// Values that are not lists, null included, leave the selector and controls unchanged.
		if(newValue instanceof List){
			List list = (List)newValue;
			// The mode is decided by the first element alone; an empty list counts as PSTN mode.
			if(list.isEmpty()||(list.get(0) instanceof PSTN)){
				coValueHolder.setValue(newValue);
				selectedTypeVM.setValueSilently(PSTN_OBJECT, selectedTypeListener);
			}else{
				// In provider mode there are no PSTN lines to remember, so the saved list is
				// cleared.
				coValueHolder.setValue(new ArrayList());
				selectedTypeVM.setValueSilently(list.get(0), selectedTypeListener);
			}
			updateControlsForState();
		}
	}
	
	/**
	 * Show/Hide controls based on whether PSTN lines or a service provider is selected
	 */
	private void updateControlsForState() {
		List val = (List)getValue();
		// Null, empty or PSTN-first values all show the PSTN controls.
		if(val==null||val.isEmpty()||(val.get(0) instanceof PSTN)){ //if using co lines are selected
			for(JComponent comp : coComponents) comp.setVisible(true);	
			for(JComponent comp : spComponents) comp.setVisible(false);	
		}else{//otherwise sp lines selected
			updateVoIPLineCounts(val.get(0));
			for(JComponent comp : coComponents) comp.setVisible(false);
			for(JComponent comp : spComponents) comp.setVisible(true);
		}		
	}
	/**
	 * Adds the VoIP trunks of every active box, then subtracts the reservations of every other
	 * provider, active or not, and shows the selected provider's own reservation. Example: active
	 * boxes with 8 and 4 trunks, selected provider A reserving 3 and provider B reserving 5, give
	 * available 12 - 5 = 7 and reserved 3.
	 */
	private void updateVoIPLineCounts(Object selectedType) {
		int availableVoIPLines = 0;
		int reservedVoIPLines = 0;

		ConfigurationDb db = getDb();
		for(Box box : db.getBox()){
			if(box.isActive()){
				availableVoIPLines += box.getVoIPTrunks();
			}
		}
		for(VoIPServiceProvider sp : db.getVoIPSys().getSp()){
			// Providers are matched to the selection with equals.
			if(sp.equals(selectedType)){
				reservedVoIPLines = sp.getReservedLines();
			}else{
				availableVoIPLines -= sp.getReservedLines();
			}
		}

		availableLinesField.setText(String.valueOf(availableVoIPLines));
		reservedLinesField.setText(String.valueOf(reservedVoIPLines));		
	}
	
	/**
	 * Allow the user to change the hunt group order if we're using comm-objects 
	 */
	@Override
	protected JComponent doBindControl() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapy 10");

		// Caption text comes from the field face of the bound property.
		FieldFace fieldFace = getFormModel().getFieldFace(getProperty());
		JLabel label = componentFactory.createLabel("");
		components.add(label);
		fieldFace.configure(label);
		
		JComboBox typeCombo = componentFactory.createComboBox();
		components.add(typeCombo);
		// Choices are the PSTN marker followed by active providers only, collected once when the
		// control is built.
		List<Object> types = new ArrayList<Object>();

		ConfigurationDb db = getDb();

		types.add(PSTN_OBJECT);
		for(VoIPServiceProvider sp : db.getVoIPSys().getSp()){
			if(sp.getActive()){
				types.add(sp);
			}
		}
		
		typeCombo.setRenderer(new CustomTypeRenderer());
		// Selecting an entry writes it into selectedTypeVM, which fires selectedTypeListener.
		typeCombo.setModel(new DynamicComboBoxListModel(selectedTypeVM, types));
		builder.add(label);
		builder.add(typeCombo, "growx");
		builder.add(componentFactory.createLabel(""), "pushx");


		
		builder.row();

		JList linesList = componentFactory.createList();
		components.add(linesList);
		linesList.setOpaque(true);
		linesList.setCellRenderer(new TranslatedListRenderer());
		// The list reads the bound value model directly, so move and edit actions that set a new
		// list refresh it.
		linesList.setModel(new DynamicListModel(getValueModel()));
		linesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The scroll pane, not the bare list, is tracked so the whole pane hides; the hidemode 3
		// constraint lets hidden controls take no space.
		coComponents.add(builder.addInScrollPane(linesList, "hidemode 3, grow, w 200:256, spany, spanx 2"));

		builder.row();
		AbstractButton editButton = componentFactory.createButton("Button_AddRemoveLines");
		editButton.addActionListener(new EditActionListner(getFormModel()));
		coComponents.add(editButton);
		builder.add(editButton, "hidemode 3, wmin button, gapbottom 10, aligny top, sgx 1");

		builder.row();
		AbstractButton upButton = componentFactory.createButton("Button_Move_Up");
		upButton.addActionListener(new MoveUpActionListner(linesList, getValueModel()));
		coComponents.add(upButton);
		builder.add(upButton, "hidemode 3, wmin button, aligny top, sgx 1");
		
		builder.row();
		AbstractButton downButton = componentFactory.createButton("Button_Move_Down");
		downButton.addActionListener(new MoveDownActionListner(linesList, getValueModel()));
		coComponents.add(downButton);
		builder.add(downButton, "hidemode 3, wmin button, aligny top, sgx 1, pushy");
		
		// The buttons follow the list's selection and its enabled property, not the components
		// list.
		ButtonEnablementListener enablementListener = new ButtonEnablementListener(linesList, editButton, upButton, downButton);
		
		linesList.addListSelectionListener(enablementListener); //only selection 
		linesList.addPropertyChangeListener("enabled", enablementListener);//enablement
		// A null event sets the starting button state before any selection happens.
		enablementListener.valueChanged(null);
		
		builder.row();
		
		// Provider-only controls: an explanatory label and the available and reserved line counts.
		JComponent comp = componentFactory.createLabel("HG_AUTOMATICLINE_LABEL");
		spComponents.add(comp);
		builder.add(comp, "hidemode 3, spanx");

		builder.row();
		// Caption from the type.availableLines field face; the value label beside it is filled by
		// updateVoIPLineCounts.
		fieldFace = getFormModel().getFieldFace("type.availableLines");
		JLabel availableLinesLabel = componentFactory.createLabel("");
		spComponents.add(availableLinesLabel);
		fieldFace.configure(availableLinesLabel);
		availableLinesField = componentFactory.createLabel("");
		spComponents.add(availableLinesField);
		builder.add(availableLinesLabel, "hidemode 3, split 2, spanx");
		builder.add(availableLinesField, "hidemode 3");

		builder.row();
		fieldFace = getFormModel().getFieldFace("type.reservedLines");
		JLabel reservedLinesLabel = componentFactory.createLabel("");
		fieldFace.configure(reservedLinesLabel);
		spComponents.add(reservedLinesLabel);
		reservedLinesField = componentFactory.createLabel("");
		spComponents.add(reservedLinesField);
		builder.add(reservedLinesLabel, "hidemode 3, split 2, spanx");
		builder.add(reservedLinesField, "hidemode 3");
		
		return builder.getPanel();
	}
	
	@Override
	protected void enabledChanged() {
		// Read-only is treated as disabled; the buttons then follow the list through its enabled
		// property change.
		boolean enabled = !isReadOnly()&&isEnabled();
		for(JComponent component : components){
			component.setEnabled(enabled);
		}
	}
	@Override
	protected void readOnlyChanged() {
		enabledChanged();
	}


	/**
	 * Pops open an 'add/remove lines' dialog
	 */
	private static class EditActionListner implements ActionListener{
		
		private final FormModel formModel;
		
		public EditActionListner(FormModel formModel){
			this.formModel = formModel;
		}
		
		/**
		 * Offers the PSTN lines of active boxes whose first Dist entry is active; each line needs
		 * at least one Dist. The dialog edits the form's type property.
		 */
		public void actionPerformed(ActionEvent e) {
			List<Targetable> typeList = new ArrayList<Targetable>();
			ConfigurationDb db = getDb();
			for(Box box : db.getBox()){
				if(box.isActive()){
					for(PSTN pstn : box.getPSTN()){
						if(((Dist) pstn.getDist().get(0)).getActive()){
							typeList.add(pstn);
						}
					}
				}
			}
			EditTargetableListDialog dialog = new EditTargetableListDialog(
					"HG_ADD_REMOVE_LINE_title",
					formModel,
					"type",
					typeList
					);
			dialog.showDialog();
		}
	}
	/**
	 * Moves up the selected object in the list of lines
	 */
	private static class MoveUpActionListner implements ActionListener{
		
		private final JList comp;
		private final ValueModel listVM;
		
		public MoveUpActionListner(JList comp, ValueModel listVM){
			this.comp = comp;
			this.listVM = listVM;
		}
		
		/**
		 * Works on a copy so setting it gives the value model a new list; the moved item is
		 * reselected. Example: [a,b,c] with b selected gives source 1, target 0, result [b,a,c],
		 * selection 0. With nothing selected, indexOf(null) is -1, target -2, and nothing changes.
		 * indexOf finds the first equal element.
		 */
		public void actionPerformed(ActionEvent e) {
			List list = (List<Object>)listVM.getValue();
			Object selected = comp.getSelectedValue();
			ArrayList<Object> newList = new ArrayList<Object>(list);
			int source = newList.indexOf(selected);
			int target = source-1;
			if(target >=0 ){
				Object obj1 = newList.get(source);
				Object obj2 = newList.get(target);
				newList.set(target, obj1);
				newList.set(source, obj2);
				listVM.setValue(newList);
				comp.setSelectedIndex(target);
			}
		}
	}
	/**
	 * Moves down the selected object in the list of lines
	 */
	private static class MoveDownActionListner implements ActionListener{
		
		private final JList comp;
		private final ValueModel listVM;
		
		public MoveDownActionListner(JList comp, ValueModel listVM){
			this.comp = comp;
			this.listVM = listVM;
		}
		
		/**
		 * Swaps the selected item with the next one and reselects it. Example: [a,b,c] with b
		 * selected gives [a,c,b]; with c selected the target 3 is past the last index 2, so
		 * nothing changes.
		 */
		public void actionPerformed(ActionEvent e) {
			List list = (List<Object>)listVM.getValue();
			Object selected = comp.getSelectedValue();
			ArrayList<Object> newList = new ArrayList<Object>(list);
			int source = newList.indexOf(selected);
			int target = source+1;
			if(target <= list.size()-1 ){
				Object obj1 = newList.get(source);
				Object obj2 = newList.get(target);
				newList.set(target, obj1);
				newList.set(source, obj2);
				listVM.setValue(newList);
				comp.setSelectedIndex(target);
			}
		}
	}
	
	/**
	 * Enables/disables the edit and move buttons depending on list selection and the list's enabled state
	 */
	private static class ButtonEnablementListener implements ListSelectionListener, PropertyChangeListener {
		
		private final JList list;
		private final AbstractButton editButton;
		private final AbstractButton upButton;
		private final AbstractButton downButton;
		
		public ButtonEnablementListener(JList list, AbstractButton editButton, AbstractButton upButton, AbstractButton downButton){
			this.list = list;
			this.editButton = editButton;
			this.upButton = upButton;
			this.downButton = downButton;
		}
		
		public void valueChanged(ListSelectionEvent e) {
			// Ignores events while the selection is still adjusting; the null event from the
			// initial call passes through.
			if(e != null&&e.getValueIsAdjusting()) return;
			propertyChange(null);
		}
		
		/**
		 * A disabled list disables all three buttons; otherwise edit is always on, up needs an
		 * index above 0 and down needs an index before the last. Example: 3 items with index 2
		 * selected enables up but not down.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			if(!list.isEnabled()){
				editButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);
				return;
			}
			editButton.setEnabled(true);
			int index = list.getSelectedIndex();
			if(index == -1||!list.isEnabled()){
				upButton.setEnabled(false);
				downButton.setEnabled(false);
			}else{
				upButton.setEnabled(index > 0);
				int items = list.getModel().getSize();
				downButton.setEnabled(index < items - 1);
			}
		}
	}

	/**
	 * Local version of TranslatedListCellRenderer that takes into account SP names
	 */
	private static class CustomTypeRenderer extends TranslatedListRenderer {
		/**
		 * Provider id 0 uses the HG_TYPE_TSVOIP key, other ids append the id, so id 2 gives
		 * HG_TYPE_SPVOIP_2; a non-empty provider name is added in parentheses. Other values, such
		 * as the PSTN marker, use the parent's translation.
		 */
		protected String getTextValue(Object value){
			if(value instanceof VoIPServiceProvider){
				VoIPServiceProvider sp = (VoIPServiceProvider)value;
				String message = "";
				int spId = sp.getServiceProviderId();
				if(spId==0){
					message = super.getTextValue("HG_TYPE_TSVOIP");
				}else{
					message = super.getTextValue("HG_TYPE_SPVOIP_"+spId);
				}
				String name = sp.getProviderName();
				if(name!=null&&name.length()>0){
					message += " ( "+name+" )";
				}
				return message;
			}
			return super.getTextValue(value);
		}
		
	}
}
