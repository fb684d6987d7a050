/*
 * Keeps the settings for splitting XML batches, which are a split type, an element name, a level
 * and a script, and copies them to and from property maps. All four settings are written to the
 * descriptor map whatever the split type, and setProperties accepts each one independently.
 */
package com.solvelix.connect.plugins.datatypes.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import com.rs.model.v311.BatchPropertiesCustom;
import com.rs.model.v311.DataTypePropertyDescriptorCustom;

/**
 * How an XML batch is split: by element name, by depth below the root, or by a script.
 */
public class XMLBatchPropertiesCustom extends BatchPropertiesCustom
{
	private String splitType = "Element_Name";
	private String elementName = "";
	/**
	 * Starts at 1. No range is checked here, so zero or a negative number is stored as given.
	 */
	private int level = 1;
	private String batchScript = "";

	@Override
	public Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors()
	{
		Map<String, DataTypePropertyDescriptorCustom> properties = new LinkedHashMap<String, DataTypePropertyDescriptorCustom>();
		properties.put("splitType", new DataTypePropertyDescriptorCustom(splitType));
		properties.put("elementName", new DataTypePropertyDescriptorCustom(elementName));
		properties.put("level", new DataTypePropertyDescriptorCustom(level));
		properties.put("batchScript", new DataTypePropertyDescriptorCustom(batchScript));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties)
	{
		if (properties != null)
		{
			if (properties.get("splitType") != null)
			{
				splitType = (String) properties.get("splitType");
			}
			if (properties.get("elementName") != null)
			{
				elementName = (String) properties.get("elementName");
			}
			if (properties.get("level") != null)
			{
				// The value must be an Integer. A Long or a String fails the cast, and a valid
				// value is unboxed into the int field.
				level = (Integer) properties.get("level");
			}
			if (properties.get("batchScript") != null)
			{
				batchScript = (String) properties.get("batchScript");
			}
		}
	}
}
