/*
 * Static helpers for Spring rich-client forms: they register value models on a form model, tie
 * Swing component enablement and label visibility to field metadata or component state, place
 * bound controls in a table layout, build the standard borders, HTML labels and loading or error
 * panels, and size table columns to their contents. The class holds no per-call state; its only
 * shared values are the message source and border settings fixed at class load. The message source
 * is looked up from the application services when the class is first used, so those services must
 * already be available by then.
 */
package com.welvotor.ui.form;

import com.welvotor.ui.component.border.HelpBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.SystemColor;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.View;

import org.springframework.binding.form.ConfigurableFormModel;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.support.DefaultFieldMetadata;
import org.springframework.binding.form.support.FormModelMediatingValueModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.BufferedValueModel;
import org.springframework.binding.value.support.DirtyTrackingValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.binding.value.support.ValueModelWrapper;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.layout.TableLayoutBuilder;

/**
 * Not instantiable; every member is static.
 */
public final class FormHelper {

	private FormHelper() {
	}
	

	/**
	 * Resolved once in the static initializer; the loading and error panels read their text
	 * through it.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	
	private static Color BORDER_TITLE_COLOUR = new Color(0,70,213);
	private static Color BORDER_LINE_COLOUR = new Color(49,95,183);
	/**
	 * Ten pixels of padding on every side, used inside the line border and the spaced titled
	 * border.
	 */
	private static Insets BORDER_INSETS = new Insets(10, 10, 10, 10);
	
	/**
	 * The client property that JLabel.setLabelFor puts on the target component, holding the label.
	 */
	private static final String LABELED_BY_PROPERTY = "labeledBy";
	public static final int DEFAULT_TABLE_HEADER_PADDING = 5;
	/**
	 * Header padding to use when the header shows a sort indicator; the auto-resize overloads
	 * shown here use the plain padding instead.
	 */
	public static final int DEFAULT_TABLE_SORTING_HEADER_PADDING = 21;
	public static final int DEFAULT_TABLE_CELL_PADDING = 5;
	/**
	 * Row height that autoResizeTable applies when no cell was measured, for example a table with
	 * no rows.
	 */
	public static final int DEFAULT_TABLE_ROW_HEIGHT = 21;
	
	/* no layout/label/binding/control */
	
	public static void addValueModelFromFormModel(ConfigurableFormModel targetFormModel, FormModel sourceFormModel, String property) {
		// Wraps the source model's own value model, so both form models read and write the same
		// underlying value while the target tracks dirtiness separately; the source's field
		// metadata is reused unchanged.
		ValueModel valueModel = new FormModelMediatingValueModel(sourceFormModel.getValueModel(property));
		FieldMetadata metadata = sourceFormModel.getFieldMetadata(property);
		targetFormModel.add(property, valueModel, metadata);
	}
	
	public static void addValueModelToFormModel(ConfigurableFormModel formModel, String property, Object value) {
		// The property type is the runtime class of the initial value, so a null value leaves the
		// type null.
		Class<?> propertyType = null;
		
		if (value != null) {
			propertyType = value.getClass();
		}
		
		// A ValueHolder behind a BufferedValueModel keeps edits buffered until the form model
		// commits.
		addValueModelToFormModel(formModel, property, new BufferedValueModel(new ValueHolder(value)), propertyType);
	}
	
	public static void addValueModelToFormModel(ConfigurableFormModel formModel, String property) {
		// No initial value and no property type.
		addValueModelToFormModel(formModel, property, new BufferedValueModel(new ValueHolder()), null);
	}
	
	public static void addValueModelToFormModel(ConfigurableFormModel formModel, String property, Class<?> propertyType) {
		addValueModelToFormModel(formModel, property, new BufferedValueModel(new ValueHolder()), propertyType);
	}
	
	public static void addValueModelToFormModel(ConfigurableFormModel formModel, String property, ValueModel valueModel) {
		Class<?> propertyType = null;
		
		// As with the value overload, the type comes from the current value's runtime class, or
		// stays null when that value is null.
		if (valueModel.getValue() != null) {
			propertyType = valueModel.getValue().getClass();
		}

		addValueModelToFormModel(formModel, property, valueModel, propertyType);
	}
	
