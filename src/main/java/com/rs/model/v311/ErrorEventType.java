package com.rs.model.v311;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Where an error happened; ANY matches all of them.
 */
@XStreamAlias("errorEventType")
public enum ErrorEventType {
  ANY, SOURCE_CONNECTOR, DESTINATION_CONNECTOR, SERIALIZER, FILTER, TRANSFORMER, RESPONSE_TRANSFORMER
}
