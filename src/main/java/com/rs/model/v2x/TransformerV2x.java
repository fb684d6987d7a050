/*
 * Carries a 2.x transformer as write-only fields filled through the setters. It uses the 3.1.1
 * step type for its steps, the same element type that TransformerV311 holds, so one list of step
 * objects can be placed in either layout's transformer.
 */
package com.rs.model.v2x;

import java.util.List;
import java.util.Properties;

import com.rs.model.v311.StepV311;

/**
 * A transformer in the 2.x layout: the data types are called protocols and their settings are
 * flat property lists. Templates are plain text.
 */
public class TransformerV2x {
  /**
   * The list is stored by reference as given, and a null list stays null.
   */
  private List<StepV311> steps;
  private String inboundTemplate;
  private String outboundTemplate;
  private String inboundProtocol;
  private String outboundProtocol;
  /**
   * Each Properties object is kept by reference, so changes the caller makes after setting it
   * still show up here.
   */
  private Properties inboundProperties;
  private Properties outboundProperties;

  public void setSteps(List<StepV311> steps) {
    this.steps = steps;
  }

  public void setInboundTemplate(String inboundTemplate) {
    this.inboundTemplate = inboundTemplate;
  }

  public void setOutboundTemplate(String outboundTemplate) {
    this.outboundTemplate = outboundTemplate;
  }

  public void setInboundProtocol(String inboundProtocol) {
    this.inboundProtocol = inboundProtocol;
  }

  public void setOutboundProtocol(String outboundProtocol) {
    this.outboundProtocol = outboundProtocol;
  }

  public void setInboundProperties(Properties inboundProperties) {
    this.inboundProperties = inboundProperties;
  }

  public void setOutboundProperties(Properties outboundProperties) {
    this.outboundProperties = outboundProperties;
  }
}
