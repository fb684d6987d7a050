package com.rs.model.v311;

import java.util.Map;

import com.rs.model.MigratorClassInfoCustom;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One transformer step. The data map holds the step's editor values, e.g. the script under a
 * "Script" key, as entry elements with a key and a value.
 */
@XStreamAlias("step")
public class StepV311 extends MigratorClassInfoCustom {
  private int sequenceNumber;
  private String name;
  private String script;
  private String type;
  private Map<String, Object> data;
}
