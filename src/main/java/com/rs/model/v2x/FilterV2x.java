package com.rs.model.v2x;

import java.util.List;

import com.rs.model.MigratorClassInfoCustom;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The filter of a connector, the same in the 2.x and 3.x layouts: a list of rules.
 */
@XStreamAlias("filter")
public class FilterV2x extends MigratorClassInfoCustom {
  private List<RuleV2x> rules;
}
