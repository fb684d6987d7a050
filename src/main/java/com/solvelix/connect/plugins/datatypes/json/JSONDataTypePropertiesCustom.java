/*
 * Replaces only the inherited batch properties with a JSON version; the other slots keep what the
 * parent sets.
 */
package com.solvelix.connect.plugins.datatypes.json;

import com.rs.model.v311.DataTypePropertiesCustom;

public class JSONDataTypePropertiesCustom extends DataTypePropertiesCustom
{
	public JSONDataTypePropertiesCustom()
	{
		batchProperties = new JSONBatchPropertiesCustom();
	}
}
