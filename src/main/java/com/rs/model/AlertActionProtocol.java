/*
 * Alert action kinds whose toString capitalizes the constant, so EMAIL prints as Email.
 */
package com.rs.model;

import org.apache.commons.lang3.text.WordUtils;

public enum AlertActionProtocol {
  EMAIL, CHANNEL;

  @Override
  public String toString() {
    return WordUtils.capitalizeFully(super.toString());
  }
}
