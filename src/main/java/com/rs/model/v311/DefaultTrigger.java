package com.rs.model.v311;

import java.util.HashSet;
import java.util.Set;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Fires on errors of the given event types in the watched channels, optionally only when the
 * error text matches the regex.
 */
@XStreamAlias("defaultTrigger")
public class DefaultTrigger extends ChannelTrigger implements AlertTrigger {
  private Set<ErrorEventType> errorEventTypes;
  private String regex;

  public DefaultTrigger() {
    super();
  }

  @Override
  public String getName() {
    return "Error";
  }

  /**
   * Stored as a plain HashSet copy, so a caller's set subclass is not written into the XML.
   */
  public void setErrorEventTypes(Set<ErrorEventType> errorEventTypes) {
    this.errorEventTypes = errorEventTypes == null ? null : new HashSet<ErrorEventType>(errorEventTypes);
  }

  public void setRegex(String regex) {
    this.regex = regex;
  }
}
