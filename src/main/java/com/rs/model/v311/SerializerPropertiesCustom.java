/*
 * Bundles one serialization, one deserialization and one batch property group so they travel
 * together, and each can be read or replaced on its own.
 */
package com.rs.model.v311;

public class SerializerPropertiesCustom {
  private SerializationPropertiesCustom serializationProperties;
  private DeserializationPropertiesCustom deserializationProperties;
  private BatchPropertiesCustom batchProperties;

  /**
   * Stores the three groups by reference as given, and null is accepted. There is no no-arg
   * constructor, so every instance starts from these three arguments.
   */
  public SerializerPropertiesCustom(SerializationPropertiesCustom serializationProperties, DeserializationPropertiesCustom deserializationProperties, BatchPropertiesCustom batchProperties) {
    this.serializationProperties = serializationProperties;
    this.deserializationProperties = deserializationProperties;
    this.batchProperties = batchProperties;
  }

  public SerializationPropertiesCustom getSerializationProperties() {
    return serializationProperties;
  }

  public void setSerializationProperties(SerializationPropertiesCustom serializationProperties) {
    this.serializationProperties = serializationProperties;
  }

  public DeserializationPropertiesCustom getDeserializationProperties() {
    return deserializationProperties;
  }

  public void setDeserializationProperties(DeserializationPropertiesCustom deserializationProperties) {
    this.deserializationProperties = deserializationProperties;
  }

  public BatchPropertiesCustom getBatchProperties() {
    return batchProperties;
  }

  public void setBatchProperties(BatchPropertiesCustom batchProperties) {
    this.batchProperties = batchProperties;
  }
}
