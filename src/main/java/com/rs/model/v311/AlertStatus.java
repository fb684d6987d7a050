package com.rs.model.v311;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The state of one alert as listed by the server: its id, name, whether it is enabled and how
 * often it has fired.
 */
@XStreamAlias("alertStatus")
public class AlertStatus {
  private String id;
  private String name;
  private boolean enabled;
  private int alertedCount;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
