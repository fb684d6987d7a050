package com.rs.model.v311;

/*
 * Base class for plugin protocol properties.
 */
public abstract class ConnectorPluginPropertiesCustom {

  /*
   * Return the name of a connector property.
   */
  public abstract String getName();

  /**
   * Redeclared abstract so that each plugin's properties class must define its own equality.
   */
  @Override
  public abstract boolean equals(Object obj);
}
