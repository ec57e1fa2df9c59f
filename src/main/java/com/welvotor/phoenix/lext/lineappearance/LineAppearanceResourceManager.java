/*
 * Keeps the key and resource combo boxes of the line appearance rows consistent with each other,
 * so that most keys without a resource, and resources without instances, are offered to a row only
 * while no other row holds them. Each call to createLineAppearanceCombos builds one key filter and
 * one resource filter for a row and wires item listeners that move that row's choices in and out
 * of static sets and counters shared by all rows. After every change, all rows' filtered models
 * are refreshed so other rows' choices appear or disappear. The constructor clears that static
 * state, so building another manager forgets the selections of rows made earlier.
 */
package com.welvotor.phoenix.lext.lineappearance;

import com.welvotor.phoenix.common.forms.callcascade.NoResourceDialog;
import com.welvotor.phoenix.common.ui.DisplayValueProviderComparator;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.list.ComboBoxListModel;
import org.springframework.richclient.list.ComboBoxListModelAdapter;
import org.springframework.richclient.list.FilteredComboBoxListModel;
import org.springframework.richclient.list.SortedListModel;

/**
 * Manages the key and resource combo boxes of the line appearances.<br>
 * 
 */
public class LineAppearanceResourceManager {
	/**
	 * Decides which keys one row's key combo offers; select and deselect record in the shared
	 * selectedKeys set which keys the other rows must hide.
	 */
	private static final class KeyFilter extends Observable implements
			Constraint {
		private KeyFilter(int index) {
			// Stored one-based so it can be compared with reservedKeyCount: with a count of 2,
			// rows 0 and 1 (stored 1 and 2) may offer the reserved key, while row 2 (stored 3) may
			// not.
			this.index = index + 1;
		}

		/**
		 * Keys any number of rows may hold; select and deselect skip them, so they never enter
		 * selectedKeys.
		 */
		private final EnumSet<LaKey> dupesAllowed = EnumSet.of(
				LaKey.LA_KEY_USERDEFINED, LaKey.LA_NONE, LaKey.LA_KEY_RESERVED);
		private final int index;
		private LaKey currentKey;

		@Override
		public boolean test(final Object keyObj) {
			// Without this, the row's own key would be filtered out by its own entry in
			// selectedKeys.
			if (null != currentKey && currentKey.equals(keyObj)) {
				return true;
			}

			// The reserved key is only offered within the reserved range.
			if (index > reservedKeyCount
					&& LaKey.LA_KEY_RESERVED.equals(keyObj)) {
				return false;
			}

			if (dupesAllowed.contains(keyObj)) {
				return true;
			}

			if (keyObj instanceof LaKey) {
				final LaKey key = (LaKey) keyObj;

				// Keys that carry a resource may be held by several rows; any other key is hidden
				// once another row has selected it.
				if (key.hasResource()) {
					return true;
				} else {
					return !selectedKeys.contains(key);
				}
			}

			// Anything that is not a LaKey, including null, is rejected.
			return false;
		}

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("KeyFilter(index=");
			builder.append(index);
			builder.append(", currentKey=");
			builder.append(currentKey);
			builder.append(")");
			return builder.toString();
		}

		/**
		 * Releases a key so the other rows offer it again; the first key change of a row passes
		 * the initial null, which is not found in either set.
		 */
		private void deselect(LaKey key) {
			if (dupesAllowed.contains(key)) {
				return;
			}

			selectedKeys.remove(key);
		}