	public static void addValueModelToFormModel(ConfigurableFormModel formModel, String property, ValueModel valueModel, Class<?> propertyType) {
		// Every overload ends here: the model is wrapped for dirty tracking, and fresh metadata
		// with the false flag and an empty user-metadata map is built around that wrapper.
		DirtyTrackingValueModel dirtyVM = new FormModelMediatingValueModel(valueModel);
		FieldMetadata metadata = new DefaultFieldMetadata(formModel, dirtyVM, propertyType, false, new HashMap<String, Object>());

		formModel.add(property, dirtyVM, metadata);
	}
	
	/**
	 * Walks the wrapper chain from the outside in and returns the first model whose class equals
	 * searchClass exactly, so a subclass does not match; it returns null if the chain ends at a
	 * non-wrapper or valueModel is null.
	 */
	public static ValueModel getWrappedValueModel(ValueModel valueModel, Class<? extends ValueModel> searchClass) {
		while (valueModel != null) {
			if (valueModel.getClass().equals(searchClass)) {
				return valueModel;
			} else if (valueModel instanceof ValueModelWrapper) {
				valueModel = ((ValueModelWrapper)valueModel).getWrappedValueModel();
			} else {
				valueModel = null;
			}
		}
		
		return null;
	}
	
	public static void bindComponentsToFieldMetaData(FormModel formModel, String property, JComponent... components) {
		bindComponentsToFieldMetaData(formModel.getFieldMetadata(property), components);
	}
	
	public static void bindComponentsToFieldMetaData(FieldMetadata metadata, JComponent... components) {
		// One handler serves all the given components, and any property change on the metadata
		// makes it recompute their state.
		PropertyChangeListener listener = new FieldMetadataChangeHandler(metadata, components);
		metadata.addPropertyChangeListener(listener);
		// Applies the current state at once; the handler ignores its event, so passing null is
		// fine.
		listener.propertyChange(null);
	}
	
	/**
	 * Keeps the components enabled only while the field is both enabled and not read-only; for
	 * example, enabled but read-only metadata disables them all.
	 */
	private static class FieldMetadataChangeHandler implements PropertyChangeListener {

		private final FieldMetadata metadata;
		private final JComponent[] components;
		
		public FieldMetadataChangeHandler(FieldMetadata metadata, JComponent... components) {
			this.metadata = metadata;
			this.components = components;
		}
		
		public void propertyChange(PropertyChangeEvent evt) {
			boolean enabled = metadata.isEnabled() && !metadata.isReadOnly();
			
			for (JComponent component : components) {
				component.setEnabled(enabled);
			}
		}
	}
	
