package com.welvotor.ui.commands.troubleshootingMenu.extensionsIp;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.VoIPCodec;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.dialog.GenericWarningDialog;
import com.welvotor.ui.dialog.HTMLWindowDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * Form for IP extension registration intervals, ports, SIP gain, line appearance optimization and,
 * optionally, external extension codecs.
 */
public class ExtensionsIpSettingsForm extends PhoenixForm
{
	/**
	 * These are the possible SIP gain values
	 */
	private static final Integer SIP_GAIN_DEF = 0;
	/**
	 * The gain values are compared by reference in the renderer; boxed Integers at these small
	 * values are cached, so equal values match.
	 */
	private static final Integer SIP_GAIN_LOUDER = 3;
	private static final Integer SIP_GAIN_LOUDEST = 6;

	/**
	 * Whether an active extension has a phone that doesn't support line appearance optimization
	 */
	private final boolean hasNonLAOptimizablePhone;

	/**
	 * This is the IP address of the system we are connected to
	 */
	private final String ipAddress;

	/**
	 * This is the httpPort of the phoenix server we are connected to
	 */
	private final String port;

	/**
	 * <p>
	 * This is the name used to bind the external extension codec selection control to the preferred codec property. The
	 * property is the first member of the external extensions codecs list.
	 * </p>
	 */
	private static final String PREFERED_CODEC_PROP = "PREFERRED_CODEC";

	/**
	 * Decides whether the codec row is added to the layout.
	 */
	private final boolean hasExternalExtensionCodecs;

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private CommunicationManager communicationManager;

	public ExtensionsIpSettingsForm(FormModel formModel, boolean hasNonLAOptimizablePhone,
	        boolean hasExternalExtensionCodecs)
	{
		// Form without connection info, so the IP phone configuration link is left out.
		this(formModel, hasNonLAOptimizablePhone, null, null, hasExternalExtensionCodecs);
	}

	public ExtensionsIpSettingsForm(FormModel formModel, boolean hasNonLAOptimizablePhone,
	        String ipAddress, String port, boolean hasExternalExtensionCodecs)
	{
		super(formModel);
		this.hasNonLAOptimizablePhone = hasNonLAOptimizablePhone;
		this.ipAddress = ipAddress;
		this.port = port;
		this.hasExternalExtensionCodecs = hasExternalExtensionCodecs;

		// Add the non-empty constraint to our fields
		this.addValidation(new NotEmptyConstraint("system.httpPort"));
		// The empty check and the 1-65535 filter together keep every port field inside the valid
		// TCP/UDP port range.
		this.addValidation(new NotEmptyConstraint("voIPSys.extSipPort"));
		this.addValidation(new NotEmptyConstraint("voIPSys.extRtpPort"));

		// Add limiter component filters to our fields and set their maximum
		// value respectively
		this.addComponentFilter("system.httpPort", new LimitedValueNumberTextComponentFilter(1, 65535));
		this.addComponentFilter("voIPSys.extSipPort", new LimitedValueNumberTextComponentFilter(1, 65535));
		this.addComponentFilter("voIPSys.extRtpPort", new LimitedValueNumberTextComponentFilter(1, 65535));

		// Synthesize a value model for the currently selected preferred codec
		// from the property list of external extension codecs.
		ValueModel prefVM;
		// The value is cast to a List and its size is read with no null check, so the property
		// must hold a list when the form is built. The first entry becomes the preferred codec,
		// and an empty list leaves the preferred codec null.
		List<?> codecs = (List<?>) this.getFormModel().getValueModel("voIPSys.externalExtensionsCodecs").getValue();
		if (codecs.size() > 0)
		{
			prefVM = new ValueHolder(codecs.get(0));
		}
		else
		{
			prefVM = new ValueHolder();
		}
		// The preferred codec is a synthetic property that only exists in the form model; commit()
		// folds it back into the head of the codec list.
		FormHelper.addValueModelToFormModel(this.getFormModel(), PREFERED_CODEC_PROP, prefVM);
	}

