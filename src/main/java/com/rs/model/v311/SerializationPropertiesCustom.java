/*
 * Property group subtype for serialization settings; all behavior comes from the base.
 */
package com.rs.model.v311;

public abstract class SerializationPropertiesCustom extends DataTypePropertiesGroupCustom {}
