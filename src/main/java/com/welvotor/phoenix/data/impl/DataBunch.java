package com.welvotor.phoenix.data.impl;

import com.welvotor.phoenix.data.AbstractBunch;

/**
 * Bunch of DataEntry objects keyed by path.
 */
public class DataBunch extends AbstractBunch<DataEntry> {

  public DataBunch() {

  }

  /**
   * Convenience constructor that creates a bunch holding a single entry for the
   * given path.
   */
  public DataBunch(String path, boolean resolvePaths) {
    add(new DataEntry(path), true);
  }

  @Override
  public DataEntry createEntry(String path) {
    // Reuses an entry already in the bunch for this path, so the same path never gets a second
    // entry.
    if (get(path) != null) {
      return get(path);
    }
    return new DataEntry(path);
  }
}
