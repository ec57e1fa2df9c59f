/*
 * Installs the JGoodies Windows look and feel when Spring finishes configuring the bean, then
 * overrides a set of Swing UI defaults. These cover selection and background colors, tabbed pane
 * styling, one plain Arial 11 point font across most component types, padded table and list cell
 * borders, a custom tooltip UI, and gradient colors read by the application's own panels. The
 * setters forward straight to static JGoodies options. Their effect is therefore global to the
 * process and shared by every instance, not held in this object.
 */
package com.welvotor.ui.support;

import com.jgoodies.looks.FontPolicy;
import com.jgoodies.looks.Options;
import com.jgoodies.looks.windows.WindowsLookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.FontUIResource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.richclient.application.config.UIManagerConfigurer;
import org.springframework.richclient.util.Assert;

public class PhoenixLooksAndFeelConfigurer implements InitializingBean{
	/**
	 * The light blue end and near-white start of the shared gradient. endGradient is also the
	 * combo box and list selection color and the split pane background. startGradient is the table
	 * background and, darkened, the table grid color.
	 */
	private static final Color endGradient = new Color(153, 200, 241);
	private static final Color startGradient = new Color(241, 248, 253);	

	/**
	 * Two pixels above and below and five at each side; list cells below use one pixel vertically.
	 */
	private static final Border DEFAULT_TABLE_CELL_BORDER = new EmptyBorder(2, 5, 2, 5);
	private static final Border DEFAULT_LIST_CELL_BORDER = new EmptyBorder(1, 5, 1, 5);
	
	
	/**
	 * Performs the look and feel switch; set once at construction.
	 */
	private UIManagerConfigurer configurer;
	
	public PhoenixLooksAndFeelConfigurer(){
		this(new UIManagerConfigurer());
	}
	
	public PhoenixLooksAndFeelConfigurer(UIManagerConfigurer configurer){
		// A null configurer is rejected here rather than failing later in afterPropertiesSet.
		Assert.notNull(configurer);
		this.configurer = configurer;
	}

