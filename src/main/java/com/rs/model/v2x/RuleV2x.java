package com.rs.model.v2x;

import java.util.Map;

import com.rs.model.MigratorClassInfoCustom;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One filter rule. The operator (AND, OR, NONE) joins it to the previous rule; data holds the
 * rule editor's values as a map.
 */
@XStreamAlias("rule")
public class RuleV2x extends MigratorClassInfoCustom {
  private int sequenceNumber;
  private String name;
  private Map<String, Object> data;
  private String type;
  private String script;
  private String operator;
}
