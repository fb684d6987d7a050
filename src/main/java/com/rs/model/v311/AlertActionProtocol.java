/*
 * Alert action kinds; capitalizeFully leaves these mixed-case names printing as Email and Channel.
 */
package com.rs.model.v311;

import org.apache.commons.lang3.text.WordUtils;

public enum AlertActionProtocol {
  Email, Channel;

  @Override
  public String toString() {
    return WordUtils.capitalizeFully(super.toString());
  }
}
