package com.rs.model.v311;

import java.util.HashMap;
import java.util.Map;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The channels an alert watches: channel id to a map of connector metadata id to enabled.
 */
@XStreamAlias("alertChannels")
public class AlertChannels {
  private Map<String, Map<Integer, Boolean>> channels = new HashMap<String, Map<Integer, Boolean>>();

  /**
   * The connector map is copied, so later changes to the caller's map are not seen here and the
   * XML holds a plain map.
   */
  public void addChannel(String channelId, HashMap<Integer, Boolean> connectors) {
    channels.put(channelId, new HashMap<Integer, Boolean>(connectors));
  }
}
