/*
 * A plain holder of a polling schedule, with getter and setter pairs and no checks. Hour, minute
 * and frequency accept any int, and an unset instance has a null polling type and zeros.
 */
package com.solvelix.connect.connectors.js;

import com.rs.model.MigratorClassInfoCustom;
import com.rs.model.v332.PollingType;

/**
 * When a polling source connector runs: every pollingFrequency milliseconds (INTERVAL) or once a
 * day at pollingHour:pollingMinute (TIME).
 */
public class PollConnectorPropertiesCustom extends MigratorClassInfoCustom {
  private PollingType pollingType;
  private int pollingHour;
  private int pollingMinute;
  /**
   * For example, 5000 means one poll every five seconds.
   */
  private int pollingFrequency;

  public PollingType getPollingType() {
    return pollingType;
  }

  public void setPollingType(PollingType pollingType) {
    this.pollingType = pollingType;
  }

  public int getPollingHour() {
    return pollingHour;
  }

  public void setPollingHour(int pollingHour) {
    this.pollingHour = pollingHour;
  }

  public int getPollingMinute() {
    return pollingMinute;
  }

  public void setPollingMinute(int pollingMinute) {
    this.pollingMinute = pollingMinute;
  }

  public int getPollingFrequency() {
    return pollingFrequency;
  }

  public void setPollingFrequency(int pollingFrequency) {
    this.pollingFrequency = pollingFrequency;
  }
}
