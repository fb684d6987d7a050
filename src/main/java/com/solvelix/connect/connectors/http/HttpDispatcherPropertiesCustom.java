/*
 * Holds the HTTP Sender settings read from a 3.x backup and exposes them through getters. The
 * fixed protocol and name labels, the URL-and-method summary and the reflection-based equals
 * follow the same pattern as the other dispatcher properties classes in this document.
 */
package com.solvelix.connect.connectors.http;

import org.apache.commons.lang3.builder.EqualsBuilder;

import com.rs.model.v311.ConnectorPropertiesV311;
import com.rs.model.v311.DestinationConnectorPropertiesCustom;

/**
 * Properties of an HTTP Sender. The host is the full request URL.
 */
public class HttpDispatcherPropertiesCustom extends ConnectorPropertiesV311 {
  private DestinationConnectorPropertiesCustom destinationConnectorProperties;
  private String host;
  private String method;
  private boolean multipart;
  private boolean useAuthentication;
  /**
   * The authentication type and the credentials are returned as stored; no getter here checks them
   * against useAuthentication.
   */
  private String authenticationType;
  private String username;
  private String password;
  private String content;
  private String contentType;
  private String charset;
  private String socketTimeout;

  public String getHost() {
    return host;
  }

  public String getMethod() {
    return method;
  }

  public boolean isMultipart() {
    return multipart;
  }

  public boolean isUseAuthentication() {
    return useAuthentication;
  }

  public String getAuthenticationType() {
    return authenticationType;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getContent() {
    return content;
  }

  public String getContentType() {
    return contentType;
  }

  public String getCharset() {
    return charset;
  }

  public String getSocketTimeout() {
    return socketTimeout;
  }

  @Override
  public String getProtocol() {
    return "HTTP";
  }

  @Override
  public String getName() {
    return "HTTP Sender";
  }

  @Override
  public String toFormattedString() {
    // Gives two lines: "URL: " followed by the host, then "METHOD: " followed by the method
    // exactly as stored, with no change of case.
    return "URL: " + host + "\nMETHOD: " + method;
  }

  @Override
  public boolean equals(Object obj) {
    // Compares each non-static, non-transient field, inherited ones included, using that field's
    // own equals; a null argument gives false.
    return EqualsBuilder.reflectionEquals(this, obj);
  }
}
