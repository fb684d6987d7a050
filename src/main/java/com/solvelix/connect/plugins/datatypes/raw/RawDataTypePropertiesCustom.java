/*
 * Replaces only the inherited batch properties with a raw data version; the other slots keep
 * whatever the parent constructor assigns.
 */
package com.solvelix.connect.plugins.datatypes.raw;

import com.rs.model.v311.DataTypePropertiesCustom;

public class RawDataTypePropertiesCustom extends DataTypePropertiesCustom
{
	private static final long serialVersionUID = 6152130376119728372L;

	public RawDataTypePropertiesCustom()
	{
		batchProperties = new RawBatchPropertiesCustom();
	}
}
