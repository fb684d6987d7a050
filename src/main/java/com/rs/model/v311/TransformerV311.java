/*
 * Holds a 3.x transformer read by XStream. It has only getters, so its fields are filled by
 * deserialization and then read by the caller.
 */
package com.rs.model.v311;

import java.util.List;

import com.rs.model.MigratorClassInfoCustom;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.basic.Base64StringConverter;

/**
 * The transformer of a 3.x connector. The templates are stored base64 encoded
 * (encoding="base64"); plain text without that attribute is read as it is.
 */
public class TransformerV311 extends MigratorClassInfoCustom {
  private List<StepV311> steps;
  /**
   * Base64StringConverter decodes the element text on read and encodes it on write, so the getters
   * return plain text.
   */
  @XStreamConverter(Base64StringConverter.class)
  private String inboundTemplate;
  @XStreamConverter(Base64StringConverter.class)
  private String outboundTemplate;
  private String inboundDataType;
  private String outboundDataType;
  /**
   * Declared with the abstract base type, so the element's class attribute decides which data type
   * subclass is built.
   */
  private DataTypePropertiesCustom inboundProperties;
  private DataTypePropertiesCustom outboundProperties;

  public List<StepV311> getSteps() {
    return steps;
  }

  public String getInboundTemplate() {
    return inboundTemplate;
  }

  public String getOutboundTemplate() {
    return outboundTemplate;
  }

  public String getInboundDataType() {
    return inboundDataType;
  }

  public String getOutboundDataType() {
    return outboundDataType;
  }

  public DataTypePropertiesCustom getInboundProperties() {
    return inboundProperties;
  }

  public DataTypePropertiesCustom getOutboundProperties() {
    return outboundProperties;
  }
}
