/*
 * Holds the File Writer settings read from a 3.x backup. getProtocol and getName return fixed
 * labels, toFormattedString builds a two-line summary from the host and the output pattern, and
 * equals compares the fields by reflection.
 */
package com.solvelix.connect.connectors.file;

import org.apache.commons.lang3.builder.EqualsBuilder;

import com.rs.model.v311.ConnectorPropertiesV311;
import com.rs.model.v311.DestinationConnectorPropertiesCustom;

/**
 * Properties of a File Writer. The host is the target directory (or remote host and path); the
 * anonymous, passive, secure and validateConnection flags only matter for remote schemes.
 */
public class FileDispatcherPropertiesCustom extends ConnectorPropertiesV311 {
  /**
   * This field has no getter here, yet it still takes part in equals through reflection.
   */
  private DestinationConnectorPropertiesCustom destinationConnectorProperties;
  private String host;
  private String outputPattern;
  private boolean anonymous;
  private String username;
  private String password;
  /**
   * The timeout is kept as text, not parsed into a number.
   */
  private String timeout;
  private boolean secure;
  private boolean passive;
  private boolean validateConnection;
  private boolean outputAppend;
  private boolean errorOnExists;
  private boolean temporary;
  private boolean binary;
  private String charsetEncoding;
  private String template;

  public String getHost() {
    return host;
  }

  public String getOutputPattern() {
    return outputPattern;
  }

  public boolean isAnonymous() {
    return anonymous;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getTimeout() {
    return timeout;
  }

  public boolean isSecure() {
    return secure;
  }

  public boolean isPassive() {
    return passive;
  }

  public boolean isValidateConnection() {
    return validateConnection;
  }

  public boolean isOutputAppend() {
    return outputAppend;
  }

  public boolean isErrorOnExists() {
    return errorOnExists;
  }

  public boolean isTemporary() {
    return temporary;
  }

  public boolean isBinary() {
    return binary;
  }

  public String getCharsetEncoding() {
    return charsetEncoding;
  }

  public String getTemplate() {
    return template;
  }

  @Override
  public String getProtocol() {
    return "File";
  }

  @Override
  public String getName() {
    return "File Writer";
  }

  @Override
  public String toFormattedString() {
    // With host "/tmp/out" and outputPattern "a.txt", this gives "DIRECTORY: /tmp/out", then "FILE
    // NAME: a.txt" on the next line. A null field prints as "null".
    return "DIRECTORY: " + host + "\nFILE NAME: " + outputPattern;
  }

  @Override
  public boolean equals(Object obj) {
    // reflectionEquals compares every non-static, non-transient field, inherited ones included.
    // Two writers that differ only in a password or a flag are therefore unequal, and a null
    // argument gives false.
    return EqualsBuilder.reflectionEquals(this, obj);
  }
}
