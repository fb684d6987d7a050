/*
 * Property group subtype for response validation; all behavior comes from the base.
 */
package com.rs.model.v311;

public abstract class ResponseValidationPropertiesCustom extends DataTypePropertiesGroupCustom {}
