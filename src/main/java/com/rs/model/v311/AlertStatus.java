package com.rs.model.v311;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The state of one alert as listed by the server. Only its alias is registered with XStream.
 */
@XStreamAlias("alertStatus")
public class AlertStatus {
}
