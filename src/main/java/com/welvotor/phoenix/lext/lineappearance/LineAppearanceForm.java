/*
 * Builds a Swing form in which every line appearance key index gets a function combo and a
 * resource combo, each row bound to a form-model property named keyValues[n]. The layout is a
 * single column, two columns, or a tabbed pane with a base tab and one tab per expansion module.
 * Key values can be reset to defaults, loaded from or saved to XML template files of
 * LineAppearanceItem elements holding a 1-based index and a value, or turned into label text and
 * printed. The functions and resources lists are filled by addFields as createFormControl lays out
 * rows from index 0 upward, and applyDefaults and openTemplate index into them, so the control
 * must be created first. The numberOfModules value model decides which module tabs are enabled and
 * how many keys are gathered for printing.
 */
package com.welvotor.phoenix.lext.lineappearance;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.lext.PhoneModelEnum;
import com.welvotor.phoenix.lext.lineappearance.labelsupport.LabelFactory;
import com.welvotor.phoenix.model.DisplayValueProvider;
import com.welvotor.phoenix.voipnumbers.VoIPNumber;

import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Line Appearance Key dialog.
 *
 * @see LineAppearanceDataFactory
 */
public final class LineAppearanceForm
    extends AbstractPhoenixForm {

    private static final Log LOG = LogFactory.getLog(LineAppearanceForm.class);

    /**
     * Builds form-model property paths for a key slot; for example, formatting 5 yields
     * keyValues[5].
     */
    private static final MessageFormat VALUE_FIELD = new MessageFormat("keyValues[{0}]");

    private final LineAppearanceDataFactory factory = LineAppearanceDataFactory.getInstance();
    private final FileNameExtensionFilter filter;
    private final JFileChooser fileChooser;
    /**
     * Function combos in creation order, so list position n is the combo for key index n. The
     * resources list below runs in parallel with it.
     */
    private final List<JComboBox> functions = new ArrayList<JComboBox>();
    private final LabelFactory labelFactory = LabelFactory.getInstance();
    private final LineAppearanceFormProperties laProperties;
    private final LineAppearanceResourceManager resourceManager;
    private final List<JComboBox> resources = new ArrayList<JComboBox>();

    /**
     * Asks the data factory for the keys valid for this phone model and location, and hands them
     * with the reserved entries to the resource manager, which later builds each row's combos. The
     * file filter accepts the template extension in lower or upper case only.
     */
    LineAppearanceForm(ValidatingFormModel formModel, LineAppearanceFormProperties laProperties) {
        super(formModel, "lineAppearance");
        this.laProperties = laProperties;
        List<LaKey> laKeys = factory.getKeys(laProperties.getPhoneModel(), laProperties.getLocation());
        filter = new FileNameExtensionFilter("Key Template Files", "template", "TEMPLATE");
        fileChooser = PhoenixComponentFactory.createFileChooser();
        fileChooser.setFileFilter(filter);
        resourceManager = new LineAppearanceResourceManager(getBindingFactory(), laKeys, laProperties.getReserved());
    }

	/**
     * {@inheritDoc}
     */
    @Override
    protected final JComponent createFormControl() {
        // Chooses one of three layouts: up to 10 keys gives one column (mode 0), more than 10
        // without modules gives two columns (mode 1), and more than 10 with modules gives the
        // tabbed layout (mode 2).
        JComponent keyPanel;
        int mode = 0;
        if (laProperties.getMaxLineAppearance() > 10) {
            if (laProperties.hasModules()) {
                mode = 2;
                MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("insets 0");
                JTabbedPane tabbedPane = getComponentFactory().createTabbedPane();
                getComponentFactory().addConfiguredTab(tabbedPane, "Base", createDoubleColumnKeyPanel(laProperties.getMaxLineAppearance()));
                // Module keys follow straight after the base keys. For example, with 12 base keys,
                // a module size of 18 and 2 modules, the base tab covers 0–11, Module 1 covers
                // 12–29 and Module 2 covers 30–47.
                int start = laProperties.getMaxLineAppearance();
                for (int ix = 1; ix < laProperties.getMaxModules() + 1; ++ix) {
                    // Phones with more than 12 base keys get single-column module tabs; smaller
                    // phones split each module into two columns.
                    if (laProperties.getMaxLineAppearance() > 12) {
                        getComponentFactory().addConfiguredTab(tabbedPane, "Module " + ix, createKeyPanel(start, start + laProperties.getModuleSize()));
                    }
                    else {
                        getComponentFactory().addConfiguredTab(tabbedPane, "Module " + ix, createDoubleColumnKeyPanel(start, start + laProperties.getModuleSize()));
                    }
                    start += laProperties.getModuleSize();
                }
                layoutBuilder.add(new JLabel(getMessage("LINE_APPEARANCE_MODULES")), "split 2");
                layoutBuilder.add(createModuleSelector(tabbedPane));
                layoutBuilder.row();
                layoutBuilder.add(tabbedPane);
                // Tab 0 is Base, so enabling up to n keeps Base plus modules 1..n usable. The
                // starting state comes from the current numberOfModules value.
                enableUpto(tabbedPane, getNumberOfModules());
                keyPanel = layoutBuilder.getPanel();
            }
            else {
                mode = 1;
                keyPanel = createDoubleColumnKeyPanel(laProperties.getMaxLineAppearance());
            }
        }
        else {
            keyPanel = createKeyPanel(0, laProperties.getMaxLineAppearance());
        }
        switch (mode) {
        case 1:
            return createDoubleForm(createPhoneIconLabel(), createDescriptionLabel(), keyPanel);
        case 2:
            return createModuleForm(createPhoneIconLabel(), createDescriptionLabel(), keyPanel);
        default:
            return createSingleForm(createPhoneIconLabel(), createDescriptionLabel(), keyPanel);
        }
    }

    /**
     * Applies the default line appearance keys.
     *
     * @see LineAppearanceFormProperties#getDefaults()
     */
    final void applyDefaults() {
        // Clears all 64 slots first, so that every slot not filled by a default below ends up as
        // LA_NONE rather than keeping an earlier choice.
        for (int ix = 0; ix < 64; ++ix) {
            getFormModel().getValueModel(VALUE_FIELD.format(new Object[] {ix})).setValue(LineAppearanceResource.LA_NONE);
        }
        List<LineAppearanceResource> possibles = LineAppearanceDataFactory.getInstance().getLineAppearanceResources();
        List<String> defaults = laProperties.getDefaults();
        int ix = 0;
        int max = laProperties.getMaxLineAppearance();
        // The slot limit counts every possible module, not just the number currently selected.
        max += laProperties.getModuleSize() * laProperties.getMaxModules();
        for (String value : defaults) {
            if (null == value) {
                continue;
            }
            LaKey laKey = LaKey.parse(value);
            LineAppearanceResource resource = new LineAppearanceResource(laKey, value);
            // A default is kept only if its resource is among the available ones or its function
            // needs no resource. Rejected and null entries do not use up a slot, so later defaults
            // move up: defaults [A, rejected, B] put A at 0 and B at 1.
            if ((possibles.contains(resource)) || (!laKey.hasResource())) {
                getFormModel().getValueModel(VALUE_FIELD.format(new Object[] {ix})).setValue(resource);
                // Relies on the combos created by createFormControl; the resource combo is then
                // enabled only for functions that take a resource.
                functions.get(ix).setSelectedItem(laKey);
                resources.get(ix).setEnabled(laKey.hasResource());
                ++ix;
                if (ix == max) break;
            }
        }
    }

    /**
     * Opens an existing line appearance template.
     */
    final void openTemplate() {
        // Cancelling the dialog returns without touching any key.
        if (JFileChooser.APPROVE_OPTION != fileChooser.showOpenDialog(getControl().getParent())) {
            return;
        }
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Templates never need external entities or DTDs
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(fileChooser.getSelectedFile());
            Element docRoot = document.getDocumentElement();
            NodeList lineAppearanceItems = docRoot.getElementsByTagName("LineAppearanceItem");
            HashMap<Integer, String> templateValues = new HashMap<Integer, String>();
            // Reads each item's element children named index and value; if a name repeats, its
            // last occurrence wins. Items lacking either one are logged and skipped. A later item
            // with the same index replaces an earlier one in the map.
            for (int item = 0; item < lineAppearanceItems.getLength(); ++item) {
                Element lineAppearanceItem = (Element) lineAppearanceItems.item(item);
                NodeList children = lineAppearanceItem.getChildNodes();
                String index = null;
                String value = null;
                for (int child = 0; child < children.getLength(); ++child) {
                    Node childNode = children.item(child);
                    if (Node.ELEMENT_NODE == childNode.getNodeType()) {
                        if ("index".equals(childNode.getNodeName())) {
                            index = ((Element) childNode).getTextContent();
                        }
                        if ("value".equals(childNode.getNodeName())) {
                            value = ((Element) childNode).getTextContent();
                        }
                    }
                }
                if (null == index) {
                    LOG.error("No 'index' value found for LineAppearanceItem");
                }
                else if (null == value) {
                    LOG.error("No 'value' value found for LineAppearanceItem");
                }
                else {
                    templateValues.put(Integer.parseInt(index), value);
                }
            }
            // Tracks the highest 1-based index in the template, or -1 when it has no valid items.
            // Slots the template does not mention keep their current values.
            int maxIndex = -1;
            for (Map.Entry<Integer, String> entry : templateValues.entrySet()) {
                maxIndex = Math.max(maxIndex, entry.getKey().intValue());
                // Template indices are 1-based, as written by saveTemplate, so this converts them
                // to slot numbers.
                int index = entry.getKey().intValue() - 1;
                LaKey laKey = LaKey.parse(entry.getValue());
                LineAppearanceResource resource = new LineAppearanceResource(laKey, entry.getValue());
                getValueModelForKey(index).setValue(resource);
                // The value model is always set, but a combo is updated only when one was created
                // for that index.
                if (functions.size() > index) {
                    functions.get(index).setSelectedItem(laKey);
                }
            }
            int phoneLASize = laProperties.getMaxLineAppearance();
            int moduleLASize = laProperties.getModuleSize();
            int extra = maxIndex - phoneLASize;
            if (moduleLASize > 0) {
                // Ceiling division of the keys beyond the base by the module size. For example, 12
                // base keys, a module size of 18 and a highest index of 40 give extra 28 and
                // (28+17)/18 = 2 modules. When extra is zero or negative, the result is 0 or less.
                int moduleCount = (extra + moduleLASize - 1) / moduleLASize;
                if (moduleCount > laProperties.getMaxModules()) {
                    moduleCount = laProperties.getMaxModules();
                }
                ValueModel numModulesVM = getValueModel("numberOfModules");
                Integer current = (Integer) numModulesVM.getValue();
                // Only ever raises the module count, so loading a small template never hides
                // modules the user already enabled.
                if (current.intValue() < moduleCount) {
                    numModulesVM.setValue(moduleCount);
                }
            }
        }
        catch (ParserConfigurationException ex) {
            LOG.error("openTemplate()", ex);
        }
        catch (SAXException ex) {
            LOG.error("openTemplate()", ex);
        }
        catch (IOException ex) {
            LOG.error("openTemplate()", ex);
        }
    }

    /**
     * Prints a key template label for the configured key values.
     */
    final void printLabel() {
        // Gathers label text for the base keys plus the currently selected modules. The label
        // factory turns it into Printables, and only the first of these is sent to doPrint.
        List<String> keyValues = gatherKeyValues();
        Printable[] labels = labelFactory.getLabel(laProperties.getPhoneModel().toString(), keyValues, getNumberOfModules());
        if (labels.length == 1) doPrint(labels[0]);
        else doPrint(labels[0]);
    }

    /**
     * Saves the current keys to a template.
     */
    final void saveTemplate() {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            Element lineAppearanceTemplate = document.createElement("LineAppearanceTemplate");
            // Walks all 64 slots and writes one item for each slot holding something other than
            // LA_NONE. Each index is written 1-based to match openTemplate's minus one.
            for (int ix = 0; ix < 64; ++ix) {
                LineAppearanceResource data = (LineAppearanceResource)getValueModelForKey(ix).getValue();
                if ((null != data) && !data.hasKey(LaKey.LA_NONE)) {
                    Element lineAppearanceItem = document.createElement("LineAppearanceItem");
                    Element index = document.createElement("index");
                    Text indexText = document.createTextNode(Integer.toString(ix + 1));
                    index.appendChild(indexText);
                    lineAppearanceItem.appendChild(index);
                    Element value = document.createElement("value");
                    Text valueText = document.createTextNode(data.toString());
                    value.appendChild(valueText);
                    lineAppearanceItem.appendChild(value);
                    lineAppearanceTemplate.appendChild(lineAppearanceItem);
                }
            }
            document.appendChild(lineAppearanceTemplate);
            // Serialises from the root element, with indentation and no XML declaration.
            DOMSource source = new DOMSource(lineAppearanceTemplate);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // The document is built before the dialog, and a cancel simply discards it.
            if (JFileChooser.APPROVE_OPTION != fileChooser.showSaveDialog(getControl().getParent())) {
                return;
            }
            File selectedFile = fileChooser.getSelectedFile();
            String fileName = selectedFile.getAbsolutePath();
            // Appends .template unless the name already ends in all-lower or all-upper case. A
            // mixed-case name such as keys.Template becomes keys.Template.template.
            if (!(fileName.endsWith(".template") || fileName.endsWith(".TEMPLATE"))) {
                fileName += ".template";
                selectedFile = new File(fileName);
            }
            FileOutputStream stream = new FileOutputStream(selectedFile);
            StreamResult streamResult = new StreamResult(stream);
            transformer.transform(source, streamResult);
            stream.close();
        }
        catch (FileNotFoundException ex) {
            LOG.error("saveTemplate()", ex);
        }
        catch (IOException ex) {
            LOG.error("saveTemplate()", ex);
        }
        catch (DOMException ex) {
            LOG.error("saveTemplate()", ex);
        }
        catch (ParserConfigurationException ex) {
            LOG.error("saveTemplate()", ex);
        }
        catch (TransformerException ex) {
            LOG.error("saveTemplate()", ex);
        }
    }

    /**
     * Adds one row: a 1-based number label, then the function combo and the width-capped resource
     * combo. Because both combos are appended to the lists here, the order of calls to this method
     * fixes their list positions.
     */
    private final void addFields(MiGLayoutFormBuilder formBuilder, int index) {
        JLabel label = new JLabel((index + 1) + ": ");
        formBuilder.add(label);
        JComboBox[] combos = resourceManager.createLineAppearanceCombos(index);
        formBuilder.add(combos[0], "growx");
        functions.add(combos[0]);
        formBuilder.add(combos[1], "wmax 170lp, growx");
        resources.add(combos[1]);
        formBuilder.row();
    }

    private final JLabel createDescriptionLabel() {
        return new JLabel(getMessage(laProperties.getDescriptionKey()));
    }

    private final JComponent createDoubleColumnKeyPanel(int maxIndex) {
        return createDoubleColumnKeyPanel(0, maxIndex);
    }

    /**
     * Splits the range at its midpoint, with the right column taking any odd key. For start 12 and
     * max 30 the split is 21, giving 12–20 and 21–29; for 0 and 11 it is 5, giving 0–4 and 5–10.
     */
    private final JComponent createDoubleColumnKeyPanel(int startIndex, int maxIndex) {
        int split = (maxIndex - startIndex) / 2 + startIndex;
        JComponent keyPanel = Box.createHorizontalBox();
        keyPanel.add(createKeyPanel(startIndex, split));
        keyPanel.add(Box.createHorizontalStrut(10));
        keyPanel.add(createKeyPanel(split, maxIndex));
        return keyPanel;
    }

    /**
     * Puts the image and description side by side in two equal columns, with the keys spanning
     * both columns underneath and growing in both directions.
     */
    private final JComponent createDoubleForm(JComponent image, JComponent description, JComponent keys) {
        MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("insets 10 10 10 10", "[50%]0px[50%]push");
        layoutBuilder.add(image, "growx");
        layoutBuilder.add(description, "growx");
        layoutBuilder.row();
        layoutBuilder.add(keys, "spanx 2, growx, growy");
        return layoutBuilder.getPanel();
    }

    /**
     * A header row followed by one row per index in [start, max), using fixed column widths of 40,
     * 200 and 170.
     */
    private final JPanel createKeyPanel(int start, int max) {
        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 5, gapy 8", "[40!, center]5[200!]5[170!]");
        formBuilder.add(new JLabel(getMessage("LINE_APPEARANCE_KEY_INDEX")));
        formBuilder.add(new JLabel(getMessage("LINE_APPEARANCE_FUNCTION")));
        formBuilder.add(new JLabel(getMessage("LINE_APPEARANCE_RESOURCE")));
        formBuilder.row();
        for (int ix = start; ix < max; ++ix) {
            addFields(formBuilder, ix);
        }
        return formBuilder.getForm();
    }

    /**
     * Same arrangement as the two-column form, except that the tabbed key area spans both columns
     * without being told to grow.
     */
    private final JComponent createModuleForm(JComponent image, JComponent description, JComponent keys) {
        MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("insets 10 10 10 10", "[50%]0px[50%]push");
        layoutBuilder.add(image, "growx");
        layoutBuilder.add(description, "growx");
        layoutBuilder.row();
        layoutBuilder.add(keys, "spanx 2");
        return layoutBuilder.getPanel();
    }

    /**
     * Offers 0 to maxModules and binds the choice to numberOfModules. The listener re-enables tabs
     * whenever a new count is selected, which keeps the tabs in step with the selector.
     */
    private final JComboBox createModuleSelector(final JTabbedPane modulePanes) {
        Integer[] options = new Integer[laProperties.getMaxModules() + 1];
        for (int ix = 0; ix < laProperties.getMaxModules() + 1; ++ix) {
            options[ix] = ix;
        }
        JComboBox combo = new JComboBox(options);
        combo.setSelectedIndex(0);
        getBindingFactory().bindControl(combo, "numberOfModules");
        combo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                if (ItemEvent.SELECTED == evt.getStateChange()) {
                    int value = (Integer) evt.getItem();
                    enableUpto(modulePanes, value);
                }
            }
        });

        return combo;
    }

    private final JLabel createPhoneIconLabel() {
        JLabel iconLabel = new JLabel(getImage());
        iconLabel.setOpaque(false);
        return iconLabel;
    }

    /**
     * Places the image at top left, the keys to its right spanning two rows, and the description
     * under the image.
     */
    private final JComponent createSingleForm(JComponent image, JComponent description, JComponent keys) {
        MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("insets 10 10 10 10, fillx, filly");
        layoutBuilder.add(image);
        layoutBuilder.add(keys, "spany 2");
        layoutBuilder.row();
        layoutBuilder.add(description);
        return layoutBuilder.getPanel();
    }

    /**
     * Sends the label to the physical printer.
     *
     * @param label The label to print.
     */
    private final void doPrint(Printable label) {

        // Set the parameters to customize the print job
        PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
        // The same attribute set is given to the dialog and to print, so the dialog opens with
        // portrait, one copy, this job name and colour, and the user's changes carry into the job.
        aset.add(OrientationRequested.PORTRAIT);
        aset.add(new Copies(1));
        aset.add(new JobName("TS-Label", null));
        aset.add(Chromaticity.COLOR);

        // Create and call the print job
        PrinterJob pj = PrinterJob.getPrinterJob();
        pj.setPrintable(label);
        // When no print service is found, the method does nothing. Otherwise the first service is
        // preselected, and printing happens only if the user confirms the dialog.
        PrintService[] services = PrinterJob.lookupPrintServices();
        if (services.length > 0) {
            try {
                pj.setPrintService(services[0]);
                if (pj.printDialog(aset)) {
                    pj.print(aset);
                }
            }
            catch (PrinterException pe) {
                LOG.error("doPrint(Printable)", pe);
            }
        }
    }

    /**
     * Tab ix is enabled when ix ≤ value; since the selector's values start at 0, the Base tab
     * stays enabled. This expects maxModules+1 tabs, as createFormControl creates.
     */
    private void enableUpto(JTabbedPane modulePanes, int value) {
        for (int ix = 0; ix < laProperties.getMaxModules() + 1; ++ix) {
            modulePanes.setEnabledAt(ix, ix <= value);
        }
    }

    /**
     * Create the List of Key Values selected in the CSC for the Key Label Printer
     * @return The inner KeyValue parsed into a human friendly format or as needed by the printer
     */
    private final List<String> gatherKeyValues() {
        List<String> keyValues = new ArrayList<String>();
        int maxKeys = laProperties.getMaxLineAppearance();
        // Counts only the selected modules. For example, 12 base keys, a module size of 18 and 1
        // selected module give 30 label values.
        maxKeys += laProperties.getModuleSize() * getNumberOfModules();
        for (int ix = 0; ix < maxKeys; ++ix) {
            String value = "";
            LineAppearanceResource lineAppearanceResource = (LineAppearanceResource) getValueModelForKey(ix).getValue();
            String resourceKey = lineAppearanceResource.getResource();
            LaKey laKey = LaKey.parse(resourceKey);
            // No Value
            if((laKey == LaKey.LA_NONE) || (laKey == LaKey.LA_KEY_USERDEFINED) || (laKey == null)){
                value = "";
            }
            // Special Fixed value
            else if (laKey == LaKey.LA_KEY_RESERVED) {
                // Reserved keys print the form's displayName value.
                value = (String)getValue("displayName");
            }
            // Fixed value that depends on the phone model
            else if (laKey == LaKey.LA_KEY_INTERCOM &&
                       (laProperties.getPhoneModel() == PhoneModelEnum.LG_NORTEL_8815 ||
                       laProperties.getPhoneModel() == PhoneModelEnum.LG_NORTEL_8820  ||
                       laProperties.getPhoneModel() == PhoneModelEnum.LG_NORTEL_8830)) {
                // Intercom prints the page message only on the three listed models; on other
                // models it falls through to the later branches.
                value = splitOnSpace(getMessage("LA_KEY_INTERCOM_PAGE"));
            }
            else if (laKey == LaKey.LA_KEY_GROUPPAGE){
                // Group page prints its message, followed by a | and the printed resource value
                // when the stored key carries more than the bare group page key.
                value = getMessage(laKey.toString());
                if(!LaKey.LA_KEY_GROUPPAGE.toString().equals(resourceKey)){
                    value += "|" + getPrintedValue(getKeyValue(resourceKey));
                }
            }
            // Values that have a resource
            else if (laKey.hasResource()) {
            	if(laKey == LaKey.LINE_APPEARANCE_QUEUE_APPEARANCE){
            		// The space split happens before the prefix is added. For example, a display
            		// value of "Main - Front Desk" becomes "Front Desk", then "Front|Desk", then
            		// "Q: Front|Desk".
            		value = "Q: " + splitOnSpace(getPrintedValue(getKeyValue(resourceKey)));
            	} else if(laKey == LaKey.LINE_APPEARANCE_EXTENSION_APPEARANCE){
            		value = splitOnSpace(getPrintedValue(getKeyValue(resourceKey)));
            	} else if(laKey == LaKey.LINE_APPEARANCE_SPEEDDIAL){
            		value = splitOnSpace(getPrintedValue(getKeyValue(resourceKey)));
            	} else {
            		// Other resource-backed keys print their value without splitting.
            		value = getPrintedValue(getKeyValue(resourceKey));
            	}
            }
            else {
            	// Keys without a resource print their message text, split at the first space.
            	value = splitOnSpace(getMessage(laKey.toString()));
            }
            keyValues.add(value);
        }
        return keyValues;
    }

    /**
     * Replaces only the first space with |, so "Call Park Retrieve" becomes "Call|Park Retrieve";
     * text without spaces is returned unchanged.
     */
    private String splitOnSpace(String string) {
		if(!string.contains(" ")){
			return string;
		} else {
			int space = string.indexOf(" ");
			return string.substring(0, space) + "|" + string.substring(space + 1);
		}
	}

	/**
     * Extracts the part after the last " - " of the display name.
     * @param displayName Display Name Parsed earlier on
     * @return The part after the last " - ", or the whole display name if there is none
     */
	private String getPrintedValue(String displayName) {
		if(null == displayName){
			return "";
		}
		if(displayName.contains(" - ")){
    		// Adding 3 skips the " - " separator itself. For example, "Main - Sales - 4001" yields
    		// "4001", while a value such as "VoIP|123" contains no separator and is returned
    		// whole.
    		int phoneNumberStart = displayName.lastIndexOf(" - ") + 3;
    		return displayName.substring(phoneNumberStart);
		}
		return displayName;
	}

	private final ImageIcon getImage() {
        Image image = getImageSource().getImage(laProperties.getIcon());
        return new ImageIcon(image);
    }

    /**
     * For resource keys, the factory's object supplies the text. A display-value provider gives
     * its display value, a VoIP number gives "VoIP|" plus its digits, and anything else is looked
     * up as a message by its toString. A missing resource returns null, which getPrintedValue
     * turns into an empty string. Other keys give an empty string for none or user-defined and
     * their message text otherwise.
     */
    private final String getKeyValue(String resourceKey) {
        String valueString;
        LaKey laKey = LaKey.parse(resourceKey);
        if (laKey.hasResource()) {
            Object resource = factory.getResource(resourceKey);
            if (null == resource) {
                return null;
            }
            if (resource instanceof DisplayValueProvider) {
                return ((DisplayValueProvider) resource).getDisplayValue();
            }
            if (resource instanceof VoIPNumber) {
                return "VoIP|" + ((VoIPNumber) resource).getDigits();
            }
            return getMessage(resource.toString());
        }
        else {
            switch (laKey) {
            case LA_NONE:
            	valueString = "";
                break;
            case LA_KEY_USERDEFINED:
            	valueString = "";
                break;
            default:
                valueString = getMessage(laKey.toString());
                break;
            }
            return valueString;
        }
    }

    /**
     * Unboxes the numberOfModules value, so that model must hold a non-null Integer.
     */
    private final int getNumberOfModules() {
        return (Integer) getFormModel().getValueModel("numberOfModules").getValue();
    }

    /**
     * Looks up the bound value model for slot keyIndex through the keyValues[n] path.
     */
    private final ValueModel getValueModelForKey(int keyIndex) {
        return getFormModel().getValueModel(VALUE_FIELD.format(new Object[] {keyIndex}));
    }
}
