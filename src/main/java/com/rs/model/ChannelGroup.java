package com.rs.model;

import java.util.ArrayList;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A channel group as written for import. The channel list is never null, so an empty group is
 * still written with an empty channels element, into which the exported channels are appended.
 */
@XStreamAlias("channelGroup")
public class ChannelGroup extends MigratorClassInfoCustom {
  private String id;
  private String name;
  private String description;
  private ArrayList<Channel> channels = new ArrayList<Channel>();

  public ChannelGroup() {
    super();
  }

  public ChannelGroup(String id, String name, String description) {
    super();
    this.id = id;
    this.name = name;
    this.description = description;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public ArrayList<Channel> getChannels() {
    return channels;
  }

  public void setChannels(ArrayList<Channel> channels) {
    this.channels = channels;
  }
}
