/*
 * Installs the JGoodies Windows look and feel through a UIManagerConfigurer and then overwrites
 * many Swing UIManager defaults: colors, opacity, tabbed-pane settings, one plain 11-point font
 * for most components, cell borders, the tooltip delegate and a localized resource bundle. Spring
 * first calls the bean setters, which forward their values into static JGoodies options. It then
 * calls afterPropertiesSet, which applies everything else. None of the changes are stored per
 * instance: they land in static state that the whole application shares.
 */
package com.welvotor.phoenix.application;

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

/**
 * This class configures the standard look and feel for the app. It allows for
 * customizations to get made through a spring application context.
 */
public class JGoodiesWindowsLooksConfigurer implements InitializingBean {
	/**
	 * These two colors are shared by the table background, grid color, combo and list selection
	 * and split pane background, so changing one recolors several components at once.
	 */
	private final static Color endGradient = new Color(153, 200, 241);
	private final static Color startGradient = new Color(241, 248, 253);
	/**
	 * EmptyBorder takes top, left, bottom, right, so table cells get 2 pixels above and below and
	 * 5 at each side, and list cells get 1 and 5. One instance is put under several keys.
	 */
	private static final Border DEFAULT_TABLE_CELL_BORDER = new EmptyBorder(2,5,2,5);
	private static final Border DEFAULT_LIST_CELL_BORDER = new EmptyBorder(1,5,1,5);
	private UIManagerConfigurer configurer;

	/**
	 * Uses a fresh UIManagerConfigurer when Spring supplies none.
	 */
	public JGoodiesWindowsLooksConfigurer() {
		this(new UIManagerConfigurer());
	}

	public JGoodiesWindowsLooksConfigurer(UIManagerConfigurer configurer) {
		// Rejecting null here lets afterPropertiesSet call the configurer without a check.
		Assert.notNull(configurer);
		this.configurer = configurer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {
		// The look and feel is installed first. UI delegates read the defaults below when they are
		// installed, so only components created after this method runs pick them up.
		configurer.setLookAndFeel("com.jgoodies.looks.windows.WindowsLookAndFeel");

		UIManager.getDefaults().put("SplitPaneDivider.border", BorderFactory.createEmptyBorder());
		// Color.darker scales each channel by 0.7 and truncates, so (241, 248, 253) gives a grid
		// color of (168, 173, 177).
		UIManager.getDefaults().put("Table.gridColor", startGradient.darker());
		UIManager.getDefaults().put("ComboBox.selectionForeground", Color.black);
		UIManager.getDefaults().put("ComboBox.selectionBackground", endGradient);
		UIManager.getDefaults().put("Table.selectionForeground", Color.white);
		UIManager.getDefaults().put("Table.selectionBackground", new Color(0x8cfc));
		UIManager.getDefaults().put("List.selectionBackground", endGradient);
		UIManager.getDefaults().put("Table.background", startGradient);

		UIManager.getDefaults().put("Button.opaque", Boolean.FALSE);
		UIManager.getDefaults().put("Checkbox.opaque", Boolean.FALSE);
		UIManager.getDefaults().put("SplitPane.background", endGradient);
		UIManager.getDefaults().put("TableHeader.background", new Color(153,190,228));
		UIManager.getDefaults().put("TabbedPane.selectedForeground", new Color(0,70,213));
		UIManager.getDefaults().put("MenuBar.background", new Color(179,218,249));
		
		// Maps tabbed panes to the basic delegate instead of the look and feel's own, and the
		// TabbedPane keys that follow configure that delegate. Insets are top, left, bottom,
		// right, so each tab gets 25 pixels on its right.
		UIManager.getDefaults().put("TabbedPaneUI", "javax.swing.plaf.basic.BasicTabbedPaneUI");
		UIManager.getDefaults().put("TabbedPane.tabsOverlapBorder", Boolean.TRUE);
		UIManager.getDefaults().put("TabbedPane.tabsOpaque", Boolean.FALSE);
		UIManager.getDefaults().put("TabbedPane.contentOpaque", Boolean.FALSE);
		UIManager.getDefaults().put("TabbedPane.tabInsets", new Insets(0,0,0,25));
		UIManager.getDefaults().put("TabbedPane.selectedForeground", new Color(0,70,213));

		// FontUIResource marks each font as supplied by the look and feel, so a later updateUI may
		// replace it, while a font that code set explicitly on a component is kept.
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

		// Using the same border for unfocused, focused and focused-selected cells means focus
		// draws no extra outline and the cell text does not shift when focus moves.
		UIManager.getDefaults().put("Table.cellNoFocusBorder", DEFAULT_TABLE_CELL_BORDER);
		UIManager.getDefaults().put("Table.focusSelectedCellHighlightBorder", DEFAULT_TABLE_CELL_BORDER);
		UIManager.getDefaults().put("Table.focusCellHighlightBorder", DEFAULT_TABLE_CELL_BORDER);
		UIManager.getDefaults().put("List.cellNoFocusBorder", DEFAULT_LIST_CELL_BORDER);
		UIManager.getDefaults().put("List.focusSelectedCellHighlightBorder", DEFAULT_LIST_CELL_BORDER);
		UIManager.getDefaults().put("List.focusCellHighlightBorder", DEFAULT_LIST_CELL_BORDER);

		// UIManager builds every tooltip's delegate from the class named under this key, so that
		// class must be loadable and follow the static createUI convention.
		UIManager.getDefaults().put("ToolTipUI", "com.welvotor.phoenix.application.ToolTipUI");
		
		// Add the localized messages
		UIManager.getDefaults().addResourceBundle("TextResources.Internationalization.Phoenix");
                // Spring calls setters before afterPropertiesSet, so this true overrides a false
                // passed to setUseNarrowButtons.
                Options.setUseNarrowButtons(true);

	}

	/**
	 * Sets the default size in pixels of icons used by the look and feel.
	 */
	public void setDefaultIconSize(Dimension size) {
		// Like every setter below, this writes static JGoodies state rather than a field of this
		// bean, so the value holds for the whole application.
		Options.setDefaultIconSize(size);
	}

	/**
	 * Specifies the FontPolicy used by the Windows Look & Feel. The policy can
	 * choose font sizes based on the DPI resolution and on user preferences.
	 */
	public void setFontSizeHints(FontPolicy fontPolicy) {
		WindowsLookAndFeel.setFontPolicy(fontPolicy);
	}

	/**
	 * Specifies whether PopupMenu's have drop shadows turned on or off.
	 */
	public void setPopupDropShadowEnabled(boolean enabled) {
		Options.setPopupDropShadowEnabled(enabled);
	}

	/**
	 * Specifies whether tabs have icons or not.
	 */
	public void setTabIconsEnabled(boolean enabled) {
		Options.setTabIconsEnabled(enabled);
	}

	/**
	 * Specifies whether JButtons created by the Windows Look & Feel use narrow
	 * margins. <code>true</code> constrains all buttons to be built with narrow
	 * margins, set to <code>false</code> to turn them off.
	 */
	public void setUseNarrowButtons(boolean enabled) {
		Options.setUseNarrowButtons(enabled);
	}

	/**
	 * Specifies whether the Windows L&F uses the system fonts or fonts defined by
	 * the Windows Standard Fonts scheme.
	 */
	public void setUseSystemFonts(boolean enabled) {
		Options.setUseSystemFonts(enabled);
	}

}
