package com.rs.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

/**
 * A channel of a channel group. The file path and the channel XML are only used while the groups
 * are exported, so they are not written by XStream.
 */
@XStreamAlias("channel")
public class Channel {
  private String id;
  private String name;
  @XStreamOmitField
  private String filePath;
  @XStreamOmitField
  private String xmlChannelString;

  public Channel(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public String getXmlChannelString() {
    return xmlChannelString;
  }

  public void setXmlChannelString(String xmlChannelString) {
    this.xmlChannelString = xmlChannelString;
  }
}
