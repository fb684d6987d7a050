package com.solvelix.connect.connectors.js;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import com.rs.model.v311.ConnectorPropertiesV311;
import com.rs.model.v332.PollingType;

/**
 * When a polling source connector runs: every pollingFrequency milliseconds (INTERVAL) or once a
 * day at pollingHour:pollingMinute (TIME).
 */
public class PollConnectorPropertiesCustom extends ConnectorPropertiesV311 {
  private PollingType pollingType;
  private int pollingHour;
  private int pollingMinute;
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

  @Override
  public String getProtocol() {
    return "Poll";
  }

  @Override
  public String getName() {
    return "Polling Settings";
  }

  @Override
  public String toFormattedString() {
    if (pollingType == PollingType.TIME) {
      return "POLLING: " + String.format("%02d:%02d", pollingHour, pollingMinute);
    }
    return "POLLING: every " + pollingFrequency + " ms";
  }

  @Override
  public boolean equals(Object obj) {
    return EqualsBuilder.reflectionEquals(this, obj);
  }

  @Override
  public int hashCode() {
    return HashCodeBuilder.reflectionHashCode(this);
  }
}