	@Override
	protected JComponent createFormControl()
	{
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0, gap 10");

		builder.add(this.createInternalRegControl(), "grow, sgx 1, cell 0 0");
		builder.add(this.createHttpPortControl(), "grow, sgx 1, cell 1 0");
		builder.row();
		builder.add(this.createExternalRegControl(), "grow, sgx 1, cell 0 1");
		builder.add(this.createVoipPortControl(), "grow, sgx 1, cell 1 1");
		builder.row();
		// The line appearance panel spans rows 1 and 2 of column 0, next to the SIP gain and IP
		// phone cells in column 1.
		builder.add(this.createLineAppearanceControl(), "grow, sgx 1, spany 2");
		builder.row();

		// If we get port info then we should create the control
		// otherwise we shouldn't
		if (this.ipAddress != null && this.port != null)
		{
			builder.add(this.createSIPGainControl(), "growx, sgx 1, wrap, cell 1 2");
			builder.add(this.createIPPhoneControl(), "grow, sgx 1, cell 1 3");
		}
		else
		{
			// Without the phone link, SIP gain takes both right-hand cells (cell 1 2 spanning
			// 1x2).
			builder.add(this.createSIPGainControl(), "grow, sgx 1, cell 1 2 1 2");
		}

		if (this.hasExternalExtensionCodecs)
		{
			builder.row();
			// Row 4 spans every column and is only present when the command found external
			// extension hardware.
			builder.add(this.createExternalExtCodecs(), "grow x, spanx, cell 0 4");
		}

		return builder.getPanel();
	}

	private JComponent createInternalRegControl()
	{
		ComponentFactory componentFactory = this.getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(this.getBindingFactory(), "gapy 10");
		builder.add(componentFactory.createLabel("ExtensionsIpSettingsForm.Label1"), "spanx 2");
		builder.row();
		builder.add("voIPSys.internalIpExtRegistrationInterval");
		builder.addHelpBorder("ExtensionsIpSettingsForm.Panel1", "Help_TRBLShoot_IPExt");
		return builder.getForm();
	}

	private JComponent createExternalRegControl()
	{
		ComponentFactory componentFactory = this.getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(this.getBindingFactory(), "gapy 10");
		builder.add(componentFactory.createLabel("ExtensionsIpSettingsForm.Label2"), "spanx 2");
		builder.row();
		builder.add("voIPSys.externalIpExtRegistrationInterval");
		builder.addHelpBorder("ExtensionsIpSettingsForm.Panel2", "Help_TRBLShoot_IPExt");
		return builder.getForm();
	}

