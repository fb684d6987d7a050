package com.rs.model.v311;

import com.rs.model.MigratorClassInfoCustom;

/**
 * The five property groups of a data type. This class sets none of them; each data type subclass
 * assigns the groups it has, and the others stay null.
 */
public abstract class DataTypePropertiesCustom extends MigratorClassInfoCustom {
  protected SerializationPropertiesCustom serializationProperties;
  protected DeserializationPropertiesCustom deserializationProperties;
  protected BatchPropertiesCustom batchProperties;
  protected ResponseGenerationPropertiesCustom responseGenerationProperties;
  protected ResponseValidationPropertiesCustom responseValidationProperties;

  public SerializationPropertiesCustom getSerializationProperties() {
    return serializationProperties;
  }
}
