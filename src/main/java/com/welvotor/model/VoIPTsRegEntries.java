/*
 * Wraps one TS registration entry, with the client, contact, expiry and URL each held in a holder
 * bound to a fixed path under /db/VoIP/sys/tsRegEntries.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class VoIPTsRegEntries {
  
  private final ValueHolder<String> client;
  private final ValueHolder<String> contact;
  private final ValueHolder<Integer> expires;
  private final ValueHolder<String> url;

  public VoIPTsRegEntries(Context context) {
    client = new LoadableString(context,
        "/db/VoIP/sys/tsRegEntries/client");
    contact = new LoadableString(context,
        "/db/VoIP/sys/tsRegEntries/contact");
    expires = new LoadableInteger(context,
        "/db/VoIP/sys/tsRegEntries/expires");
    url = new LoadableString(context,
        "/db/VoIP/sys/tsRegEntries/url");
  }

  /**
   * Any exception from reading the holder is swallowed and reported as "". The other getters do
   * the same, while the setters let exceptions through.
   */
  public String getClient() {
    try {
      return client.getValue();
    } catch (Exception e) {
      return "";
    }
  }
  public void setClient(String client) {
    this.client.setValue(client);
  }

  public String getContact() {
    try {
      return contact.getValue();
    } catch (Exception e) {
      return "";
    }
  }
  public void setContact(String contact) {
    this.contact.setValue(contact);
  }

  /**
   * A failed read returns 0 rather than null, so callers always get a number.
   */
  public Integer getExpires() {
    try {
      return expires.getValue();
    } catch (Exception e) {
      return 0;
    }
  }
  public void setExpires(Integer expires) {
    this.expires.setValue(expires);
  }

  public String getUrl() {
    try {
      return url.getValue();
    } catch (Exception e) {
      return "";
    }
  }
  public void setUrl(String url) {
    this.url.setValue(url);
  }
}
