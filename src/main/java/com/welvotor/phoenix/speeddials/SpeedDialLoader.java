/*
 * Reads and writes speed dial data through path-based access descriptors. Each entry's fields sit
 * under an indexed path, while the caller ID flags and the dial plan mode sit at fixed paths.
 * Fetching builds one SpeedDial per id from MIN_SPEED_DIAL to MAX_SPEED_DIAL, fills each from the
 * per-entry paths, registers change listeners on its save paths, then fills the settings object
 * and hands it the list. Saving walks the change set and sends each changed model to the
 * descriptor array for its type. setCommunicationManager passes the same manager on to both helper
 * loaders.
 */
package com.welvotor.phoenix.speeddials;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.loaders.HuntGroupEnumSubLoader;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.dialplan.UniqueDisplayNameLoader;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.model.ChangeModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SpeedDialLoader extends AbstractModelLoader<SpeedDialSettings> {

  /**
   * Global descriptors for the settings object; dialPlanMode is loaded here and also per entry
   * through readOnlyProperties.
   */
  private DataAccessProperties[] speedDialSettingsProperties = {
          new DataAccessProperties("includedInCIDTagging", new MessageFormat("/db/speedDial/isIncludedInCIDTagging"), DataAccessType.BOOLEAN),
          new DataAccessProperties("inCIDFirstThenLast", new MessageFormat("/db/speedDial/isInCIDFirstThenLast"), DataAccessType.BOOLEAN),
          new DataAccessProperties("dialPlanMode", new MessageFormat("/db/System/dialPlanMode"),
            new EnumDataAccessType(DialPlanMode.class))
  };

  /**
   * Per-entry dialPlanMode is kept out of speedDialProperties, so it is loaded into each SpeedDial
   * but never saved with an entry and never given a change listener, since saving and listener
   * setup use speedDialProperties only.
   */
  private DataAccessProperties[] readOnlyProperties = {
          new DataAccessProperties("dialPlanMode", new MessageFormat("/db/System/dialPlanMode"), new EnumDataAccessType(DialPlanMode.class))
  };


  /**
   * The {0} placeholder takes the speed dial id, so for id 5 the number path becomes
   * /db/speedDial/entry[5]/number.
   */
  private DataAccessProperties[] speedDialProperties = {
          new DataAccessProperties("active", new MessageFormat("/db/speedDial/entry[{0}]/active"), DataAccessType.BOOLEAN),
          new DataAccessProperties("displayName", new MessageFormat("/db/speedDial/entry[{0}]/displayName"), DataAccessType.STRING),
          new DataAccessProperties("lastName", new MessageFormat("/db/speedDial/entry[{0}]/lastName"), DataAccessType.STRING),
          new DataAccessProperties("firstName", new MessageFormat("/db/speedDial/entry[{0}]/firstName"), DataAccessType.STRING),
          new DataAccessProperties("number", new MessageFormat("/db/speedDial/entry[{0}]/number"), DataAccessType.STRING),
          new DataAccessProperties("huntGroup", new MessageFormat("/db/speedDial/entry[{0}]/huntGroup"),
            new EnumDataAccessType(HuntGroupEnum.class))
  };


  private HuntGroupEnumSubLoader huntGroupLoader = new HuntGroupEnumSubLoader();

  private UniqueDisplayNameLoader uniqueDisplayNameLoader = new UniqueDisplayNameLoader(DisplayNameType.SPEED_DIAL);

  @Override
  protected void fetchModel(SpeedDialSettings object) throws TSDataAccessException {
    List<SpeedDial> speedDialList = new ArrayList<SpeedDial>();
    List<Object> uList = new ArrayList<Object>();
    // The helper loader fills uList first, then each speed dial is appended and given that same
    // list instance, so by the end every entry refers to one list holding the loaded names plus
    // all speed dials.
    uniqueDisplayNameLoader.load(uList);

    for (int i = Constants.MIN_SPEED_DIAL; i <= Constants.MAX_SPEED_DIAL; i++) {
      SpeedDial speedDial = new SpeedDial(i);
      loadModelObject(speedDialProperties, speedDial, speedDial.getId());
      loadModelObject(readOnlyProperties, speedDial, speedDial.getId());
      speedDialList.add(speedDial);
      // Listeners are bound to the save paths of speedDialProperties, so edits to these fields are
      // tracked per entry.
      addPropertyChangeListeners(speedDial);

      uList.add(speedDial);
      speedDial.setUniqueDisplayNameList(uList);
    }
    // The settings fields load only after every entry exists, and the list is assigned to the
    // settings object after that.
    loadModelObject(speedDialSettingsProperties, object);
    object.setSpeedDials(speedDialList);

    huntGroupLoader.loadAllHuntGroupEnum();
  }

  @Override
  public void setCommunicationManager(CommunicationManager value) {
    super.setCommunicationManager(value);
    huntGroupLoader.setCommunicationManager(getCommunicationManager());
    uniqueDisplayNameLoader.setCommunicationManager(value);
  }

  /**
   * Refills a caller's list in place with fresh entries; unlike the override above it adds no
   * listeners, no shared name list and no settings. Clearing first leaves exactly one entry per
   * id.
   */
  public void fetchModel(List<SpeedDial> speedDialList) throws TSDataAccessException {
    speedDialList.clear();
    for (int i = Constants.MIN_SPEED_DIAL; i <= Constants.MAX_SPEED_DIAL; i++) {
      SpeedDial speedDial = new SpeedDial(i);
      loadModelObject(speedDialProperties, speedDial, speedDial.getId());
      loadModelObject(readOnlyProperties, speedDial, speedDial.getId());
      speedDialList.add(speedDial);
    }
  }

  private void addPropertyChangeListeners(SpeedDial speedDial) {
    for (DataAccessProperties prop : speedDialProperties) {
      String path = prop.getSavePath(speedDial.getId());
      addPropertyChangeListener(speedDial, path, prop.getField(),
              prop.getAccessType());
    }
  }

  @Override
  protected void saveChangeModel(ChangeSetProvider changeSetProvider)
          throws TSDataAccessException {

    // A changed SpeedDial writes every per-entry field at its id, while a SpeedDialSettings change
    // is saved through its ChangeModel, which holds the dirty field names gathered by the master
    // form; any other model type is skipped.
    for (ChangeModel model : changeSetProvider.getDetailChanges()) {
      Object obj = model.getModel();
      if (obj instanceof SpeedDial) {
        int id = ((SpeedDial) obj).getId();
        saveModelObject(speedDialProperties, obj, id);
      } else if (obj instanceof SpeedDialSettings) {
        saveChangeModel(speedDialSettingsProperties, model);
      }
    }

  }

  public void saveSpeedDial(SpeedDial speedDial) throws TSDataAccessException {
    saveModelObject(speedDialProperties, speedDial, speedDial.getId());
  }

  /**
   * Applies defaultModelObject to this entry's per-entry paths, chosen by its id.
   */
  public void defaultSpeedDial(SpeedDial speedDial) throws TSDataAccessException {
    defaultModelObject(speedDialProperties, speedDial, speedDial.getId());
  }

}
