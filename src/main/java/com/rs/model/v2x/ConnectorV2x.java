/*
 * Holds one 2.x connector for XStream to write under the connector alias. The constructor sets
 * only the name and the property list; the transformer, filter, transport name and mode stay null
 * until their setters are called.
 */
package com.rs.model.v2x;

import java.util.Properties;

import com.rs.model.MigratorClassInfoCustom;
import com.rs.model.Mode;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A connector in the 2.x layout: the transport settings are a flat property list instead of a
 * typed properties object.
 */
@XStreamAlias("connector")
public class ConnectorV2x extends MigratorClassInfoCustom {
  private String name;
  private Properties properties;
  private TransformerV2x transformer;
  private FilterV2x filter;
  private String transportName;
  private Mode mode;
  private boolean enabled;

  public ConnectorV2x(String name, Properties properties) {
    super();
    this.name = name;
    this.properties = properties;
    // A new connector starts enabled; setEnabled can turn it off later.
    this.enabled = true;
  }

  public void setTransformer(TransformerV2x transformer) {
    this.transformer = transformer;
  }

  public void setFilter(FilterV2x filter) {
    this.filter = filter;
  }

  public void setTransportName(String transportName) {
    this.transportName = transportName;
  }

  public void setMode(Mode mode) {
    this.mode = mode;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
