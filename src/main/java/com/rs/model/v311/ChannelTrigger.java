/*
 * Base holding an AlertChannels created at construction, so the field is non-null unless
 * setAlertChannels is given null.
 */
package com.rs.model.v311;

import com.rs.model.MigratorClassInfoCustom;

public abstract class ChannelTrigger extends MigratorClassInfoCustom {
  private AlertChannels alertChannels;

  public ChannelTrigger() {
    super();
    this.alertChannels = new AlertChannels();
  }

  public AlertChannels getAlertChannels() {
    return alertChannels;
  }

  public void setAlertChannels(AlertChannels alertChannels) {
    this.alertChannels = alertChannels;
  }

}
