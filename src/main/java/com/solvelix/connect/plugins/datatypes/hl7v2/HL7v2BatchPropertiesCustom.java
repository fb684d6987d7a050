/*
 * Holds the HL7 v2 batch split settings. getPropertyDescriptors reports the current values under
 * fixed keys, and setProperties copies back any of those keys found in a map.
 */
package com.solvelix.connect.plugins.datatypes.hl7v2;

import java.util.LinkedHashMap;
import java.util.Map;

import com.rs.model.v311.BatchPropertiesCustom;
import com.rs.model.v311.DataTypePropertyDescriptorCustom;

/**
 * How an HL7 v2 batch is split: at each MSH segment, or by a script.
 */
public class HL7v2BatchPropertiesCustom extends BatchPropertiesCustom
{
	private String splitType = "MSH_Segment";
	private String batchScript = "";

	@Override
	public Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors()
	{
		// The LinkedHashMap keeps splitType before batchScript, in the order they are put.
		Map<String, DataTypePropertyDescriptorCustom> properties = new LinkedHashMap<String, DataTypePropertyDescriptorCustom>();
		properties.put("splitType", new DataTypePropertyDescriptorCustom(splitType));
		properties.put("batchScript", new DataTypePropertyDescriptorCustom(batchScript));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties)
	{
		if (properties != null)
		{
			// A missing or null entry keeps the current value, so a partial map changes only the
			// keys it holds. A value that is not a String throws ClassCastException.
			if (properties.get("splitType") != null)
			{
				splitType = (String) properties.get("splitType");
			}
			if (properties.get("batchScript") != null)
			{
				batchScript = (String) properties.get("batchScript");
			}
		}
	}
}
