package com.rs.model.v311;

import java.util.List;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Actions that share one subject and message template. The list is kept as given.
 */
@XStreamAlias("alertActionGroup")
public class AlertActionGroup {
  private List<AlertAction> actions;
  private String subject;
  private String template;

  public AlertActionGroup(List<AlertAction> actions, String subject, String template) {
    this.actions = actions;
    this.subject = subject;
    this.template = template;
  }
}
