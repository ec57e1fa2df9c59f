/*
 * Maps the auto attendant settings to database paths. Fetching reads both the fall-through time
 * and the country code information. Saving and defaulting use only the fall-through path, so the
 * country information is never written back from here.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.autoAttendants;

import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.accesstypes.MillisecondsDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;
import java.util.Arrays;

public class AutoAttendantsSettingsLoader extends AbstractModelLoader<AutoAttendantsSettings> {
  /**
   * This array is shared by fetch, save and default, and it must keep only the writable
   * properties.
   */
  DataAccessProperties[] accessProperties = { new DataAccessProperties("fallThroughTime", new MessageFormat("/db/System/autoAttendant/fallThroughTime"), MillisecondsDataAccessType.instance()) };

  DataAccessProperties countryInfoAccessProp = new DataAccessProperties("countryInfo", new MessageFormat("/db/countryInfo/countryCode"), CountryInfoDataAccessType.instance());

  @Override
  protected void fetchModel(AutoAttendantsSettings model) throws TSDataAccessException {
    // The copy is one slot longer, so the countryInfo entry is appended without changing the
    // shared array. For example, length 1 becomes 2, with countryInfo at index 1.
    DataAccessProperties[] ap = Arrays.copyOf(accessProperties, accessProperties.length + 1);
    ap[ap.length - 1] = countryInfoAccessProp;

    loadModelObject(ap, model);
  }

  @Override
  protected void saveModel(AutoAttendantsSettings modelObject) throws TSDataAccessException {
    saveModelObject(accessProperties, modelObject);
  }

  @Override
  public void defaultModel(AutoAttendantsSettings model) throws TSDataAccessException {
    // Resets only fallThroughTime, and countryInfo keeps whatever was fetched.
    defaultModelObject(accessProperties, model);

  }

}
