/*
 * Keeps a single flag, whether namespaces are stripped, which defaults to false, and copies it to
 * and from property maps.
 */
package com.solvelix.connect.plugins.datatypes.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import com.rs.model.v311.DataTypePropertyDescriptorCustom;
import com.rs.model.v311.SerializationPropertiesCustom;

/**
 * How an XML message is serialized: only whether namespaces are stripped.
 */
public class XMLSerializationPropertiesCustom extends SerializationPropertiesCustom
{
	private boolean stripNamespaces = false;

	@Override
	public Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors()
	{
		Map<String, DataTypePropertyDescriptorCustom> properties = new LinkedHashMap<String, DataTypePropertyDescriptorCustom>();
		properties.put("stripNamespaces", new DataTypePropertyDescriptorCustom(stripNamespaces));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties)
	{
		// Both checks sit in one condition, so a null map or a null value leaves the flag
		// unchanged.
		if (properties != null && properties.get("stripNamespaces") != null)
		{
			stripNamespaces = (Boolean) properties.get("stripNamespaces");
		}
	}
}