	/* binding/control */
	public static void bindComponentAndLabelVisible(final JComponent component) {
		// Fires when a label is attached with setLabelFor, so the new label starts with the same
		// visibility as the component.
		component.addPropertyChangeListener(LABELED_BY_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				JLabel label = getLabelForComponent(component);
				
				if (label != null) {
					label.setVisible(component.isVisible());
				}
			}
		});
		
		// Shown and hidden events keep the label's visibility in step afterwards; resize and move
		// are ignored.
		component.addComponentListener(new ComponentListener() {
			public void componentShown(ComponentEvent e) {
				JLabel label = getLabelForComponent(component);

				if (label != null) {
					label.setVisible(component.isVisible());
				}
			}
			
			public void componentResized(ComponentEvent e) {}
			public void componentMoved(ComponentEvent e) {}
			public void componentHidden(ComponentEvent e) {
				JLabel label = getLabelForComponent(component);
				
				if (label != null) {
					label.setVisible(component.isVisible());
				}
			}
			
		});
	}
	
	public static JLabel getLabelForComponent(JComponent component) {
		// Returns null when no label is attached or the property holds something other than a
		// JLabel.
		Object obj = component.getClientProperty(LABELED_BY_PROPERTY);
		
		if (obj != null && obj instanceof JLabel) {
			return (JLabel)obj;
		}
		
		return null;
	}
	
	/* layout/binding/control */
	
	public static JComponent addNonLabelledField(String fieldName, BindingFactory bindingFactory, TableLayoutBuilder layoutBuilder) {
		// Uses a default column spec of 96dlu.
		return addNonLabelledField(fieldName, "colSpec=96dlu", bindingFactory, layoutBuilder);
	}
	
	public static JComponent addNonLabelledField(String fieldName, BindingFactory bindingFactory, TableLayoutBuilder layoutBuilder, Class<?> controlClass) {
		return addNonLabelledField(fieldName, "colSpec=96dlu", bindingFactory, layoutBuilder, controlClass);
	}
	
	public static JComponent addNonLabelledField(String fieldName, String colSpec, BindingFactory bindingFactory, TableLayoutBuilder layoutBuilder) {
		// The factory chooses the control for the property; the control goes into the builder's
		// current row without a label, and is returned so the caller can configure it further.
		Binding binding = bindingFactory.createBinding(fieldName);
		layoutBuilder.cell(binding.getControl(), colSpec);
		return binding.getControl();
	}
	
	public static JComponent addNonLabelledField(String fieldName, String colSpec, BindingFactory bindingFactory, TableLayoutBuilder layoutBuilder, Class<?> controlClass) {
		// Same as the other colSpec overload, but asks the factory for a control of the given
		// class.
		Binding binding = bindingFactory.createBinding(controlClass, fieldName);
		layoutBuilder.cell(binding.getControl(), colSpec);
		return binding.getControl();
	}
	
	/* no layout/label/control/binding */
	
	public static Border createLineBorder() {
		// A one-pixel line with the standard ten-pixel padding inside it.
		Border outside = new LineBorder(BORDER_LINE_COLOUR, 1);
		EmptyBorder inside = new EmptyBorder(BORDER_INSETS);
		
		return new CompoundBorder(outside, inside);
	}
	
	public static Border createTitledBorder(String title) {
		// A titled one-pixel line with the title drawn in the title colour, with no inner padding.
		TitledBorder border = new TitledBorder(title);
		border.setBorder(new LineBorder(BORDER_LINE_COLOUR, 1));
		border.setTitleColor(BORDER_TITLE_COLOUR);
		return border;
	}
	
	public static Border createTitledBorderWithSpacing(String title) {
		// The titled border from createTitledBorder plus the standard ten-pixel inner padding.
		TitledBorder outside = new TitledBorder(title);
		outside.setBorder(new LineBorder(BORDER_LINE_COLOUR, 1));
		outside.setTitleColor(BORDER_TITLE_COLOUR);
		EmptyBorder inside = new EmptyBorder(BORDER_INSETS);
		
		return new CompoundBorder(outside, inside);
	}
	
	public static void applyTitleFont(Component component) {
		// Only the foreground colour changes; the font is not touched.
		component.setForeground(BORDER_TITLE_COLOUR);
	}
	
	public static JComponent addHelpBorder(JComponent component, String titleKey, String helpKey) {
		// The help key is stored under the HELP_PAGE client property before the border is
		// installed, and the same component is returned for chaining.
		component.putClientProperty("HELP_PAGE", helpKey);
		HelpBorder helpBorder = new HelpBorder(component, titleKey, false);
		component.setBorder(helpBorder);
		
		return component;
	}
	
	/**
	 * The text is expected to be HTML so that the label can be wrapped to prefWidth.
	 */
	public static JLabel createHTMLLabel(String html, int prefWidth) {
		JLabel label = new JLabel(html);
		updateHTMLLabelSize(label, prefWidth);
		
		return label;
	}

	public static void updateHTMLLabelSize(JComponent comp, int prefWidth) {
		// Only a label wider than prefWidth is changed; a narrower one keeps its natural size.
		if (comp.getPreferredSize().width > prefWidth) {
			// Swing stores the HTML rendering view here only when the text is HTML; for plain text
			// it is null and the size is left as is.
			View view = (View) comp.getClientProperty(BasicHTML.propertyKey); 
			if (view != null) {
				// Fixing the width makes the view reflow its text; for example, a 500-pixel single
				// line limited to 300 wraps to two lines, and the preferred height grows to fit
				// them.
				view.setSize(prefWidth, 0); 
				float w = view.getPreferredSpan(View.X_AXIS); 
				float h = view.getPreferredSpan(View.Y_AXIS);
				// Spans are floats, so they are rounded up so the last pixel of text is not
				// clipped.
				comp.setPreferredSize(new Dimension((int) Math.ceil(w), (int) Math.ceil(h))); 
			}
		}
		
	}
	
	/* misc */
	
	public static JPanel createOpaquePanel() {
		// Not opaque, so the parent's background shows through.
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		return panel;
	}
	
	public static JPanel createOpaquePanel(LayoutManager layoutManager) {
		JPanel panel = createOpaquePanel();
		panel.setLayout(layoutManager);
		return panel;
	}
	
	public static JComponent createLoadingPanel() {
		return createLoadingPanel(null);
	}
	
	public static JComponent createLoadingPanel(Dimension formSize) {
		// A null formSize leaves the preferred size to be computed from the contents.
		JPanel loadingPanel = new JPanel();
		loadingPanel.setOpaque(false);
		
		if (formSize != null) {
			loadingPanel.setPreferredSize(formSize);
		}
		
		loadingPanel.setLayout(new BoxLayout(loadingPanel, BoxLayout.X_AXIS));
		
		// The text comes from the LOADING message key.
		JLabel loadingLabel = new JLabel(messageSource.getMessage("LOADING"));
		loadingLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		JLabel loadingIcon = new JLabel();
		loadingIcon.setBackground(SystemColor.window);
		// The animated icon is loaded from the classpath.
		loadingIcon.setIcon(new ImageIcon(FormHelper.class.getResource("/images/icons/loading.gif")));
	
		// Glue on both sides centres the icon and text horizontally, with a ten-pixel strut
		// between them.
		loadingPanel.add(Box.createGlue());
		loadingPanel.add(loadingIcon);
		loadingPanel.add(Box.createHorizontalStrut(10));
		loadingPanel.add(loadingLabel);
		loadingPanel.add(Box.createGlue());
		
		return loadingPanel;
	}
	
	public static JComponent createErrorPanel() {
		return createErrorPanel(null);
	}
	
	public static JComponent createErrorPanel(Dimension formSize) {
		// Built the same way as the loading panel, but with the ERROR message and an exclamation
		// icon.
		JPanel errorPanel = new JPanel();
		errorPanel.setOpaque(false);
		
		if (formSize != null) {
			errorPanel.setPreferredSize(formSize);
		}
		
		errorPanel.setLayout(new BoxLayout(errorPanel, BoxLayout.X_AXIS));
		
		JLabel loadingLabel = new JLabel(messageSource.getMessage("ERROR"));
		loadingLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		JLabel loadingIcon = new JLabel();
		loadingIcon.setBackground(SystemColor.window);
		loadingIcon.setIcon(new ImageIcon(FormHelper.class.getResource("/images/icons/exclamation.png")));
	
		errorPanel.add(Box.createGlue());
		errorPanel.add(loadingIcon);
		errorPanel.add(Box.createHorizontalStrut(10));
		errorPanel.add(loadingLabel);
		errorPanel.add(Box.createGlue());
		
		return errorPanel;
	}
	
	/**
	 * Sizes every column to its contents, none maximized.
	 */
	public static void autoResizeTable(JTable table) {
		// An empty array means every column may grow without limit.
		autoResizeTable(table, new Integer[0]);
	}

	public static void autoResizeTable(JTable table, Integer[] maxRows) {
		// The array is used as the indices of the columns allowed to grow, with the default header
		// and cell paddings.
		autoResizeTable(table, maxRows, DEFAULT_TABLE_HEADER_PADDING, DEFAULT_TABLE_CELL_PADDING);
	}
	
	/**
	 * Sizes each column to fit its header and cell contents; columns not listed in
	 * maximizedCols are capped at their preferred width (unless the list is empty).
	 */
	public static void autoResizeTable(JTable table, Integer[] maximizedCols, int headerPadding, final int cellPadding) {
		// Column indices are view indices; they are compared with the loop index below.
		List<Integer> maximizedColsList = Arrays.asList(maximizedCols);

		int numRows = table.getRowCount();
		int numCols = table.getColumnCount();
		// -1 marks that nothing has been measured yet, in both the row height and the width
		// arrays.
		int prefRowHeight = -1;
		
		int[] prefHeaderWidths = new int[numCols];
		int[] prefColumnWidths = new int[numCols];
		Arrays.fill(prefHeaderWidths, -1);
		Arrays.fill(prefColumnWidths, -1);

		TableColumnModel columnModel = table.getColumnModel();
		TableCellRenderer defaultHeaderRenderer = table.getTableHeader().getDefaultRenderer();
		List<? extends RowSorter.SortKey> sortKeys = null;
		
		// Sort keys are cleared during measuring so the view follows model order, keeping the row
		// index passed to each renderer in line with the model row being read; they are restored
		// afterwards.
		if (table.getRowSorter() != null) {
			sortKeys = table.getRowSorter().getSortKeys();
			table.getRowSorter().setSortKeys(null);
		}
		
		for (int colIndex=0; colIndex < numCols; colIndex++) {
			TableColumn column = columnModel.getColumn(colIndex);
			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			
			if (headerRenderer == null) {
				headerRenderer = defaultHeaderRenderer;
			}
			
			if (headerRenderer != null) {
				Component component = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, colIndex);
				Dimension prefSize = component.getPreferredSize();
				// Header width is the renderer's preferred width plus the padding, for example 60
				// plus 5 gives 65.
				prefHeaderWidths[colIndex] = Math.max(prefHeaderWidths[colIndex], prefSize.width + headerPadding);
			}
			
			
			TableCellRenderer cellRenderer = column.getCellRenderer();
			
			if (cellRenderer == null) {
				// Without a column renderer, the table's default renderer for the column class is
				// used.
				cellRenderer = table.getDefaultRenderer(table.getColumnClass(colIndex));
			}
			
			if (cellRenderer != null) {
				TableModel model = table.getModel();
				
				for (int rowIndex=0; rowIndex < numRows; rowIndex++) {
					// Values are read by the column's model index, so moved or hidden columns
					// still read the right data.
					Component component = cellRenderer.getTableCellRendererComponent(table, model.getValueAt(rowIndex, column.getModelIndex()), false, false, rowIndex, colIndex);
					Dimension prefSize = component.getPreferredSize();
					// The widest cell wins; for example, cells of 40 and 80 pixels with padding 5
					// give 85.
					prefColumnWidths[colIndex] = Math.max(prefColumnWidths[colIndex], prefSize.width + cellPadding);
					// Row height is the tallest cell across all columns, applied to every row.
					prefRowHeight = Math.max(prefRowHeight, prefSize.height);
				}
			}
		}
		
		if (sortKeys != null && table.getRowSorter() != null) {
			table.getRowSorter().setSortKeys(sortKeys);
		}
		
		if (prefRowHeight != -1) {
			table.setRowHeight(prefRowHeight);
		} else {
			table.setRowHeight(DEFAULT_TABLE_ROW_HEIGHT);
		}
		
		for (int colIndex=0; colIndex < numCols; colIndex++) {
			TableColumn column = columnModel.getColumn(colIndex);
			// With the numbers above, the preferred width is 85 and the minimum is the header's
			// 65; with no rows the column width stays -1, so the header width is used.
			int prefWidth = Math.max(prefColumnWidths[colIndex], prefHeaderWidths[colIndex]);
			int minWidth = prefHeaderWidths[colIndex];
			
			// Listed columns, or all columns when the list is empty, may grow; the others are
			// capped at their preferred width, 85 in the example.
			if (maximizedColsList.isEmpty() || maximizedColsList.contains(colIndex)) {
				column.setMaxWidth(Integer.MAX_VALUE);
			} else {
				column.setMaxWidth(prefWidth);
			}
			column.setMinWidth(minWidth);
			column.setPreferredWidth(prefWidth);
		}
	}
}
