/*
 * Maps the Administration model to database paths: it reads the name, password, dial-zero action,
 * country and dial plan mode, and writes back all of them except the dial plan mode. Fetching also
 * reads per-box VoIP data to set the VoIP flag, loads the prompt languages through a nested loader
 * and turns the country's comma-separated allowed list into country objects. Saving writes only
 * the editable properties and the languages.
 */
package com.welvotor.phoenix.administration;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.common.callcascade.CallCascadeDataAccessType;
import com.welvotor.phoenix.common.model.BoxOperState;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EncryptedStringDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdministrationLoader  extends AbstractModelLoader<Administration> {

  private static final Log logger = LogFactory.getLog(AdministrationLoader.class);
  private static final DataAccessType<?> DIAL_MODE_DATA_TYPE = new EnumDataAccessType(DialPlanMode.class);

  /**
   * Loaded in `fetchModel` and also written back in `saveModel`.
   */
  private DataAccessProperties[] accessProperties = new DataAccessProperties[] {
      new DataAccessProperties("name", new MessageFormat("/db/System/name"), DataAccessType.STRING),
      new DataAccessProperties("password", new MessageFormat("/db/System/password"), EncryptedStringDataAccessType.getInstance()),
      new DataAccessProperties("dialZeroAction", new MessageFormat("/db/System/dialRouting/callHandling/mode[1]/action"), CallCascadeDataAccessType.getInstance()),
      new DataAccessProperties("countryInfo", new MessageFormat("/db/countryInfo/countryCode"), CountryInfoDataAccessType.instance()),
  };

  /**
   * Only loaded, never saved; the dial plan mode changes through its own command and reaches the
   * model through the listener registered at the end of `fetchModel`.
   */
  private DataAccessProperties[] readonlyProperties = new DataAccessProperties[] {
      new DataAccessProperties(
          "dialPlanMode",
          "/db/System/dialPlanMode",
          DIAL_MODE_DATA_TYPE),
  };

  /**
   * Temporary holder for four boxes, where array index n maps to database `box[n+1]`; it lives
   * only within one fetch.
   */
  private static class BoxVoIP {
    private int[] voipTrunks = new int[4];
    private BoxOperState[] operState = new BoxOperState[4];
    public int[] getVoipTrunks() {
      return voipTrunks;
    }
    public void setVoipTrunks(int[] voipTrunks) {
      this.voipTrunks = voipTrunks;
    }
    public BoxOperState[] getOperState() {
      return operState;
    }
    public void setOperState(BoxOperState[] operState) {
      this.operState = operState;
    }
  }

  private DataAccessProperties[] boxVoipAccessProperties = new DataAccessProperties[] {
      new DataAccessProperties("voipTrunks[0]", "/db/platform/box[1]/VoIPTrunks", DataAccessType.INTEGER),
      new DataAccessProperties("voipTrunks[1]", "/db/platform/box[2]/VoIPTrunks", DataAccessType.INTEGER),
      new DataAccessProperties("voipTrunks[2]", "/db/platform/box[3]/VoIPTrunks", DataAccessType.INTEGER),
      new DataAccessProperties("voipTrunks[3]", "/db/platform/box[4]/VoIPTrunks", DataAccessType.INTEGER),
      new DataAccessProperties("operState[0]", "/db/platform/box[1]/operState", new EnumDataAccessType(BoxOperState.class)),
      new DataAccessProperties("operState[1]", "/db/platform/box[2]/operState", new EnumDataAccessType(BoxOperState.class)),
      new DataAccessProperties("operState[2]", "/db/platform/box[3]/operState", new EnumDataAccessType(BoxOperState.class)),
      new DataAccessProperties("operState[3]", "/db/platform/box[4]/operState", new EnumDataAccessType(BoxOperState.class))
  };

  private final AdminLanguageLoader adminLanguageLoader = new AdminLanguageLoader();

  /**
   * The nested language loader must use the same communication manager, so it is passed along
   * every time one is set.
   */
  @Override
  public void setCommunicationManager(CommunicationManager communicationManager) {
    super.setCommunicationManager(communicationManager);
    adminLanguageLoader.setCommunicationManager(getCommunicationManager());
  }

  @Override
  protected void fetchModel(Administration administration) throws TSDataAccessException {
    if (logger.isDebugEnabled()) {
      logger.debug("fetchModel(Administration=" + administration + ") - start");
    }

    BoxVoIP boxVoip = new BoxVoIP();
    loadModelObject(boxVoipAccessProperties, boxVoip, (Object[]) null);
    // This has to run before the allowed-countries step below, which reads `countryInfo` loaded
    // here.
    loadModelObject(accessProperties, administration, (Object[]) null);
    loadModelObject(readonlyProperties, administration, (Object[]) null);

    // VoIP counts as enabled if any box is IN_SERVICE with at least one trunk; for example box[3]
    // in service with 2 trunks is enough. If no box matches, the flag is left unchanged.
    for (int ix = 0; ix < 4; ++ix) {
      if (BoxOperState.IN_SERVICE == boxVoip.operState[ix] && boxVoip.voipTrunks[ix] > 0) {
        administration.setVoipEnabled(true);
      }
    }
    
    // Static flag read by the form when it decides whether to show the language list.
    Administration.setFileMode(getCommunicationManager().isFile());
    
    adminLanguageLoader.fetchModel(administration.getAdminLanguages());
    
    // build the countries offered in the region selection
    String allowedCountryString = administration.getCountryInfo().getAllowedCountries();
    // A list such as "DE,AT" becomes two entries, each turned into a country object the same way
    // the `countryInfo` property is. An empty string still yields one entry.
    String[] allowedCountries = allowedCountryString.split(",");
    TSCountryInformation[] allowedCountryInfos = new TSCountryInformation[allowedCountries.length];
    int ix = 0;
    CountryInfoDataAccessType type = CountryInfoDataAccessType.instance();
    for (String country : allowedCountries) {
      allowedCountryInfos[ix++] = type.translateValueForModel(null, country);
    }
    administration.setAllowedCountries(allowedCountryInfos);
    
    if (logger.isDebugEnabled()) {
      logger.debug("fetchModel() - end");
    }

    // Registered after loading so later database changes to the dial plan mode update the
    // read-only property.
    addPropertyChangeListener(administration, "/db/System/dialPlanMode", "dialPlanMode", DIAL_MODE_DATA_TYPE);
  }

  @Override
  protected void saveModel(Administration administration) throws TSDataAccessException {
    if (logger.isDebugEnabled()) {
      logger.debug("saveModelObject(Administration=" + administration + ") - start");
    }
    
    //Write changes
    saveModelObject(accessProperties, administration, (Object[]) null);

    // save languages
    adminLanguageLoader.saveModel(administration.getAdminLanguages());

    if (logger.isDebugEnabled()) {
      logger.debug("saveModelObject() - end");
    }

  }
}
