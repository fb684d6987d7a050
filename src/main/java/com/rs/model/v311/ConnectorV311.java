/*
 * Models one 3.x connector that XStream reads from backups and writes back, with a getter and
 * setter for each field. The properties field is typed only by the IConnectorProperties interface,
 * so code that needs protocol-specific settings must cast it to the concrete class, such as one of
 * the File, HTTP, TCP or JavaScript properties classes.
 */
package com.rs.model.v311;

import com.rs.interfaces.IConnectorProperties;
import com.rs.model.MigratorClassInfoCustom;
import com.rs.model.Mode;
import com.rs.model.v2x.FilterV2x;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A source or destination connector as stored in a 3.x channel or interface backup. The
 * properties element carries a class attribute naming the connector's properties type, so it is
 * read into whichever properties class that name is aliased to.
 */
@XStreamAlias("connector")
public class ConnectorV311 extends MigratorClassInfoCustom {
  /**
   * Defaults to 0 until setMetaDataId is called or a value is read from XML.
   */
  private int metaDataId;
  private String name;
  private IConnectorProperties properties;
  private TransformerV311 transformer;
  private FilterV2x filter;
  private String transportName;
  private Mode mode;
  /**
   * Both booleans default to false. Unlike the 2.x connector, one built with this constructor
   * starts disabled until setEnabled(true) is called.
   */
  private boolean enabled;
  private boolean waitForPrevious;

  public ConnectorV311(String name) {
    super();
    this.name = name;
  }

  public int getMetaDataId() {
    return metaDataId;
  }

  public void setMetaDataId(int metaDataId) {
    this.metaDataId = metaDataId;
  }

  public String getName() {
    return name;
  }

  public IConnectorProperties getProperties() {
    return properties;
  }

  public void setProperties(IConnectorProperties properties) {
    this.properties = properties;
  }

  public TransformerV311 getTransformer() {
    return transformer;
  }

  public void setTransformer(TransformerV311 transformer) {
    this.transformer = transformer;
  }

  public FilterV2x getFilter() {
    return filter;
  }

  public void setFilter(FilterV2x filter) {
    this.filter = filter;
  }

  public String getTransportName() {
    return transportName;
  }

  public void setTransportName(String transportName) {
    this.transportName = transportName;
  }

  public Mode getMode() {
    return mode;
  }

  public void setMode(Mode mode) {
    this.mode = mode;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isWaitForPrevious() {
    return waitForPrevious;
  }

  public void setWaitForPrevious(boolean waitForPrevious) {
    this.waitForPrevious = waitForPrevious;
  }
}
