/*
 * Holds the JavaScript Writer's script for a 3.x backup. The summary is "SCRIPT:" with the script
 * on the next line, and equals compares all fields by reflection, the destination settings
 * included.
 */
package com.solvelix.connect.connectors.js;

import org.apache.commons.lang3.builder.EqualsBuilder;

import com.rs.model.v311.ConnectorPropertiesV311;
import com.rs.model.v311.DestinationConnectorPropertiesCustom;

/**
 * Properties of a JavaScript Writer: the script run for each message.
 */
public class JavaScriptDispatcherPropertiesCustom extends ConnectorPropertiesV311 {
  private DestinationConnectorPropertiesCustom destinationConnectorProperties;
  private String script;

  public String getScript() {
    return script;
  }

  @Override
  public String getProtocol() {
    return "JavaScript";
  }

  @Override
  public String getName() {
    return "JavaScript Writer";
  }

  @Override
  public String toFormattedString() {
    // A null script prints as "null".
    return "SCRIPT:\n" + script;
  }

  @Override
  public boolean equals(Object obj) {
    return EqualsBuilder.reflectionEquals(this, obj);
  }
}
