/*
 * Abstract connector properties base: subclasses supply protocol, name, formatted text and
 * equality, and the version attribute comes from MigratorClassInfoCustom.
 */
package com.rs.model.v302;

import com.rs.interfaces.IConnectorProperties;
import com.rs.model.MigratorClassInfoCustom;

public abstract class ConnectorPropertiesV302 extends MigratorClassInfoCustom implements IConnectorProperties {

  public abstract String getProtocol();

  public abstract String getName();

  public abstract String toFormattedString();

  @Override
  public abstract boolean equals(Object obj);

}
