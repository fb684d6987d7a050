/*
 * Holds the TCP Sender settings read from a 3.x backup. Getters expose each field, getProtocol and
 * getName return fixed labels, toFormattedString joins the address and port, and equals compares
 * all fields by reflection.
 */
package com.solvelix.connect.connectors.tcp;

import org.apache.commons.lang3.builder.EqualsBuilder;

import com.rs.model.v311.ConnectorPropertiesV311;
import com.rs.model.v311.DestinationConnectorPropertiesCustom;

/**
 * Properties of a TCP Sender. Address, port and the timeouts are text, so they may hold
 * variables. The transmission mode is declared as Object so its class attribute (the aliased MLLP
 * mode name) is always written.
 */
public class TcpDispatcherPropertiesCustom extends ConnectorPropertiesV311 {
  private DestinationConnectorPropertiesCustom destinationConnectorProperties;
  /**
   * Callers must check or cast the returned object, for example to FrameModePropertiesCustom, to
   * read the start and end bytes.
   */
  private Object transmissionModeProperties;
  private String remoteAddress;
  private String remotePort;
  private String sendTimeout;
  private String bufferSize;
  /**
   * keepConnectionOpen, ignoreResponse and queueOnResponseTimeout stay false when no value is set.
   */
  private boolean keepConnectionOpen;
  /**
   * Like the other timeouts, this is text and reaches callers unparsed.
   */
  private String responseTimeout;
  private boolean ignoreResponse;
  private boolean queueOnResponseTimeout;
  private String charsetEncoding;
  private String template;

  public DestinationConnectorPropertiesCustom getDestinationConnectorProperties() {
    return destinationConnectorProperties;
  }

  public Object getTransmissionModeProperties() {
    return transmissionModeProperties;
  }

  public String getRemoteAddress() {
    return remoteAddress;
  }

  public String getRemotePort() {
    return remotePort;
  }

  public String getSendTimeout() {
    return sendTimeout;
  }

  public String getBufferSize() {
    return bufferSize;
  }

  public boolean isKeepConnectionOpen() {
    return keepConnectionOpen;
  }

  public String getResponseTimeout() {
    return responseTimeout;
  }

  public boolean isIgnoreResponse() {
    return ignoreResponse;
  }

  public boolean isQueueOnResponseTimeout() {
    return queueOnResponseTimeout;
  }

  public String getCharsetEncoding() {
    return charsetEncoding;
  }

  public String getTemplate() {
    return template;
  }

  @Override
  public String getProtocol() {
    return "TCP";
  }

  @Override
  public String getName() {
    return "TCP Sender";
  }

  @Override
  public String toFormattedString() {
    // A remote address of "host" and a port of "6661" give "REMOTE ADDRESS: host:6661"; the other
    // settings are left out of the summary.
    return "REMOTE ADDRESS: " + remoteAddress + ":" + remotePort;
  }

  @Override
  public boolean equals(Object obj) {
    return EqualsBuilder.reflectionEquals(this, obj);
  }
}
