package com.rs.model.v311;

import java.util.ArrayList;
import java.util.List;

import com.rs.model.MigratorClassInfoCustom;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * An alert as stored in the ALERT table: its trigger and the action groups run when it fires.
 * The constructor takes a single action group, which becomes the only entry of the list.
 */
@XStreamAlias("alertModel")
public class AlertModel extends MigratorClassInfoCustom {
  private String id;
  private String name;
  private boolean enabled;
  private AlertTrigger trigger;
  private List<AlertActionGroup> actionGroups;

  public AlertModel(String id, String name, boolean enabled, AlertTrigger trigger, AlertActionGroup actionGroup) {
    super();
    this.id = id;
    this.name = name;
    this.enabled = enabled;
    this.trigger = trigger;
    this.actionGroups = new ArrayList<AlertActionGroup>();
    this.actionGroups.add(actionGroup);
  }
}
