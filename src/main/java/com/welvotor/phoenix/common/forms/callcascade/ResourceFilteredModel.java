/*
 * Supplies combo-box items that list call-target keys, sorted by display text and filtered by the
 * call action and context last received through update. All instances share the static entries map
 * and key list. These must be set through setEntries and setEntryKeys before the first instance is
 * built. A FilteredModel exposes the keys, SortedListModel orders them with ResourceComparator,
 * and the ResourceFilter constraint decides which keys pass.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.model.AbstractVoicemail;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallTargetEntry;
import com.welvotor.phoenix.common.model.LightVoicemail;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import org.springframework.core.closure.Constraint;
import org.springframework.richclient.list.ComboBoxListModelAdapter;
import org.springframework.richclient.list.FilteredComboBoxListModel;
import org.springframework.richclient.list.SortedListModel;
import org.springframework.richclient.util.Assert;

public class ResourceFilteredModel extends FilteredComboBoxListModel {

	/**
	 * Static, so replacing the map affects every existing model, filter and comparator at once.
	 */
	private static Map<String, CallTargetEntry> entries;
	private static List<String> entryKeys;

	private final ResourceFilter resourceFilter;
	

	private static class ResourceFilter implements Constraint {

		/**
		 * Set from String arguments to update; a key equal to it never passes the filter.
		 */
		private String context = null;
		/**
		 * Starts as NOTHING, so until update delivers a CallAction, only entries whose action is
		 * NOTHING pass, apart from the announcement-only voicemail case below.
		 */
		private CallAction action = CallAction.NOTHING;

		public boolean test(Object entryKey) {
			
			Assert.notNull(entryKey, "parameter to test, may not be null");
			Assert.isInstanceOf(String.class, entryKey, "parameter to test, must be a String");

			if (entryKey.equals(this.context))
				return false;


			String keyString = (String)entryKey;
			CallTargetEntry entry = ResourceFilteredModel.entries.get(keyString);

			if (null == entry)
				return false;

			// With context "RG12" and action QUEUE_RG, the only key starting with "QUEUE-RG" that
			// passes is "QUEUE-RG12"; keys without that prefix fall through to the checks below.
			if (null != context && CallAction.QUEUE_RG.equals(action) && keyString.startsWith("QUEUE-RG") && context.startsWith("RG")) {
				String qContext = "QUEUE-" + context;
				return qContext.equals(keyString);
			}

			// Announcement-only voicemail providers pass only for the ANN action, whatever action
			// their entry carries.
			if (entry.getProvider() instanceof AbstractVoicemail && ((AbstractVoicemail)entry.getProvider()).isAnnouncementOnly()) {
				return (action == CallAction.ANN);
			} else if (entry.getProvider() instanceof LightVoicemail && ((LightVoicemail)entry.getProvider()).isAnnouncementOnly()) {
				return (action == CallAction.ANN);
			}

			// Otherwise a key passes only when its entry's action equals the current action.
			return (action == entry.getAction());
		}
	}

	/**
	 * A fixed list view over the static entryKeys. The selection is only stored here, and no list
	 * events are fired.
	 */
	private static class FilteredModel extends AbstractListModel implements ComboBoxModel {

		private Object selectedItem;

		public Object getSelectedItem() {
			return this.selectedItem;
		}

		public void setSelectedItem(Object anItem) {
			this.selectedItem = anItem;
		}

		public Object getElementAt(int index) {
			return entryKeys.get(index);
		}

		public int getSize() {
			return entryKeys.size();
		}
	}

	private static class ResourceComparator implements Comparator<String> {
		public int compare(String o1, String o2) {
			CallTargetEntry e1 = ResourceFilteredModel.entries.get(o1);
			CallTargetEntry e2 = ResourceFilteredModel.entries.get(o2);
			String str1 = null;
			String str2 = null;

			// Missing entries and null display values compare as empty strings, so they sort
			// first.
			if (e1 != null)
				str1 = e1.getDisplayValue();

			if (str1 == null)
				str1 = "";

			if (e2 != null)
				str2 = e2.getDisplayValue();

			if (str2 == null)
				str2 = "";

			return str1.compareTo(str2);
		}	
	}

	public ResourceFilteredModel() {
		this(new ComboBoxListModelAdapter(new SortedListModel(new FilteredModel(), new ResourceComparator())), new ResourceFilter());
	}

	private ResourceFilteredModel(ComboBoxModel filteredModel, Constraint filter) {
		super(filteredModel, filter);
		// Fails here if setEntries or setEntryKeys has not been called first.
		Assert.notNull(entries);
		Assert.notNull(entryKeys);
		this.resourceFilter = (ResourceFilter)filter;
	}

	public static final void setEntries(Map<String, CallTargetEntry> entries) {
		ResourceFilteredModel.entries = entries;
	}

	public static final void setEntryKeys(List<String> entryKeys) {
		ResourceFilteredModel.entryKeys = entryKeys;
	}

	/**
	 * A CallAction argument replaces the action and a String argument replaces the context; the
	 * superclass update then runs with the new filter values.
	 */
	public void update(Observable changed, Object arg) {
		if (arg instanceof CallAction) {
			this.resourceFilter.action = (CallAction)arg;
		}

		if (arg instanceof String) {
			this.resourceFilter.context = (String)arg; 
		}

		super.update(changed, arg);
	}

	public final String getContext() {
		return this.resourceFilter.context;
	}
}
