/*
 * Two-valued setting that separates source from destination.
 */
package com.rs.model;

public enum Mode {
  SOURCE, DESTINATION
}
