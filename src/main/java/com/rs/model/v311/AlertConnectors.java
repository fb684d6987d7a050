package com.rs.model.v311;

import java.util.HashSet;
import java.util.Set;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The connectors of one channel an alert watches, by metadata id.
 */
@XStreamAlias("alertConnectors")
public class AlertConnectors {
  private Set<Integer> enabledConnectors = new HashSet<Integer>();
  private Set<Integer> disabledConnectors = new HashSet<Integer>();
}
