package com.rs.model;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class MigratorClassInfoCustom {
  /**
   * The version of Solvelix Connect this object was saved with
   */
  @XStreamAsAttribute
  private String version;

  public MigratorClassInfoCustom() {
    super();
    // Read at construction; null when the SOLVELIX_VERSION system property is not set.
    version = System.getProperty("SOLVELIX_VERSION");
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

}
