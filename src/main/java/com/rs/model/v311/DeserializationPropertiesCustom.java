/*
 * Property group subtype for deserialization settings; it adds nothing to the base.
 */
package com.rs.model.v311;

public abstract class DeserializationPropertiesCustom extends DataTypePropertiesGroupCustom {}
