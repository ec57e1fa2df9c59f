/*
 * Maps one Entry to its data paths, reading and writing through the parent loader with the entry's
 * slot number as the path argument.
 */
package com.welvotor.phoenix.calleridrouting;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CompositeDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.CompositeDataAccessProperties;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class EntryLoader extends AbstractModelLoader<Entry> {

  /**
   * number and matchType share the path entry[n]/number; NumberMatchSplitter joins them on save
   * and splits them on load, so "804" with CALLERID_NUMBER_ENDS_WITH is stored as "*804".
   */
  private DataAccessProperties[] accessProperties = new DataAccessProperties[] {
      new CompositeDataAccessProperties("/db/callerID/entry[{0}]/number", new NumberMatchSplitter(),
          new CompositeDataAccessType("number", DataAccessType.STRING),
          new CompositeDataAccessType("matchType", new EnumDataAccessType<MatchType>(MatchType.class))),
      new DataAccessProperties("routingSchemaOption", new MessageFormat("/db/callerID/entry[{0}]/routingSchemaOption"),
          new EnumDataAccessType<RoutingSchemaOption>(RoutingSchemaOption.class)),
      new DataAccessProperties("tag", new MessageFormat("/db/callerID/entry[{0}]/tag"), DataAccessType.STRING) };

  @Override
  protected void fetchModel(Entry model) throws TSDataAccessException {
    // With getEntry() equal to 5, the tag path becomes /db/callerID/entry[5]/tag.
    loadModelObject(accessProperties, model, model.getEntry());
  }

  @Override
  protected void saveModel(Entry model) throws TSDataAccessException {
    saveModelObject(accessProperties, model, model.getEntry());
  }

}
