package com.rs.model.v311;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Sends an alert to one recipient: an email address, or a channel id for the Channel protocol.
 */
@XStreamAlias("alertAction")
public class AlertAction {
  private AlertActionProtocol protocol;
  private String recipient;

  public AlertAction(AlertActionProtocol protocol, String recipient) {
    this.protocol = protocol;
    this.recipient = recipient;
  }
}
