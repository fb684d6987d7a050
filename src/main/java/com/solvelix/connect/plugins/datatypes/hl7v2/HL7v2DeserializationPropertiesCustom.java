/*
 * Holds the HL7 v2 deserialization settings. getPropertyDescriptors reports the two strict flags
 * and the segment delimiter under fixed keys in insertion order, and setProperties applies any of
 * those keys found in a map.
 */
package com.solvelix.connect.plugins.datatypes.hl7v2;

import java.util.LinkedHashMap;
import java.util.Map;

import com.rs.model.v311.DataTypePropertyDescriptorCustom;
import com.rs.model.v311.DeserializationPropertiesCustom;

/**
 * How XML is turned back into HL7 v2 text.
 */
public class HL7v2DeserializationPropertiesCustom extends DeserializationPropertiesCustom
{
	private boolean useStrictParser = false;
	private boolean useStrictValidation = false;
	/**
	 * The default is two characters, a backslash followed by r, not a carriage return.
	 */
	private String segmentDelimiter = "\\r";

	@Override
	public Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors()
	{
		Map<String, DataTypePropertyDescriptorCustom> properties = new LinkedHashMap<String, DataTypePropertyDescriptorCustom>();
		properties.put("useStrictParser", new DataTypePropertyDescriptorCustom(useStrictParser));
		properties.put("useStrictValidation", new DataTypePropertyDescriptorCustom(useStrictValidation));
		properties.put("segmentDelimiter", new DataTypePropertyDescriptorCustom(segmentDelimiter));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties)
	{
		// A null map leaves every setting unchanged.
		if (properties != null)
		{
			if (properties.get("useStrictParser") != null)
			{
				// The value must be a Boolean; it is unboxed into the field, and any other type
				// throws ClassCastException.
				useStrictParser = (Boolean) properties.get("useStrictParser");
			}
			if (properties.get("useStrictValidation") != null)
			{
				useStrictValidation = (Boolean) properties.get("useStrictValidation");
			}
			if (properties.get("segmentDelimiter") != null)
			{
				segmentDelimiter = (String) properties.get("segmentDelimiter");
			}
		}
	}
}
