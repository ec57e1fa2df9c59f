/*
 * Maps VoIPTrunks fields to database xpaths and reads or writes them through the inherited
 * loadModelObject and saveModelObject helpers. Two tables drive it. One holds the five
 * per-provider reserved line counts plus the external reserved count, which are loaded and saved.
 * The other holds the four per-box trunk counts, which are only loaded. So fetchModel fills the
 * model from both tables, and saveModel writes back only the reserved values.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

/**
 * Loads the {@link VoIPTrunks}
 */
public class VoIPTrunksLoader extends AbstractModelLoader<VoIPTrunks> {

  /**
   * Each property path names a VoIPTrunks property. The sp indices 0 to 4 must stay within the
   * five-element reservedLines array that VoIPTrunks allocates.
   */
  private DataAccessProperties[] accessProperties = { //
      new DataAccessProperties("reservedLines[0]", "/db/VoIP/sys/sp[0]/reservedLines", ReservedLineDataAccessType.getInstance()), //
      new DataAccessProperties("reservedLines[1]", "/db/VoIP/sys/sp[1]/reservedLines", ReservedLineDataAccessType.getInstance()), //
      new DataAccessProperties("reservedLines[2]", "/db/VoIP/sys/sp[2]/reservedLines", ReservedLineDataAccessType.getInstance()), //
      new DataAccessProperties("reservedLines[3]", "/db/VoIP/sys/sp[3]/reservedLines", ReservedLineDataAccessType.getInstance()), //
      new DataAccessProperties("reservedLines[4]", "/db/VoIP/sys/sp[4]/reservedLines", ReservedLineDataAccessType.getInstance()), //
      new DataAccessProperties("reservedExternalLines", "/db/VoIP/sys/tsReservedExternalLines", ReservedLineDataAccessType.getInstance()), //
  };
  /**
   * The box xpath positions start at 1 while count indices start at 0, so box[1] fills count[0].
   * The four entries match the four-element count array.
   */
  private DataAccessProperties[] readOnlyAccessProperties = { //
      new DataAccessProperties("count[0]", "/db/platform/box[1]/VoIPTrunks", DataAccessType.NULLABLE_INTEGER),//
      new DataAccessProperties("count[1]", "/db/platform/box[2]/VoIPTrunks", DataAccessType.NULLABLE_INTEGER),//
      new DataAccessProperties("count[2]", "/db/platform/box[3]/VoIPTrunks", DataAccessType.NULLABLE_INTEGER),//
      new DataAccessProperties("count[3]", "/db/platform/box[4]/VoIPTrunks", DataAccessType.NULLABLE_INTEGER),//
  };

  public VoIPTrunksLoader() {
  }

  @Override
  protected void fetchModel(VoIPTrunks model) throws TSDataAccessException {
    // Both tables name different properties, so loading one never overwrites values set by the
    // other.
    loadModelObject(readOnlyAccessProperties, model, (Object[]) null);
    loadModelObject(accessProperties, model, (Object[]) null);
  }

  @Override
  protected void saveModel(VoIPTrunks model) throws TSDataAccessException {
    // Only the writable table is saved, so count values changed on the model are never persisted
    // here.
    saveModelObject(accessProperties, model, (Object[]) null);
  }
}
