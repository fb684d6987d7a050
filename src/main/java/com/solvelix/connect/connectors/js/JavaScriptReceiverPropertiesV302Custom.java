package com.solvelix.connect.connectors.js;

import org.apache.commons.lang3.builder.EqualsBuilder;

import com.rs.model.v302.ConnectorPropertiesV302;

/**
 * The JavaScript Reader properties in the 3.0.2 layout, which has no plugin properties. A new
 * instance starts with default polling settings, ready to be filled in.
 */
public class JavaScriptReceiverPropertiesV302Custom extends ConnectorPropertiesV302 {
  private PollConnectorPropertiesCustom pollConnectorProperties;
  private String script;

  public JavaScriptReceiverPropertiesV302Custom() {
    super();
    pollConnectorProperties = new PollConnectorPropertiesCustom();
  }

  public PollConnectorPropertiesCustom getPollConnectorProperties() {
    return pollConnectorProperties;
  }

  public void setScript(String script) {
    this.script = script;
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
