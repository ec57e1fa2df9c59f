package com.welvotor.phoenix.common.forms;

import com.welvotor.phoenix.common.ui.CheckBoxListCellRender;
import com.welvotor.phoenix.common.ui.HelpBorder;
import com.welvotor.phoenix.common.ui.RadioButtonListCellRender;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.SystemColor;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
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
import org.springframework.binding.value.support.DirtyTrackingValueModel;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.layout.TableLayoutBuilder;

/**
 * Helper class for creating forms.
 * 
 */
public final class FormHelper {
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	
	private static Color BORDER_TITLE_COLOUR = new Color(0, 70, 213);
	
	private static Color BORDER_LINE_COLOUR = new Color(49, 95, 183);
	
	/** Width/height dimension for inside border spacing used by compound borders */
	private static Insets BORDER_INSETS = new Insets(10, 10, 10, 10);
	/** Property name used to annotate a label component responsible for labeling the component */
	private static final String LABELED_BY_PROPERTY = "labeledBy";
	
	public static final int DEFAULT_TABLE_HEADER_PADDING = 5;
	/**
	 * Header padding for sortable tables, which leaves room for the sort arrow. It is not used in
	 * this class.
	 */
	public static final int DEFAULT_TABLE_SORTING_HEADER_PADDING = 21;
	public static final int DEFAULT_TABLE_CELL_PADDING = 5;
	public static final int DEFAULT_TABLE_ROW_HEIGHT = 21;
	/** Prevent instantiation */
	private FormHelper() {
	}
	
	public static void addValueModelToFormModel(ConfigurableFormModel formModel, ValueModel valueModel, String property) {
		addValueModelToFormModel(formModel, valueModel, property, null);
	}
	
	/**
	 * A null propertyType is passed straight to the metadata. The field is not marked read-only.
	 */
	public static void addValueModelToFormModel(ConfigurableFormModel formModel, ValueModel valueModel, String property, Class<?> propertyType) {
		// The form model gets the raw valueModel, while the field metadata tracks dirtiness
		// through the mediating wrapper.
		DirtyTrackingValueModel dirtyVM = new FormModelMediatingValueModel(valueModel);
		FieldMetadata metaData = new DefaultFieldMetadata((FormModel)formModel, dirtyVM, (Class)propertyType, false, (Map)new HashMap<String, Object>()); 
		formModel.add(property, valueModel, metaData);
	}
	
