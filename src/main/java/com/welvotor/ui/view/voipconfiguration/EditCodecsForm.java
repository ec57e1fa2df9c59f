/*
 * Edits the ordered codec list of the shared form model. A check-box list toggles which VoIPCodec
 * values are present, and a combo box picks a preferred codec held in a synthetic PREFERRED_CODEC
 * property. PreferedCodecFilter limits the combo box to codecs currently in the list and resets
 * the preference when its codec is removed. On commit the preferred codec is moved to the front,
 * so the list order carries the preference.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.model.VoIPCodec;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.FillWidthWrappingListCellRenderer;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class EditCodecsForm extends PhoenixForm {
	public EditCodecsForm(FormModel formModel) {
		super(formModel);
		ValueModel prefVM;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<?> codecs = (List) getFormModel().getValueModel("codecs").getValue();
		if (codecs.size() > 0) {
			// The first codec in the stored list is taken as the current preference, matching the
			// order commit writes. An empty list leaves the holder at null.
			prefVM = new ValueHolder(codecs.get(0));
		} else
			prefVM = new ValueHolder();
		FormHelper.addValueModelToFormModel(getFormModel(), PREFERED_CODEC_PROP, prefVM);
	}

	@Override
	protected JComponent createFormControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins dialog");

		JLabel label = FormHelper.createHTMLLabel(getMessage("CODEC_OPTIONS_TEXT"), 470);
		builder.add(label, "growx, spanx");

		Map<String, Object> context = new HashMap<String, Object>();

		context.put("selectableItems", VoIPCodec.values());
		TranslatedCheckBoxListRender renderer = new TranslatedCheckBoxListRender();
		renderer.setMargin(0, 0, 1, 0);
		context.put("renderer", new FillWidthWrappingListCellRenderer(renderer));
		context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
		context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
		context.put("ALLOW_VALUES_NOT_IN_LIST_KEY", Boolean.TRUE);

		Binding binding = bindingFactory.createBinding(JList.class, "codecs", context);
		JList list = (JList) binding.getControl();
		// Lays all codecs out in one horizontal row of 90-pixel cells.
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		list.setFixedCellWidth(90);
		list.setVisibleRowCount(1);

		builder.addSingle(binding);
		builder.add("vadEnabled");
		builder.row();

		context = new HashMap<String, Object>();
		context.put("selectableItems", VoIPCodec.values());
		context.put("renderer", new TranslatedListRenderer());
		// The filter limits the choices to codecs that are checked in the list above.
		context.put("filter", new PreferedCodecFilter(getFormModel()));
		binding = bindingFactory.createBinding(JComboBox.class, PREFERED_CODEC_PROP, context);
		builder.add(binding, "split 2", "left");

		builder.addHelpBorder("CODEC_OPTIONS", "Help_VOIPCfg_SetCodec");

		return builder.getForm();
	}

	// Moves the preferred codec to the front of the codec list.
	@Override
	public void commit() {
		// Works on a copy so the list held by the codecs value model is not changed in place, and
		// setValue then receives a new list. Example: codecs [A, B, C] with preferred C becomes
		// [C, A, B]. If the preference is not in the list, remove returns false and the order
		// stays.
		@SuppressWarnings("unchecked")
		List<Object> codecs = new ArrayList<Object>((List<Object>) getValue("codecs"));
		Object prefCodec = getValue(PREFERED_CODEC_PROP);
		if (codecs.remove(prefCodec)) {
			codecs.add(0, prefCodec);
		}
		getValueModel("codecs").setValue(codecs);
		// Reordering happens before super.commit so the committed form object receives the
		// reordered list.
		super.commit();
	}

	private static final String PREFERED_CODEC_PROP = "PREFERRED_CODEC";

	@SuppressWarnings("rawtypes")
	private class PreferedCodecFilter extends Observable implements Constraint, PropertyChangeListener {
		private final ValueModel preferedCodecVM;
		private final ValueModel codecListVM;

		public PreferedCodecFilter(FormModel formModel) {
			preferedCodecVM = formModel.getValueModel(PREFERED_CODEC_PROP);
			codecListVM = formModel.getValueModel("codecs");
			codecListVM.addValueChangeListener(this);
		}

		/**
		 * A candidate passes when it equals any element of the current codec list, so an empty
		 * list rejects every candidate.
		 */
		public boolean test(Object argument) {
			List<?> list = (List<?>) codecListVM.getValue();
			Iterator iter = list.iterator();
			while (iter.hasNext())
				if (iter.next().equals(argument))
					return true;
			return false;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// Observers are notified on every codec list change so the filtered choices can be
			// recomputed.
			setChanged();
			notifyObservers();

			List<?> list = (List<?>) codecListVM.getValue();
			Object obj = preferedCodecVM.getValue();
			// Example: with list [A, B] and preference B, unchecking B leaves [A] and the
			// preference becomes A. If the list is emptied, the old preference is kept.
			if (!list.contains(obj) && list.size() > 0)
				preferedCodecVM.setValue(list.get(0));
		}
	}
}
