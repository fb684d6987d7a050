/*
 * Property group subtype for response generation; all behavior comes from the base.
 */
package com.rs.model.v311;

public abstract class ResponseGenerationPropertiesCustom extends DataTypePropertiesGroupCustom {}