	/**
	 * Binds a component's visible property to it's label. Whenever the component is/becomes visible so does it's label.
	 */
	public static void bindComponentAndLabelVisible(final JComponent component) {
		// This listener fires when a label is attached through the "labeledBy" client property.
		// The label then matches the component's visibility at once.
		component.addPropertyChangeListener(LABELED_BY_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				JLabel label = getLabelForComponent(component);
				if (label != null) {
					label.setVisible(component.isVisible());
				}
			}
		});
		
		// Only shown and hidden events matter here, because they keep the label's visibility in
		// step with the component afterwards.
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

	/**
	 * Returns the component responsible for labelling the component passed in
	 */
	public static JLabel getLabelForComponent(JComponent component) {
		
		 Object obj = component.getClientProperty(LABELED_BY_PROPERTY);
		 
		 // Returns null when there is no label or the client property holds something other than a
		 // JLabel.
		 if (obj != null && obj instanceof JLabel ) {
			 return (JLabel)obj;
		 }
		 
		 return null;
	}

	/**
	 * Adds an unlabelled field to the layout, using the {@link BindingFactory} to create the field and the {@link TableLayoutBuilder}
	 * to lay it out.
	 */
	public static JComponent addNonLabelledField(String fieldName, BindingFactory bindingFactory, TableLayoutBuilder layoutBuilder) {
		// 96dlu is the default column width for an unlabelled field.
		return addNonLabelledField(fieldName,"colSpec=96dlu", bindingFactory,layoutBuilder);
		
	}
	
	/**
	 * Adds an unlabelled field to the layout, using the {@link BindingFactory} to create the field and the {@link TableLayoutBuilder}
	 * to lay it out.
	 */
	public static JComponent addNonLabelledField(String fieldName, BindingFactory bindingFactory, TableLayoutBuilder layoutBuilder, Class<?> controlClass) {
		return addNonLabelledField(fieldName,"colSpec=96dlu", bindingFactory,layoutBuilder, controlClass);
		
	}

	/**
	 * Adds an unlabelled field to the layout, using the {@link BindingFactory} to create the field and the {@link TableLayoutBuilder}
	 * to lay it out using the colSpec as provided.
	 */
	public static JComponent addNonLabelledField(String fieldName, String colSpec, BindingFactory bindingFactory, TableLayoutBuilder layoutBuilder) {
		Binding binding = bindingFactory.createBinding(fieldName);
		layoutBuilder.cell(binding.getControl(), colSpec);
		return binding.getControl();
	}
	
	/**
	 * Adds an unlabelled field to the layout, using the {@link BindingFactory} to create the field and the {@link TableLayoutBuilder}
	 * to lay it out using the colSpec as provided.
	 */
	public static JComponent addNonLabelledField(String fieldName, String colSpec, BindingFactory bindingFactory, TableLayoutBuilder layoutBuilder, Class<?> controlClass) {
		Binding binding = bindingFactory.createBinding(controlClass, fieldName);
		layoutBuilder.cell(binding.getControl(), colSpec);
		return binding.getControl();
	}

	public static Border createLineBorder() {
		Border outside = new LineBorder(BORDER_LINE_COLOUR, 1);
		EmptyBorder inside = new EmptyBorder(BORDER_INSETS);
		return new CompoundBorder(outside, inside);
	}

	public static Border createTitledBorder(String title) {
		TitledBorder border = new TitledBorder(title);
		border.setBorder(new LineBorder(BORDER_LINE_COLOUR, 1));
		border.setTitleColor(BORDER_TITLE_COLOUR);
		
		return border;		
	}
	
	/**
	 * A {@link CompoundBorder} whose outer border is a {@link TitledBorder}, having the title as passed in
	 * and drawn with a {@link LineBorder}, and whose inner border is an {@link EmptyBorder} 
	 * creating an inset with top, left, bottom, right of 10.
	 * @param title to be rendered in the border.
	 * @return {@link Border} component border
	 */
	public static Border createTitledBorderWithSpacing(String title) {
		TitledBorder outside = new TitledBorder(title);
		outside.setBorder(new LineBorder(BORDER_LINE_COLOUR, 1));
		outside.setTitleColor(BORDER_TITLE_COLOUR);
		
		EmptyBorder inside = new EmptyBorder(BORDER_INSETS);
		return new CompoundBorder(outside, inside);
	}

	public static void applyTitleFont(Component component) {
		component.setForeground(BORDER_TITLE_COLOUR);
	}
	
	/**
	 * Add a {@link HelpBorder} to <code>component</code> identified by <code>titleKey</code>.
	 */
	public static JComponent addHelpBorder(JComponent component, String titleKey, String helpKey) {
		// The help page key is stored as a client property on the component, under "HELP_PAGE".
		component.putClientProperty("HELP_PAGE", helpKey);
		
		HelpBorder helpBorder = new HelpBorder(component, titleKey, false);
		
		component.setBorder(helpBorder);
		
		return component;
	}
	
	/**
	 * renders a list as a checkbox list, without using the <code>displayValueProvider</code>
	 */
	public static CheckBoxListCellRender renderAsCheckBoxList(JList list) {
		return renderAsCheckBoxList(list, false);
	}
	
	/**
	 * renders a list as a checkbox list, optionally using the <code>displayValueProvider</code> to extract text for the checkboxes
	 */
	public static CheckBoxListCellRender renderAsCheckBoxList(JList list, boolean isDisplayValueProvider) {
		CheckBoxListCellRender renderer = new CheckBoxListCellRender(isDisplayValueProvider);
		list.setCellRenderer(renderer);
		int[] selected = list.getSelectedIndices();
		// The cast assumes the list still has a DefaultListSelectionModel. The existing selection
		// listeners are handed to the new model, and the selected indices are saved before the
		// swap and restored after it.
		list.setSelectionModel(new ToggleListSelectionModel(((DefaultListSelectionModel)list.getSelectionModel()).getListSelectionListeners()));
		list.setSelectedIndices(selected);

		MouseMotionListener[] listeners = list.getMouseMotionListeners();

		// All mouse motion listeners are removed, so dragging does not change the selection.
		// Clicks alone then toggle the checkboxes.
		for (MouseMotionListener l : listeners) {
			list.removeMouseMotionListener(l);
		}

		return renderer;
	}

	/**
	 * Renders a list as a radio button list, without using the display value provider.
	 */
	public static RadioButtonListCellRender renderAsRadioButtonList(JList list) {
		return renderAsRadioButtonList(list, false);
	}
	
	/**
	 * Renders a list as a radio button list, optionally using the display value provider.
	 */
	public static RadioButtonListCellRender renderAsRadioButtonList(JList list, boolean isDisplayValueProvider) {
		RadioButtonListCellRender renderer = new RadioButtonListCellRender(isDisplayValueProvider);
		list.setCellRenderer(renderer);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		MouseMotionListener[] listeners = list.getMouseMotionListeners();

		// Mouse motion listeners are removed so that dragging does not move the single selection.
		for (MouseMotionListener l : listeners) {
			list.removeMouseMotionListener(l);
		}

		return renderer;
	}

	/**
	 * create a label and set it's size so that it does not exceed <code>prefWidth</code>.
	 */
	public static JLabel createHTMLLabel(String html, int prefWidth) {
		JLabel label = new JLabel(html);

		// HTML is reflowed only when the label is wider than prefWidth. Narrower labels keep their
		// natural size.
		if (label.getPreferredSize().width > prefWidth) {
			// Swing keeps the root view of an HTML label under the "html" client property. The
			// property is null when the text is not HTML, and then the label is left unchanged.
			View view = (View)label.getClientProperty("html");

			if (view != null) {
				// Fixing the width at prefWidth makes the view wrap its text. Its preferred height
				// then covers all the wrapped lines.
				view.setSize(prefWidth, 0);

				float w = view.getPreferredSpan(View.X_AXIS);
				float h = view.getPreferredSpan(View.Y_AXIS);

				// Spans are rounded up, so 120.2 becomes 121, and the last pixel of text is not
				// clipped.
				label.setPreferredSize(new Dimension((int)Math.ceil(w), (int)Math.ceil(h)));
			}
		}

		return label;
	}

	/**
	 * create a non-opaque JPanel
	 */
	public static JPanel createOpaquePanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		
		return panel;
	}
	
	/**
	 * create a non-opaque JPanel with layoutManager
	 */
	public static JPanel createOpaquePanel(LayoutManager layoutManager) {
		JPanel panel = createOpaquePanel();
		panel.setLayout(layoutManager);
		
		return panel;
	}
	
	public static JComponent createLoadingPanel() {
		return createLoadingPanel(null);
	}
	
	public static JComponent createLoadingPanel(Dimension formSize) {
		JPanel loadingPanel = new JPanel();
    	loadingPanel.setOpaque(false);
    	
    	// A null size lets the panel size itself to its content.
    	if (formSize != null) {
    		loadingPanel.setPreferredSize(formSize);
    	}
    	
    	loadingPanel.setLayout(new BoxLayout(loadingPanel, BoxLayout.X_AXIS));
    	// Message lookup goes through a static accessor, which is resolved once when the class is
    	// loaded.
    	JLabel loadingLabel = new JLabel(messageSource.getMessage("LOADING"));
		loadingLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		JLabel loadingIcon = new JLabel();
		loadingIcon.setBackground(SystemColor.window);
    	// The icon is loaded from the classpath. If the resource is missing, getResource returns
    	// null and ImageIcon throws.
    	loadingIcon.setIcon(new ImageIcon(FormHelper.class.getResource("/images/icons/loading.gif")));
    	
    	// Glue on both sides centres the icon and label horizontally.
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
	public static void autoResizeTable(JTable table, Integer[] maxRows) {
		autoResizeTable(table, maxRows, DEFAULT_TABLE_HEADER_PADDING, DEFAULT_TABLE_CELL_PADDING);
	}
	
	/**
	 * Adjust the column widths and row height of a JTable so that it's "pretty". Widths are set by 
	 * calculating the maximum widths required for both column headers and column data. The row height is 
	 * set by finding the maximum row height required by any cell.
	 * <p>
	 * Any column indexes provided will be resized to use the full available width.
	 * 
	 * @param maximizedCols - indexes of columns that should be allowed expand to take up any extra space 
	 */
	public static void autoResizeTable(JTable table, Integer[] maximizedCols, int headerPadding, int cellPadding) {
		
		// Arrays.asList throws NullPointerException on a null array, so callers with no columns to
		// maximize must pass an empty array. An empty array leaves every column free to stretch.
		List<Integer> maximizedColsList = Arrays.asList(maximizedCols);
		
		int numRows = table.getRowCount();
		int numCols = table.getColumnCount();
		// A value of -1 means no cell was measured, as with an empty table. The code below then
		// falls back to DEFAULT_TABLE_ROW_HEIGHT.
		int prefRowHeight = -1;
		
		int[] prefHeaderWidths = new int[numCols];
		int[] prefColumnWidths = new int[numCols];
		
		Arrays.fill(prefHeaderWidths, -1);
		Arrays.fill(prefColumnWidths, -1);
		
		TableColumnModel columnModel = table.getColumnModel();
		// Default header rendering component
		TableCellRenderer defaultHeaderRenderer = table.getTableHeader().getDefaultRenderer();
		
		// Calculating cell sized requires that the cells are unsorted.
		List<? extends RowSorter.SortKey> sortKeys = null;
		// Any active sort is cleared for the measurement and put back after it. The loop below
		// reads the model by view row index, so rows must be in model order.
		if (table.getRowSorter() != null) {
			sortKeys = table.getRowSorter().getSortKeys();
			table.getRowSorter().setSortKeys(null);			
		}
		
		// Measure column header and column data widths
		for(int colIndex = 0; colIndex < numCols; colIndex++) {
			TableColumn column = columnModel.getColumn(colIndex);
			
			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			if (headerRenderer == null)
				headerRenderer = defaultHeaderRenderer;
			
			if (headerRenderer != null) {
				// Row -1 marks this as a header cell. Padding is added to the renderer's preferred
				// width, so a 60 pixel header with padding 5 gives 65.
				Component component = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, colIndex);
				
				Dimension prefSize = component.getPreferredSize();
				
				prefHeaderWidths[colIndex] = Math.max(prefHeaderWidths[colIndex], prefSize.width + headerPadding);								
			}
			
			TableCellRenderer cellRenderer = column.getCellRenderer();
			if (cellRenderer == null)
				cellRenderer = table.getDefaultRenderer(table.getColumnClass(colIndex));
			
			if (cellRenderer != null) {
				TableModel model = table.getModel();
				for(int rowIndex = 0; rowIndex < numRows; rowIndex++) {
					// Every row of every column is rendered once, so the cost grows with rows
					// times columns. Row height is the tallest cell in the whole table, not per
					// row.
					Component component = cellRenderer.getTableCellRendererComponent(table, model.getValueAt(rowIndex, column.getModelIndex()), false, false, rowIndex, colIndex);
					Dimension prefSize = component.getPreferredSize();
					prefColumnWidths[colIndex] = Math.max(prefColumnWidths[colIndex], prefSize.width + cellPadding);
					prefRowHeight = Math.max(prefRowHeight, prefSize.height);
				}
			}
		}
		
		// Reset the sort
		if (sortKeys != null && table.getRowSorter() != null) {
			table.getRowSorter().setSortKeys(sortKeys);
		}
		
		// Set row height so any row can fill without clipping or overlapping. If no rows were found default to the default table row height
		if (prefRowHeight != -1) {
			table.setRowHeight(prefRowHeight);
		} else {
			table.setRowHeight(DEFAULT_TABLE_ROW_HEIGHT);
		}
		// Set column widths and minWidths. Also, adjust column widths so that they match the header widths which may be greater than the 
		// column data width.
		for(int colIndex = 0; colIndex < numCols; colIndex++) {
			TableColumn column = columnModel.getColumn(colIndex);
			
			// If a column has no cell renderer, its data width stays -1 and the header width alone
			// decides the width.
			int prefWidth = Math.max(prefColumnWidths[colIndex], prefHeaderWidths[colIndex]);
			// The minimum width is the header width alone. A column can shrink below its data
			// width but never so far that its header is cut.
			int minWidth = prefHeaderWidths[colIndex];
			
			// Set max width of column based on parameters
			if (!maximizedColsList.isEmpty() && !maximizedColsList.contains(colIndex)) {
				column.setMaxWidth(prefWidth);
			} else {
				column.setMaxWidth(Integer.MAX_VALUE);
			}
			column.setMinWidth(minWidth);
			column.setPreferredWidth(prefWidth);			
		}		
	}

}
