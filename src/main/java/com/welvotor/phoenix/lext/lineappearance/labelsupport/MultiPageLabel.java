package com.welvotor.phoenix.lext.lineappearance.labelsupport;

import java.awt.Dimension;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.util.Assert;

/**
 * Each element of keyValues holds one page's keys, and pageIndex selects the list. Pages with no
 * list print blanks.
 */
final class MultiPageLabel extends Label {

	private final static Log LOG = LogFactory.getLog(MultiPageLabel.class);
	private List<String>[] keyValues;

	/**
	 * @param labelSize
	 * @param lineHeight
	 * @param topMargin
	 * @param keys
	 * @param scheme
	 * @param textAt
	 */
	MultiPageLabel(Dimension labelSize, double lineHeight, double topMargin, int keys, Scheme scheme, TextAt textAt) {
		super(labelSize, lineHeight, topMargin, keys, scheme, textAt);
	}

	/**
	 * Sets the keyValues.
	 * 
	 * @param keyValues The keyValues to set.
	 */
	public final void setKeyValues(List<String>[] keyValues) {
		// Each page list must be non-null.
		Assert.notNull(keyValues);
		Assert.noNullElements(keyValues);
		this.keyValues = keyValues;
	}

	@Override
	protected final boolean pageExists(int page) {
		Assert.notNull(keyValues);
		// Pages 0 to keyValues.length are allowed, so the last allowed page lies past the array
		// and prints as blank rows.
		return (page <= keyValues.length);
	}

	/***********************************************************************
	 * P R O T E C T E D M E T H O D S
	 ***********************************************************************/

	/**
	 * @param key
	 * @param line
	 * @param pageIndex
	 */
	@Override
	protected final String getText(int key, int line, int pageIndex) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("enter getText( key=" + key + ", line=" + line + ", page=" + pageIndex + ")");
		}
		Assert.notNull(keyValues);
		Assert.noNullElements(keyValues);
		if (pageIndex >= keyValues.length) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("exit getText( key=" + key + ", line=" + line + ", page=" + pageIndex + ") : <empty>");
			}
			return (" ");
		}

		if (key >= getKeyValues()[pageIndex].size()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("exit getText( key=" + key + ", line=" + line + ", page=" + pageIndex + ") : <empty>");
			}

			return (" ");
		}

		String fullLine = getKeyValues()[pageIndex].get(key);
		// Unlike Label.getText, this doesn't guard against an empty split result, so an entry that
		// contains only "|" characters throws here.
		String[] lines = fullLine.split("\\|");
		if (line == 0) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("exit getText( key=" + key + ", line=" + line + ", page=" + pageIndex + ") : " + lines[0]);
			}
			return lines[0];
		} else {
			if (lines.length == 1) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("exit getText( key=" + key + ", line=" + line + ", page=" + pageIndex + ") : <empty>");
				}
				return (" ");
			} else {
				if (LOG.isDebugEnabled()) {
					LOG.debug("exit getText( key=" + key + ", line=" + line + ", page=" + pageIndex + ") : " + lines[1]);
				}
				return lines[1];
			}
		}
	}

	/***********************************************************************
	 * P R I V A T E M E T H O D S
	 ***********************************************************************/

	private final List<String>[] getKeyValues() {
		Assert.notNull(keyValues);
		return (keyValues);
	}

}
