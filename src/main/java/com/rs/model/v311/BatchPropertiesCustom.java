/*
 * Property group subtype for batch settings; it adds nothing to the group base.
 */
package com.rs.model.v311;

public abstract class BatchPropertiesCustom extends DataTypePropertiesGroupCustom {}
