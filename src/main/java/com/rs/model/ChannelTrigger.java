/*
 * Versioned base that holds alert channels. The constructor creates a new AlertChannels, so the
 * field is non-null unless the setter is given null.
 */
package com.rs.model;

import com.rs.model.v311.AlertChannels;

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
