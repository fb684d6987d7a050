/*
 * Keeps the two batch settings for JSON data, a split type and a script, and copies them to and
 * from property maps. The split type defaults to "JavaScript" and the script to empty text.
 */
package com.solvelix.connect.plugins.datatypes.json;

import java.util.LinkedHashMap;
import java.util.Map;

import com.rs.model.v311.BatchPropertiesCustom;
import com.rs.model.v311.DataTypePropertyDescriptorCustom;

/**
 * How a JSON batch is split; JSON data can only be split by a script.
 */
public class JSONBatchPropertiesCustom extends BatchPropertiesCustom
{
	private String splitType = "JavaScript";
	private String batchScript = "";

	@Override
	public Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors()
	{
		Map<String, DataTypePropertyDescriptorCustom> properties = new LinkedHashMap<String, DataTypePropertyDescriptorCustom>();
		properties.put("splitType", new DataTypePropertyDescriptorCustom(splitType));
		properties.put("batchScript", new DataTypePropertyDescriptorCustom(batchScript));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties)
	{
		// A null map or a null value leaves the fields unchanged, so the split type is the last
		// non-null value set, starting from "JavaScript".
		if (properties != null)
		{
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