	public void afterPropertiesSet() throws Exception {
		// Runs first, so every default written below is applied after the look and feel is chosen.
		configurer.setLookAndFeel(WindowsLookAndFeel.class.getName());
		
		UIManager.getDefaults().put("SplitPaneDivider.border", BorderFactory.createEmptyBorder());
		
		UIManager.getDefaults().put("Table.gridColor", startGradient.darker());
		UIManager.getDefaults().put("ComboBox.selectionForeground", Color.black);
		UIManager.getDefaults().put("ComboBox.selectionBackground", endGradient);
		UIManager.getDefaults().put("Table.selectionForeground", Color.white);
		// A packed RGB int: 0x008CCC gives red 0, green 140, blue 204.
		UIManager.getDefaults().put("Table.selectionBackground", new Color(0x8CCC));
		UIManager.getDefaults().put("List.selectionBackground", endGradient);
		UIManager.getDefaults().put("Table.background", startGradient);
		UIManager.getDefaults().put("Button.opaque", Boolean.FALSE);
		UIManager.getDefaults().put("Checkbox.opaque", Boolean.FALSE);
		UIManager.getDefaults().put("SplitPane.background", endGradient);
		UIManager.getDefaults().put("TableHeader.background", new Color(153,190,228));
		UIManager.getDefaults().put("TabbedPane.selectedForeground", new Color(0, 70, 213));
		UIManager.getDefaults().put("MenuBar.background", new Color(179,218,249));
		
		// UIManager maps a UI class id to this class name, so tabbed panes get the basic delegate
		// instead of the Windows one. The TabbedPane keys that follow tune that delegate.
		UIManager.getDefaults().put("TabbedPaneUI", "javax.swing.plaf.basic.BasicTabbedPaneUI");
		UIManager.getDefaults().put("TabbedPane.tabsOverlapBorder", Boolean.TRUE);
		UIManager.getDefaults().put("TabbedPane.tabsOpaque", Boolean.FALSE);
		UIManager.getDefaults().put("TabbedPane.contentOpaque", Boolean.FALSE);
		// Insets of 0 top, 0 left, 0 bottom and 25 right inside each tab.
		UIManager.getDefaults().put("TabbedPane.tabInsets", new Insets(0, 0, 0, 25));
		UIManager.getDefaults().put("TabbedPane.selectedForeground", new Color(0, 70, 213));

		// FontUIResource marks the font as coming from the look and feel. A look and feel change
		// replaces it, while a font that code sets directly on a component is kept.
		UIManager.getDefaults().put("Spinner.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("Button.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("ToggleButton.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("RadioButton.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("CheckBox.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("ColorChooser.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("ComboBox.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("Label.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("List.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("RadioButtonMenuItem.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("OptionPane.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("Panel.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("ProgressBar.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("ScrollPane.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("Viewport.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("TabbedPane.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("Table.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("TableHeader.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("TextField.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("PasswordField.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("TextArea.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("TextPane.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("EditorPane.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("TitledBorder.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("ToolBar.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("ToolTip.font", new FontUIResource("Arial", Font.PLAIN, 11));
		UIManager.getDefaults().put("Tree.font", new FontUIResource("Arial", Font.PLAIN, 11));

		// inject padded cell borders for tables and lists into the look & feel
		UIManager.getDefaults().put("Table.cellNoFocusBorder", DEFAULT_TABLE_CELL_BORDER);
		// The same border is used whether or not a cell has focus or is selected, so focus draws
		// no outline and cell text does not shift.
		UIManager.getDefaults().put("Table.focusSelectedCellHighlightBorder", DEFAULT_TABLE_CELL_BORDER);
		UIManager.getDefaults().put("Table.focusCellHighlightBorder", DEFAULT_TABLE_CELL_BORDER);
		UIManager.getDefaults().put("List.cellNoFocusBorder", DEFAULT_LIST_CELL_BORDER);
		UIManager.getDefaults().put("List.focusSelectedCellHighlightBorder", DEFAULT_LIST_CELL_BORDER);
		UIManager.getDefaults().put("List.focusCellHighlightBorder", DEFAULT_LIST_CELL_BORDER);
		
		// UIManager loads the named class by name when a tooltip UI is created, so that class must
		// be on the classpath and provide a static createUI.
		UIManager.getDefaults().put("ToolTipUI", "com.welvotor.ui.support.ToolTipUI");
		
		// configure Phoenix-specific components and overrides
		UIManager.getDefaults().put("BackgroundGradientPanel.startColor", new Color(241, 248, 253));
		// The same colors as startGradient and endGradient, written out again.
		UIManager.getDefaults().put("BackgroundGradientPanel.endColor", new Color(153, 200, 241));
		UIManager.getDefaults().put("HeaderGradientPanel.startColor", new Color(89, 135, 214));
		UIManager.getDefaults().put("HeaderGradientPanel.endColor", new Color(3, 56, 148));
		UIManager.getDefaults().put("MenuHeaderGradientPanel.startColor", new Color(196, 218, 250));
		UIManager.getDefaults().put("MenuHeaderGradientPanel.endColor", new Color(160, 191, 245));
		Border lineBorder = BorderFactory.createLineBorder(new Color(0, 0, 153));
		Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		// The value under this key is a border, not a color: a one-pixel dark blue line enclosing
		// a two-pixel empty inset.
		UIManager.getDefaults().put("MenuHeaderGradientPanel.borderColor", BorderFactory.createCompoundBorder(lineBorder, emptyBorder));
		
		UIManager.getDefaults().put("SelectionGradientPanel.startColor", new Color(89, 135, 214));
		UIManager.getDefaults().put("SelectionGradientPanel.endColor", new Color(3, 56, 148));
		
		// register Phoenix-specific resources
		UIManager.getDefaults().addResourceBundle("TextResources.Internationalization.Phoenix");
		
		// Spring calls setters before afterPropertiesSet, so this line wins over any
		// setUseNarrowButtons value given in the bean definition.
		Options.setUseNarrowButtons(true);	
	}
	
	
	/**
	 * Like every setter below, this writes a static JGoodies option and stores nothing in this
	 * instance.
	 */
	public void setDefaultIconSize(Dimension size){
		Options.setDefaultIconSize(size);
	}
	
	public void setFontSizeHints(FontPolicy fontPolicy){
		WindowsLookAndFeel.setFontPolicy(fontPolicy);
	}
	
	public void setPopupDropShadowEnabled(boolean enabled){
		Options.setPopupDropShadowEnabled(enabled);
	}
	
	public void setTabIconsEnabled(boolean enabled){
		Options.setTabIconsEnabled(enabled);
	}

	public void setUseNarrowButtons(boolean enabled){
		Options.setUseNarrowButtons(enabled);
	}
	
	public void setUseSystemFonts(boolean enabled){
		Options.setUseSystemFonts(enabled);
	}
	
	
}
