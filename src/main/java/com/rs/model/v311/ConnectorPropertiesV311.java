/*
 * Abstract connector properties base with a set of plugin property objects, plus the same abstract
 * protocol, name, formatted-text and equality methods as ConnectorPropertiesV302.
 */
package com.rs.model.v311;

import com.rs.interfaces.IConnectorProperties;
import com.rs.model.MigratorClassInfoCustom;

import java.util.Set;

public abstract class ConnectorPropertiesV311 extends MigratorClassInfoCustom implements IConnectorProperties {
  private Set<ConnectorPluginPropertiesCustom> pluginProperties;

  /**
   * Leaves pluginProperties null until setPluginProperties is called.
   */
  public ConnectorPropertiesV311() {

  }

  /**
   * Shares the clone's Set reference instead of copying it. The version is read again from the
   * system property and is not taken from the clone.
   */
  public ConnectorPropertiesV311(ConnectorPropertiesV311 clone) {
    this.pluginProperties = clone.getPluginProperties();
  }

  /*
   * Return the set of plugin protocol properties for this connector.
   */
  public Set<ConnectorPluginPropertiesCustom> getPluginProperties() {
    return pluginProperties;
  }

  /*
   * Set the plugin protocol properties for this connector.
   */
  public void setPluginProperties(Set<ConnectorPluginPropertiesCustom> pluginProperties) {
    this.pluginProperties = pluginProperties;
  }

  public abstract String getProtocol();

  public abstract String getName();

  public abstract String toFormattedString();

  @Override
  public abstract boolean equals(Object obj);

}
