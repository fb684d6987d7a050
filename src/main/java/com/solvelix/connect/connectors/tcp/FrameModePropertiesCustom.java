package com.solvelix.connect.connectors.tcp;

import com.rs.model.MigratorClassInfoCustom;

/**
 * Transmission mode that frames each message between start and end bytes, given as hex text
 * (e.g. "0B" and "1C0D").
 */
public class FrameModePropertiesCustom extends MigratorClassInfoCustom {
  private String pluginPointName;
  private String startOfMessageBytes;
  private String endOfMessageBytes;

  public String getStartOfMessageBytes() {
    return startOfMessageBytes;
  }

  public String getEndOfMessageBytes() {
    return endOfMessageBytes;
  }
}
