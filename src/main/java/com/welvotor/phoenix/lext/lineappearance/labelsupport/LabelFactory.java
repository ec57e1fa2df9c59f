package com.welvotor.phoenix.lext.lineappearance.labelsupport;

import java.awt.Dimension;
import java.awt.print.Printable;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/***********************************************************************
 * L A B E L F A C T O R Y
 ***********************************************************************/

public class LabelFactory {

	private static final Logger LOG = Logger.getLogger(LabelFactory.class.getName());
	private static LabelFactory INSTANCE = new LabelFactory();
	private final ResourceBundle bundle;

	public static LabelFactory getInstance() {
		return (INSTANCE);
	}

	private LabelFactory() {
		bundle = ResourceBundle.getBundle("com.welvotor.phoenix.lext.lineappearance.labelsupport.label");
	}

	/**
	 * @param dbModel
	 * @param keyValues
	 * @param numberOfModules
	 */
	public Printable[] getLabel(String dbModel, List<String> keyValues, int numberOfModules) {

		if (null == dbModel || null == keyValues) {
			throw (new RuntimeException("Args to getLabel() cannot be null"));
		}

		// parse the resource file for the dbModel and instantiate a completion label instance
		// the resources file should have entries with a prefix of dbModel:
		// {dbModel}.lineHeight=3
		// {dbModel}.topMargin=4
		// {dbModel}.keys=18|ALL|EVENS|ODDS
		// {dbModel}.colourScheme=com.welvotor...
		// {dbModel}.labelSize=115x6
		try {
			double lineHeight = Double.parseDouble(bundle.getString(dbModel + ".lineHeight"));
			double topMargin = Double.parseDouble(bundle.getString(dbModel + ".topMargin"));

			String keysEntry = bundle.getString(dbModel + ".keys");
			int keys;
			Label.TextAt textAt;
			// "18|EVENS" sets the key count and text placement. A plain "18" means ALL.
			if (keysEntry.contains("|")) {
				String[] split = keysEntry.split("\\|");
				keys = Integer.parseInt(split[0]);
				textAt = Label.TextAt.valueOf(split[1]);
			} else {
				keys = Integer.parseInt(keysEntry);
				textAt = Label.TextAt.ALL;
			}

			String schemeEntry = bundle.getString(dbModel + ".colourScheme");

			String labelSizeEntry = bundle.getString(dbModel + ".labelSize");
			// A comma-separated size list gives one LabelInstance per panel, and every panel
			// shares the same keyValues.
			String[] labelSizeArray = labelSizeEntry.split(",");
			Dimension[] labelSize = new Dimension[labelSizeArray.length];
			LabelInstance[] labels = new LabelInstance[labelSizeArray.length];
			for (int s = 0; s < labelSize.length; s++) {
				labelSize[s] = parse(labelSizeArray[s]);
				Scheme scheme;
				if ("default".equals(schemeEntry)) {
					scheme = DefaultScheme.getInstance();
				} else {
					// A non-default scheme needs a public no-arg constructor. The singleton
					// schemes have private constructors and would fail here.
					scheme = (Scheme) Class.forName(schemeEntry).newInstance();
				}
				labels[s] = new LabelInstance(labelSize[s], lineHeight, topMargin, keys, scheme, textAt);
				labels[s].setKeyValues(keyValues);
			}

			//In the special case where a single-panel label has a subLabel defined
			//we instantiate several instances of the subLabel
			//and offer them to the caller as a CompositeLabel.
			//This is restricted to the circumstance where a single panel label is involved.

			if (labels.length == 1 && bundle.containsKey(dbModel + ".subLabel") && numberOfModules > 0) {
				String subLabelsEntry = bundle.getString(dbModel + ".subLabel");
				String[] split = subLabelsEntry.split("\\|");
				// The subLabel entry must contain "|". The model name is taken from the second
				// part.
				String subLabel = split[1];
				final LabelInstance[] components = new LabelInstance[numberOfModules + 1];
				components[0] = labels[0];

				int fromIndex = keys;
				for (int ix = 0; ix < numberOfModules; ix++) {
					// This calls getLabel recursively for the sub-label model. It must yield a
					// LabelInstance, or the cast fails.
					components[ix + 1] = (LabelInstance) getLabel(subLabel, keyValues, numberOfModules)[0];
					int toIndex = fromIndex + components[ix + 1].keys;
					// Both bounds are capped at the list size, so missing values leave rows blank.
					components[ix + 1].setKeyValues(keyValues.subList(Math.min(fromIndex, keyValues.size()), Math.min(toIndex, keyValues.size())));
					fromIndex = fromIndex + components[ix + 1].keys;
				}
				// A maxPages of 0 gives exactly one page.
				return (new Printable[] { new CompositeLabel(components, 0) });
			}

			return (labels);
		} catch (NumberFormatException exception) {
			LOG.severe("getLabel(String, List<String>) - exception: " + exception);
		} catch (InstantiationException exception) {
			LOG.severe("getLabel(String, List<String>) - exception: " + exception);
		} catch (IllegalAccessException exception) {
			LOG.severe("getLabel(String, List<String>) - exception: " + exception);
		} catch (ClassNotFoundException exception) {
			LOG.severe("getLabel(String, List<String>) - exception: " + exception);
		}

		return (new Label[0]);
	}

	/**
	 * The labels of {@link #getLabel} one by one: the base label first, then one sub-label per
	 * module where the model has sub-labels, so that the caller can print several phones together.
	 */
	public LabelInstance[] getLabelForAll(String dbModel, List<String> keyValues, Integer numberOfModules) {
		Printable[] labels = getLabel(dbModel, keyValues, numberOfModules);
		if (labels.length == 1 && labels[0] instanceof CompositeLabel) {
			labels = ((CompositeLabel) labels[0]).getComponents();
		}
		return Arrays.copyOf(labels, labels.length, LabelInstance[].class);
	}

	/**
	 * @param string
	 */
	private Dimension parse(String string) {
		// string is of the form {width}x{height}
		String[] parts = string.split("x");
		int width = Integer.parseInt(parts[0]);
		int height = Integer.parseInt(parts[1]);

		return (new Dimension(width, height));
	}

}