	private JComponent createLineAppearanceControl()
	{
		ComponentFactory componentFactory = this.getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(this.getBindingFactory(), "gapy 10");
		builder.add(componentFactory.createLabel("ExtensionsIpSettingsForm.Label5"), "spanx, width 460");
		builder.row();
		builder.add("system.lineAppearanceOptimizationEnabled");

		// If we have phones that can't make use of this feature then warn
		// the user when it gets enabled
		if (this.hasNonLAOptimizablePhone)
		{
			this.getValueModel("system.lineAppearanceOptimizationEnabled").addValueChangeListener(new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					// Only a change to TRUE warns; turning the option off stays silent.
					if (Boolean.TRUE.equals(evt.getNewValue()))
					{
						AWTEventThreadHelper.showDialogLater(new GenericWarningDialog("ExtensionsIpSettingsForm.lineApperanceOptimized.warning", 300));
					}
				}
			});
		}

		builder.addHelpBorder("ExtensionsIpSettingsForm.Panel5", "Help_TRBLShoot_IPExt");
		return builder.getForm();
	}

	private JComponent createHttpPortControl()
	{
		ComponentFactory componentFactory = this.getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(this.getBindingFactory(), "gapy 10");
		builder.add(componentFactory.createLabel("ExtensionsIpSettingsForm.Label4"), "spanx 2, width 460");
		builder.row();
		builder.add("system.httpPort", null, "w 50");

		builder.addHelpBorder("ExtensionsIpSettingsForm.Panel4", "Help_TRBLShoot_IPExt");
		return builder.getForm();
	}

	private JComponent createVoipPortControl()
	{
		ComponentFactory componentFactory = this.getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(this.getBindingFactory(), "gapy 10");
		builder.add(componentFactory.createLabel("ExtensionsIpSettingsForm.Label3"), "spanx 2, width 460");
		builder.row();
		builder.add("voIPSys.extSipPort", "sgx 2, w 50");
		builder.row();
		builder.add("voIPSys.extRtpPort", "sgx 2, w 50");
		builder.addHelpBorder("ExtensionsIpSettingsForm.Panel3", "Help_TRBLShoot_IPExt");
		return builder.getForm();
	}

	private JComponent createSIPGainControl()
	{
		ComponentFactory componentFactory = this.getComponentFactory();

		BindingFactory bindingFactory = this.getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.add(componentFactory.createLabel("ExtensionsIpSettingsForm.Label6"), "spanx, width 460");
		builder.row();

		Map<String, Object> context = new HashMap<String, Object>();

		// These are the possible values of the SIP Gain dropdown
		Integer[] options = { SIP_GAIN_DEF, SIP_GAIN_LOUDER, SIP_GAIN_LOUDEST };

		context.put("selectableItems", options);
		context.put("renderer", new TranslatedListRenderer()
		{
			@Override
			protected String getTextValue(Object value)
			{
				// Integer values are mapped to message keys before translation; any other value is
				// translated as it stands.
				if (value == SIP_GAIN_DEF)
				{
					value = "DEF";
				}
				else if (value == SIP_GAIN_LOUDER)
				{
					value = "LOUDER";
				}
				else if (value == SIP_GAIN_LOUDEST)
				{
					value = "LOUDEST";
				}

				return super.getTextValue(value);
			}
		});

		Binding binding = bindingFactory.createBinding(JComboBox.class, "voIPSys.extSipGain", context);
		builder.add(binding);

		// Warn the user whenever the gain is raised above its previous value
		this.getValueModel("voIPSys.extSipGain").addValueChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Unboxing throws if either value is null. Only a raise warns, for example 0 to 3
				// or 3 to 6, while 6 to 0 stays silent.
				Integer oldValue = (Integer) evt.getOldValue();
				Integer newValue = (Integer) evt.getNewValue();

				if (oldValue < newValue)
				{
					AWTEventThreadHelper.showDialogLater(new GenericWarningDialog("ExtensionsIpSettingsForm.sipGain.warning", 300));
				}
			}
		});
		builder.addHelpBorder("ExtensionsIpSettingsForm.Panel6", "Help_TRBLShoot_IPExt");
		return builder.getForm();
	}

	private JComponent createIPPhoneControl()
	{
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10");
		// The URL is built from a message template using the connected IP address and HTTP port,
		// in that order.
		final String url = this.getMessage("ExtensionsIpSettingsForm.phoneConfig.url", new Object[] { this.ipAddress, this.port });
		builder.add(new JHyperlink(this.getMessage("ExtensionsIpSettingsForm.phoneConfig.label"), new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				new HTMLWindowDialog(url).showDialog();
			}
		}));

		builder.addHelpBorder("ExtensionsIpSettingsForm.phoneConfig.title", "Help_TRBLShoot_IPExt");

		return builder.getPanel();
	}

	/**
	 * <p>
	 * Creates the control used for selecting the voIP codecs for external extensions and the preferred codec among them.
	 * </p>
	 *
	 * @return the codec list control.
	 */
	private JComponent createExternalExtCodecs()
	{
		this.getComponentFactory();
		BindingFactory bf = this.getBindingFactory();

		MiGLayoutFormBuilder mlfb = new MiGLayoutFormBuilder(bf, "fillx, ins 10, gapy 10");
		JLabel label = FormHelper.createHTMLLabel(this.getMessage("EXTERNAL_CODEC_OPTIONS_TEXT"), 950);
		mlfb.add(label, "growx, spanx");

		Map<String, Object> context = new HashMap<String, Object>();
		// Every codec is offered as a checkbox, and the toggle selection model lets a click add or
		// remove one without clearing the others.
		context.put("selectableItems", VoIPCodec.values());

		TranslatedCheckBoxListRender checkRenderer = new TranslatedCheckBoxListRender();
		checkRenderer.setMargin(3, 0, 12, 0);
		context.put("renderer", new CodecAwareFillWidthWrappingListCellRenderer(checkRenderer));
		// Values not in the list are allowed, so a stored codec list doesn't have to match the
		// offered items exactly.
		context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
		context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
		context.put("ALLOW_VALUES_NOT_IN_LIST_KEY", Boolean.TRUE);

		Binding codecBind = bf.createBinding(JList.class, "voIPSys.externalExtensionsCodecs", context);

		JList list = (JList) codecBind.getControl();
		list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		// One visible row with horizontal wrap lays the codecs out side by side; the renderer then
		// widens each cell to fill the list.
		list.setFixedCellWidth(60);
		list.setVisibleRowCount(1);

		mlfb.addSingle(codecBind);

		// Create the chooser for the preferred codec, limited to the
		// selected codecs
		context = new HashMap<String, Object>();
		context.put("selectableItems", VoIPCodec.values());
		context.put("renderer", new TranslatedListRenderer());
		// The filter limits the preferred codec dropdown to codecs currently checked in the list
		// above.
		context.put("filter", new PreferedCodecFilter(this.getFormModel()));

		Binding preferedCodecBind = bf.createBinding(JComboBox.class, ExtensionsIpSettingsForm.PREFERED_CODEC_PROP, context);
		mlfb.add(preferedCodecBind);

		mlfb.addHelpBorder("EXTERNAL_CODEC_OPTIONS", "Help_TroubleShootingIPExtensions_SetExternalCodec");
		JComponent control = mlfb.getForm();

		return control;
	}

	/**
	 * <p>
	 * Extends the Observable class so updates can be sent to listeners to let then know when the selected codecs list
	 * has been updated.
	 * </p>
	 */
	private class PreferedCodecFilter extends Observable implements Constraint, PropertyChangeListener
	{
		/**
		 * Keeps the preferred codec a member of the checked codec list and notifies observers when
		 * that list changes.
		 */
		private final ValueModel preferedCodecVM;
		private final ValueModel codecListVM;

		public PreferedCodecFilter(FormModel formModel)
		{
			this.preferedCodecVM = formModel.getValueModel(ExtensionsIpSettingsForm.PREFERED_CODEC_PROP);
			this.codecListVM = formModel.getValueModel("voIPSys.externalExtensionsCodecs");
			this.codecListVM.addValueChangeListener(this);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean test(Object argument)
		{
			// An empty list rejects every item, leaving the dropdown empty.
			List<?> list = (List<?>) this.codecListVM.getValue();
			Iterator<?> iter = list.iterator();
			while (iter.hasNext())
			{
				if (iter.next().equals(argument))
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * Called when the list of selected codecs has changed.
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Observers are notified first so the dropdown refilters before the preferred value is
			// corrected.
			this.setChanged();
			this.notifyObservers();
			List<?> list = (List<?>) this.codecListVM.getValue();
			Object obj = this.preferedCodecVM.getValue();
			// When the preferred codec is unchecked it moves to the first remaining codec; if none
			// remain, the old value is left in place.
			if (!list.contains(obj))
			{
				if (list.size() > 0)
				{
					this.preferedCodecVM.setValue(list.get(0));
				}
			}
		}
	}

	/**
	 * <p>
	 * Simple wrapper class to a list cell render which fills the full width of the list its contained in and causes the
	 * list to wrap.
	 * </p>
	 *
	 */
	public class CodecAwareFillWidthWrappingListCellRenderer implements ListCellRenderer
	{
		/**
		 * Spreads the cells across the whole list width, one column per item when a single row is
		 * visible.
		 */
		private ListCellRenderer wrappedRenderer;

		/**
		 * <p>
		 * Convenience constructor which takes in a pointer to the list cell render to wrap.
		 * </p>
		 *
		 * @param wrappedRenderer
		 *            a pointer to the list cell render to wrap.
		 */
		public CodecAwareFillWidthWrappingListCellRenderer(ListCellRenderer wrappedRenderer)
		{
			this.wrappedRenderer = wrappedRenderer;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			Component comp = this.wrappedRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			int listWidth = list.getWidth();
			double listSize = list.getModel().getSize();
			double listWrap = list.getVisibleRowCount();
			// With 6 codecs and 1 visible row there are 6 columns, so each cell in a 600px list
			// gets 99px (100 minus 1 to avoid overflow).
			int columns = new Double(Math.ceil(listSize / listWrap)).intValue();
			// This divides by zero if the model has no items, and before layout the list width is
			// 0, which gives a width of -1.
			int columnWidth = listWidth / columns;
			Dimension size = comp.getPreferredSize();

			size.width = columnWidth - 1;
			comp.setPreferredSize(size);

			return comp;
		}
	}

	public CommunicationManager getCommunicationManager()
	{
		// Falls back on the application context bean the first time it is needed, when no manager
		// has been set.
		if (this.communicationManager == null)
		{
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			this.communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return this.communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager)
	{
		this.communicationManager = communicationManager;
	}

	public DataManager getDataManager()
	{
		return this.getCommunicationManager().getDataManager();
	}

	public ConfigurationDb getDb()
	{
		return this.getDataManager().getDb();
	}

	@Override
	public void commit()
	{
		// A copy is edited so the list is replaced through setValue and the change gets noticed.
		List<Object> codecs = new ArrayList<Object>((List<?>) getValue("voIPSys.externalExtensionsCodecs"));
		Object prefCodec = getValue(PREFERED_CODEC_PROP);
		// The preferred codec is moved to index 0, for example [A, B, C] with B preferred becomes
		// [B, A, C]; a preferred codec that is not in the list is left out.
		if (codecs.remove(prefCodec))
		{
			codecs.add(0, prefCodec);
		}
		getValueModel("voIPSys.externalExtensionsCodecs").setValue(codecs);
		super.commit();
	}
}
