/*
 * Holds the JavaScript Reader's polling settings and script from a 3.x backup. The summary shows
 * only the script, and equals compares every field through reflection, the polling object
 * included.
 */
package com.solvelix.connect.connectors.js;

import org.apache.commons.lang3.builder.EqualsBuilder;

import com.rs.model.v311.ConnectorPropertiesV311;

/**
 * Properties of a JavaScript Reader: its polling settings and the script that returns the
 * messages to read.
 */
public class JavaScriptReceiverPropertiesCustom extends ConnectorPropertiesV311 {
  private PollConnectorPropertiesCustom pollConnectorProperties;
  private String script;

  public PollConnectorPropertiesCustom getPollConnectorProperties() {
    // Returns the held object itself, so a caller's changes to the schedule apply to this
    // connector.
    return pollConnectorProperties;
  }

  public String getScript() {
    return script;
  }

  @Override
  public String getProtocol() {
    return "JavaScript";
  }

  @Override
  public String getName() {
    return "JavaScript Reader";
  }

  @Override
  public String toFormattedString() {
    return "SCRIPT:\n" + script;
  }

  @Override
  public boolean equals(Object obj) {
    return EqualsBuilder.reflectionEquals(this, obj);
  }
}
