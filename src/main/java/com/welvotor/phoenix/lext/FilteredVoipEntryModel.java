/*
 * Builds a combo box model over a list of VoIP number entries that shows only the DEFAULT entry
 * and the entries of one service provider. The static factory wraps the list in a
 * DefaultComboBoxModel, and the private VoipEntryFilter constraint decides for each item whether
 * it passes.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;

import java.util.List;
import java.util.Observable;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import org.springframework.core.closure.Constraint;
import org.springframework.richclient.list.FilteredComboBoxListModel;

public class FilteredVoipEntryModel extends FilteredComboBoxListModel {
	private static class VoipEntryFilter extends Observable implements Constraint {
		private final ServiceProviderEnum serviceProvider;
		
		@Override
		public boolean test(Object value) {
			// DEFAULT is tested before the cast and always passes, whatever its provider.
			if (VoIPNumberEntry.DEFAULT.equals(value)) {
				return true;
			}
			VoIPNumberEntry voipNumber = (VoIPNumberEntry) value;
			// If the filter was built with a null provider, equals returns false here, so only
			// DEFAULT remains.
			return voipNumber.getServiceProvider().equals(serviceProvider);
		}
		
		private VoipEntryFilter(ServiceProviderEnum serviceProvider) {
			this.serviceProvider = serviceProvider;
		}
	}
	
	private FilteredVoipEntryModel(ComboBoxModel filteredModel, ServiceProviderEnum serviceProvider) {
		this(filteredModel, new VoipEntryFilter(serviceProvider));
	}

	private FilteredVoipEntryModel(ComboBoxModel filteredModel, Constraint filter) {
		super(filteredModel, filter);
	}
	
	public static FilteredVoipEntryModel createFilteredVoipEntryModel(List<VoIPNumberEntry> availableEntries, ServiceProviderEnum serviceProvider) {
		// toArray allocates an array sized to the list, so an empty list yields an empty
		// array.
		return new FilteredVoipEntryModel(new DefaultComboBoxModel(availableEntries.toArray(new VoIPNumberEntry[0])), serviceProvider);
	}
	
}