		private void select(LaKey key) {
			if (dupesAllowed.contains(key)) {
				return;
			}

			selectedKeys.add(key);
		}
	}

	private static final class KeyModel extends FilteredComboBoxListModel {
		private KeyModel(final KeyFilter filter, final List<LaKey> keys) {
			super(new ComboBoxListModel(keys), filter);
		}
	}

	/**
	 * Decides which resources one row's resource combo offers for the row's current key. Resources
	 * without instances are kept in selectedResources and belong to one row at a time; resources
	 * with instances are counted in resourceInstances, where the stored value is the number of
	 * holding rows minus one.
	 */
	private static final class ResourceFilter extends Observable implements
			Constraint {
		private LaKey currentKey = LaKey.LA_NONE;
		private LineAppearanceResource currentResource;

		@Override
		public boolean test(Object resource) {
			boolean result = false;

			if (resource instanceof LineAppearanceResource) {
				// The row's own resource always passes, otherwise its own claim would hide it from
				// itself.
				if (resource.equals(currentResource)) {
					result = true;
				} else if (currentKey == LaKey.LA_KEY_GROUPPAGE
						&& LaKey.LA_KEY_GROUPPAGE.toString().equals(
								((LineAppearanceResource) resource)
										.getResource())) {
					// Special case for group pages
					result = true;
				} else if (selectedResources.contains(resource)) {
					result = false;
				} else if (((LineAppearanceResource) resource)
						.hasKey(currentKey)) {
					if (resourceInstances.containsKey(resource)) {
						int count = resourceInstances.get(resource);

						// The count starts at 0 for the first holder, so a value below 9 means at
						// most nine rows hold it and one more may join; after the tenth holder the
						// count is 9 and the resource is hidden from all other rows.
						return (count < 9);
					} else {
						result = true;
					}
				}
			}

			return result;
		}

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("ResourceFilter(currentResource=");
			builder.append(currentResource);
			builder.append(", currentKey=");
			builder.append(currentKey);
			builder.append(")");
			return builder.toString();
		}

		/**
		 * Undoes one select: removes a resource without instances from selectedResources, or takes
		 * one holder off the instance count, dropping the entry when the last holder (count 0)
		 * leaves. Null and resources whose hasResource is false are ignored.
		 */
		private void deselect(LineAppearanceResource resource) {
			if (null == resource) {
				return;
			}

			if (!resource.hasResource()) {
				return;
			}

			if (resource.hasInstances()) {
				if (resourceInstances.containsKey(resource)) {
					int count = resourceInstances.get(resource);

					if (0 == count) {
						resourceInstances.remove(resource);
					} else {
						count--;
						resourceInstances.put(resource, count);
						if (LOG.isDebugEnabled()) {
							LOG.debug("Resource: " + resource
									+ ", instanceCount: "
									+ resourceInstances.get(resource));
						}
					}
				}
			} else {
				selectedResources.remove(resource);
			}
		}

		/**
		 * Counterpart of deselect: the first holder of a resource with instances stores 0 and each
		 * further holder adds one, so three holding rows give a count of 2.
		 */
		private void select(LineAppearanceResource resource) {
			if (!resource.hasResource()) {
				return;
			}

			if (resource.hasInstances()) {
				if (resourceInstances.containsKey(resource)) {
					int count = resourceInstances.get(resource);

					count++;
					resourceInstances.put(resource, count);
				} else {
					resourceInstances.put(resource, 0);
				}
				if (LOG.isDebugEnabled()) {
					LOG.debug("Resource: " + resource + ", instanceCount: "
							+ resourceInstances.get(resource));
				}
			} else {
				selectedResources.add(resource);
			}
		}
	}

	private static final class ResourceModel extends FilteredComboBoxListModel {
		private ResourceModel(final List<LineAppearanceResource> resources,
				final ResourceFilter filter) {
			super(new ComboBoxListModel(resources), filter);
		}
	}

	private static final Log LOG = LogFactory
			.getLog(LineAppearanceResourceManager.class);
	/**
	 * Static so that the static nested KeyFilter can read it; overwritten by each constructor
	 * call.
	 */
	private static int reservedKeyCount;
	/**
	 * Shared by every row and every manager: maps each resource with instances in use to its
	 * holder count minus one.
	 */
	private static final Map<LineAppearanceResource, Integer> resourceInstances = new HashMap<LineAppearanceResource, Integer>();
	private static final EnumSet<LaKey> selectedKeys = EnumSet.noneOf(LaKey.class);

	private static final Set<LineAppearanceResource> selectedResources = new HashSet<LineAppearanceResource>();
	/**
	 * Builds the form property path a row is bound to, e.g. index 3 gives keyValues[3].
	 */
	private static final MessageFormat VALUE_FIELD = new MessageFormat(
			"keyValues[{0}]");

	private final BindingFactory bindingFactory;
	private final LineAppearanceDataFactory factory;
	private final List<KeyModel> keyModels = new ArrayList<KeyModel>();

	private final List<LaKey> keys;

	private final List<ResourceModel> resourceModels = new ArrayList<ResourceModel>();

	private final List<LineAppearanceResource> resources;

	/**
	 * Constructor.<br>
	 * 
	 * @param bindingFactory
	 * @param keys
	 * @param reservedKeyCount
	 */
	public LineAppearanceResourceManager(final BindingFactory bindingFactory,
			final List<LaKey> keys, final int reservedKeyCount) {
		this.bindingFactory = bindingFactory;
		this.keys = keys;

		factory = LineAppearanceDataFactory.getInstance();

		resources = factory.getLineAppearanceResources();
		LineAppearanceResourceManager.reservedKeyCount = reservedKeyCount;

		// Clearing the shared static state forgets every selection recorded by rows built under an
		// earlier manager.
		selectedKeys.clear();
		selectedResources.clear();
		resourceInstances.clear();
		keyModels.clear();
	}

	/**
	 * Creates a LA "pair" of key and resource combos bound to the given index.<br>
	 * 
	 * @param index
	 * @return
	 */
	public final JComboBox[] createLineAppearanceCombos(final int index) {
		final String field = VALUE_FIELD.format(new Object[] { index });

		// Each row gets its own filter pair and models over the same keys and resources lists; the
		// models are kept so every row can be refreshed after any change.
		final KeyFilter keyFilter = new KeyFilter(index);
		final KeyModel keyModel = new KeyModel(keyFilter, keys);
		keyModels.add(keyModel);

		final ResourceFilter resourceFilter = new ResourceFilter();
		final ResourceModel resourceModel = new ResourceModel(resources,
				resourceFilter);
		resourceModels.add(resourceModel);

		final JComboBox keyCombo = new JComboBox(keyModel);
		keyCombo.setMaximumRowCount(keys.size());
		// The resource combo shows the filtered model sorted by display value, so its item order
		// can differ from resourceModel's own order.
		final JComboBox resourceCombo = new JComboBox(
				new ComboBoxListModelAdapter(new SortedListModel(resourceModel,
						new DisplayValueProviderComparator())));

		// On a key change the old key and resource are released, the new key is recorded in both
		// filters, all rows are refreshed and then a resource is chosen for the row. JComboBox
		// fires DESELECTED for the old item before SELECTED for the new one, which is how oldKey
		// and oldResouce hold the previous choice.
		keyCombo.addItemListener(new ItemListener() {
			private Object oldKey = null;
			private Object oldResouce = null;

			@Override
			public void itemStateChanged(final ItemEvent evt) {
				if (ItemEvent.SELECTED == evt.getStateChange()) {
					final LaKey key = (LaKey) evt.getItem();

					if (null == key) {
						return;
					}

					// Reselecting the key already in effect does nothing; this includes a first
					// selection of LA_NONE, the resource filter's starting key.
					if (key.equals(resourceFilter.currentKey)) {
						return;
					}

					keyFilter.deselect(keyFilter.currentKey);
					resourceFilter.currentKey = key;
					keyFilter.currentKey = key;
					keyFilter.select(key);
					updateAllKeyModels();

					// The row's resource is released before the refresh, so it counts as free
					// while a resource for the new key is chosen.
					resourceFilter.deselect(resourceFilter.currentResource);
					resourceFilter.currentResource = null;
					updateAllResourceModels();

					resourceCombo.setEnabled(key.hasResource());
					// Once a row shows the reserved key, its key combo is disabled and the user
					// cannot change it.
					keyCombo.setEnabled(!LaKey.LA_KEY_RESERVED.equals(key));

					if (key.hasResource()) {
						if (resourceCombo.getItemCount() > 0) {
							resourceCombo.setEnabled(true);

							// Prefers the resource bound to this row's field when it fits the new
							// key; otherwise takes the last item if it is the group page entry,
							// else the first. Selecting an item fires the resource listener, which
							// records it.
							final LineAppearanceResource selected = (LineAppearanceResource) bindingFactory
									.getFormModel().getValueModel(field)
									.getValue();

							if (null != selected && selected.hasKey(key)) {
								resourceCombo.setSelectedItem(selected);
							} else {
								int lastIndex = resourceCombo.getItemCount() - 1;
								LineAppearanceResource last = (LineAppearanceResource) resourceCombo
										.getItemAt(lastIndex);
								if ("LA_KEY_GROUPPAGE".equals(last
										.getResource())) {
									// The resourceCombo may hold the
									// GROUPPAGE entry last, so prefer
									// that one
									resourceCombo.setSelectedIndex(lastIndex);
								} else {
									resourceCombo.setSelectedIndex(0);
								}
							}
						} else {
							// With no resource left for the key, a dialog is shown later on the
							// event thread and the row is switched back; oldResouce is copied
							// first because selecting oldKey fires this listener's DESELECTED
							// branch, which overwrites it.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									new NoResourceDialog(key).showDialog();
									Object oldRes = oldResouce;
									keyCombo.setSelectedItem(oldKey);
									resourceCombo.setSelectedItem(oldRes);
								}
							});
						}
					} else {
						if (resourceCombo.getItemCount() > 0) {
							// Takes the first element of the unsorted filtered model, which need
							// not be the first item shown in the sorted combo.
							final LineAppearanceResource resource = (LineAppearanceResource) resourceModel
									.getElementAt(0);
							resourceCombo.setSelectedItem(resource);
						}
					}
				} else if (ItemEvent.DESELECTED == evt.getStateChange()) {
					// Save old key and current selected resource off...
					oldKey = evt.getItem();
					oldResouce = resourceCombo.getSelectedItem();
				}
			}
		});

		// Moves the row's claim from its previous resource to the newly selected one and refreshes
		// all rows.
		resourceCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent evt) {
				if (ItemEvent.SELECTED == evt.getStateChange()) {
					final LineAppearanceResource resource = (LineAppearanceResource) evt
							.getItem();

					if (null == resource) {
						return;
					}

					resourceFilter.deselect(resourceFilter.currentResource);
					resourceFilter.currentResource = resource;
					resourceFilter.select(resource);
					updateAllResourceModels();
				}
			}
		});

		// Only the resource combo is bound to the row's field; the key combo's value is derived
		// from the bound resource.
		bindingFactory.bindControl(resourceCombo, field);

		keyCombo.setRenderer(new PropertiesListRenderer());

		final LineAppearanceResource selected = (LineAppearanceResource) bindingFactory
				.getFormModel().getValueModel(field).getValue();
		// The row's starting key is parsed from the bound resource's getResource value; selecting
		// it below runs the key listener before the filter state is set directly.
		final LaKey currentKey = LaKey.parse(selected.getResource());

		keyCombo.setSelectedItem(currentKey);
		resourceCombo.setEnabled(currentKey.hasResource());
		resourceCombo.setRenderer(new DisplayValueProviderListRenderer());

		resourceFilter.currentKey = currentKey;
		resourceFilter.currentResource = selected;
		resourceFilter.select(selected);

		resourceCombo.setEditable(false);

		return new JComboBox[] { keyCombo, resourceCombo };
	}

	/**
	 * Updates all key models.<br>
	 */
	private final void updateAllKeyModels() {
		// update(null, null) makes each filtered model reapply its filter, so every row reflects
		// the current shared selections.
		for (final KeyModel model : keyModels) {
			model.update(null, null);
		}
	}

	/**
	 * Updates all resource models.<br>
	 */
	private final void updateAllResourceModels() {
		for (final ResourceModel model : resourceModels) {
			model.update(null, null);
		}
	}
}
