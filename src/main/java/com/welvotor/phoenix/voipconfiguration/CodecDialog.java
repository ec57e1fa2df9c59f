/*
 * Lets the user choose which of a service provider's codecs to use, which one is preferred, and
 * whether VAD is on. The constructor copies the provider's codecs into spCodecs and builds
 * listModel from them. The four checkboxes add and remove codecs in listModel through
 * CodecListener, which also keeps preferredCodec pointing at a checked codec. A list listener
 * disables Finish and the preferred combo once nothing is checked. On finish, spCodecs is rebuilt
 * from listModel with the preferred codec first, and callers read the outcome through getCodecs
 * and isVadEnabled.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.JHyperlink;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.list.ComboBoxListModel;
import org.springframework.richclient.list.TextValueListRenderer;

class CodecDialog extends ApplicationDialog {

    /**
     * Holds the provider's codecs until finish, then the chosen codecs with the preferred one
     * first; getCodecs returns this same list, not a copy.
     */
    private List<String> spCodecs = new ArrayList<String>(4);
    private ComboBoxListModel listModel;
    private boolean vadEnabled = false;
    private String preferredCodec;
    private final String region;
    private final String lang;
    /**
     * Maps the four codec codes handled here to their display text, used for the checkbox labels
     * and the combo renderer; a code outside these four gets a null label.
     */
    private static final Map<String, String> codecsToLabels = new HashMap<String, String>();
    static {
        codecsToLabels.put("G729", "G.729");
        codecsToLabels.put("G711u", "G.711\u00b5");
        codecsToLabels.put("G726", "G.726");
        codecsToLabels.put("G711a", "G.711A");
    }

    CodecDialog(ServiceProviderEnum provider, String region, String lang) {
        super();
        spCodecs.addAll(provider.getCodecs());
        // The first provider codec is the initial preference, so the provider must supply at least
        // one codec or get(0) throws IndexOutOfBoundsException.
        this.preferredCodec = spCodecs.get(0);
        listModel = new ComboBoxListModel(spCodecs);
        vadEnabled = provider.isVadEnabled();
        setTitle(getMessage("CODEC_OPTIONS"));
        this.region = region;
        this.lang = lang;
    }

    public List<String> getCodecs() {
        return spCodecs;
    }

    public boolean isVadEnabled() {
        return vadEnabled;
    }

    @Override
    protected JComponent createDialogContentPane() {
        MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("insets 10, h 170lp, gapy 10lp");
        layoutBuilder.add(new JLabel(getMessage("CODEC_OPTIONS_TEXT")), "w 400lp, span 4, growx");
        layoutBuilder.row();

        // add a checkbox for each possible codec selection
        JCheckBox g729 = createCodecSelector("G729");
        JCheckBox g711u = createCodecSelector("G711u");
        JCheckBox g726 = createCodecSelector("G726");
        JCheckBox g711a = createCodecSelector("G711a");

        // display checkbox and listener for VAD detection
        final JCheckBox vadDetection = new JCheckBox(getMessage("VAD"));
        vadDetection.setOpaque(false);
        vadDetection.setSelected(vadEnabled);
        vadDetection.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                // Only the latest state counts, so vadEnabled is true exactly when the box ends up
                // checked.
                vadEnabled = ItemEvent.SELECTED == evt.getStateChange();
            }
        });

        // display preferred codec options
        final JComboBox preferredCodecCombo = new JComboBox(listModel);
        // No item listener is attached yet, so this initial selection does not fire the listener
        // below.
        preferredCodecCombo.setSelectedItem(preferredCodec);
        preferredCodecCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                // A change fires a DESELECTED event for the old item and a SELECTED event for the
                // new one, and only the latter is kept.
                if (ItemEvent.SELECTED == evt.getStateChange()) {
                    preferredCodec = (String) evt.getItem();
                }
            }
        });
        preferredCodecCombo.setRenderer(new TextValueListRenderer() {

            @Override
            protected String getTextValue(Object value) {
                // Shows the mapped label instead of the raw code, so "G711a" appears as "G.711A".
                if (value instanceof String) {
                    return codecsToLabels.get(value);
                }
                return null;
            }
        });

        layoutBuilder.add(g729, "w 120lp");
        layoutBuilder.add(g711u, "w 120lp");

        JLabel preferred = getComponentFactory().createLabel("PREFERRED_CODEC");
        layoutBuilder.add(preferred, "align right");
        layoutBuilder.add(preferredCodecCombo, "w 80lp!, span 2");
        layoutBuilder.unrelatedGapRow();

        layoutBuilder.add(g726, "w 120lp");
        layoutBuilder.add(g711a, "w 120lp");
        layoutBuilder.add(vadDetection, "w 140lp, span 2");
        layoutBuilder.row();

        layoutBuilder.add(new JLabel(getMessage("Test_Bandwidth")));
        String url = getMessage("URL_Bandwidth_Test", new String[] {region, lang});
        layoutBuilder.add(new JHyperlink(getMessage("Bandwidth_Test_HyperLink_Text"), url));

        layoutBuilder.row();
        layoutBuilder.add(new JLabel());
        layoutBuilder.addHelpBorder("CODEC_OPTIONS", "Help_VOIPCfg_SetCodec");
        // All three callbacks run the same check, so adding, removing or replacing codecs
        // re-evaluates it. With an empty list, Finish and the combo are disabled and the
        // preference is cleared; otherwise both are enabled.
        listModel.addListDataListener(new ListDataListener() {

            public void contentsChanged(ListDataEvent e) {
                boolean enabled = listModel.getSize() > 0;
                getFinishCommand().setEnabled(enabled);
                preferredCodecCombo.setEnabled(enabled);
                if (!enabled) {
                    preferredCodecCombo.setSelectedItem(null);
                    preferredCodec = null;
                }
            }

            public void intervalAdded(ListDataEvent e) {
                boolean enabled = listModel.getSize() > 0;
                getFinishCommand().setEnabled(enabled);
                preferredCodecCombo.setEnabled(enabled);
                if (!enabled) {
                    preferredCodecCombo.setSelectedItem(null);
                    preferredCodec = null;
                }
            }

            public void intervalRemoved(ListDataEvent e) {
                boolean enabled = listModel.getSize() > 0;
                getFinishCommand().setEnabled(enabled);
                preferredCodecCombo.setEnabled(enabled);
                if (!enabled) {
                    preferredCodecCombo.setSelectedItem(null);
                    preferredCodec = null;
                }
            }
        });
        return layoutBuilder.getPanel();
    }

    @Override
    protected boolean onFinish() {
        // With no codec checked, the method returns false and spCodecs is left unchanged.
        if (listModel.isEmpty()) {
            // no codec is selected
            return false;
        }
        // listModel holds its own copy of the codecs, so it still lists every checked codec after
        // spCodecs is cleared. Because of that, the loop below reads listModel rather than spCodecs.
        spCodecs.clear();
        spCodecs.add(preferredCodec);

        // Example: listModel [G729, G711u, G726] with G711u preferred gives spCodecs [G711u, G729,
        // G726], and the other codecs keep their list order.
        for (Object item : listModel) {
            // avoid adding the preferred codec a second time.
            if (preferredCodec.equals(item)) {
                continue;
            }
            spCodecs.add((String) item);
        }

        return true;
    }

    private final JCheckBox createCodecSelector(String model) {
        JCheckBox checkBox = getComponentFactory().createCheckBox(codecsToLabels.get(model));
        checkBox.setOpaque(false);
        // The box starts checked when the codec is in listModel; the listener is attached
        // afterwards, so this does not add the codec a second time.
        checkBox.setSelected(listModel.contains(model));
        checkBox.addItemListener(new CodecListener(model, this));
        return checkBox;
    }

    /**
     * Keeps listModel and the owner's preferredCodec in step with one codec checkbox; it is static
     * and reaches the dialog through owner.
     */
    private static final class CodecListener implements ItemListener {

        private final String codec;
        private final CodecDialog owner;

        private CodecListener(String codec, CodecDialog owner) {
            this.codec = codec;
            this.owner = owner;
        }

        public void itemStateChanged(ItemEvent evt) {
            if (ItemEvent.SELECTED == evt.getStateChange()) {
                owner.listModel.add(codec);
                // The first codec checked after the list was emptied becomes the preference,
                // because the list listener set preferredCodec to null.
                if (null == owner.preferredCodec) {
                    owner.preferredCodec = codec;
                }
            } else {
                // Unchecking the preferred codec while other codecs remain makes the first
                // remaining codec the preference.
                owner.listModel.remove(codec);
                if (codec.equals(owner.preferredCodec)) {
                    owner.preferredCodec = (String) owner.listModel.getElementAt(0);
                    // The combo shares listModel, so selecting the new preference in the model
                    // also moves the combo's selection to it.
                    owner.listModel.setSelectedItem(owner.preferredCodec);
                }
            }
        }
    }
}
