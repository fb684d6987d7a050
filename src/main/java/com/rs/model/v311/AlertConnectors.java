package com.rs.model.v311;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The connectors of one channel an alert watches. Only its alias is registered with XStream.
 */
@XStreamAlias("alertConnectors")
public class AlertConnectors {
}
