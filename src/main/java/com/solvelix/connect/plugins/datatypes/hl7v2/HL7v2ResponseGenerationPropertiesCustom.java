/*
 * Holds the settings for building HL7 v2 acknowledgements and moves them in two directions.
 * getPropertyDescriptors wraps the current field values in a new ordered map of descriptors, and
 * setProperties overwrites fields from a plain map. The fields are the only state the two methods
 * share, so a setProperties call shows up only in descriptor maps built after it.
 */
package com.solvelix.connect.plugins.datatypes.hl7v2;

import java.util.LinkedHashMap;
import java.util.Map;

import com.rs.model.v311.DataTypePropertyDescriptorCustom;
import com.rs.model.v311.ResponseGenerationPropertiesCustom;

/**
 * How HL7 v2 acknowledgements are generated: the ACK codes for each outcome, whether MSH-15 is
 * honoured, and the MSH-7 date format.
 */
public class HL7v2ResponseGenerationPropertiesCustom extends ResponseGenerationPropertiesCustom
{
	/**
	 * A Java literal of two characters, a backslash and an r, not a carriage return; whatever
	 * reads the setting receives the escape text.
	 */
	private String segmentDelimiter = "\\r";
	private String successfulACKCode = "AA";
	private String errorACKCode = "AE";
	private String rejectedACKCode = "AR";
	private boolean msh15ACKAccept = false;
	private String dateFormat = "yyyyMMddHHmmss.SSS";

	@Override
	public Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors()
	{
		// LinkedHashMap keeps insertion order, so the descriptors come out in the order the puts
		// run.
		Map<String, DataTypePropertyDescriptorCustom> properties = new LinkedHashMap<String, DataTypePropertyDescriptorCustom>();
		properties.put("segmentDelimiter", new DataTypePropertyDescriptorCustom(segmentDelimiter));
		properties.put("successfulACKCode", new DataTypePropertyDescriptorCustom(successfulACKCode));
		properties.put("errorACKCode", new DataTypePropertyDescriptorCustom(errorACKCode));
		properties.put("rejectedACKCode", new DataTypePropertyDescriptorCustom(rejectedACKCode));
		properties.put("msh15ACKAccept", new DataTypePropertyDescriptorCustom(msh15ACKAccept));
		properties.put("dateFormat", new DataTypePropertyDescriptorCustom(dateFormat));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties)
	{
		// A null map changes nothing, and neither does a key mapped to null. A field therefore
		// cannot be cleared to null this way, and a missing key keeps the earlier value.
		if (properties != null)
		{
			if (properties.get("segmentDelimiter") != null)
			{
				segmentDelimiter = (String) properties.get("segmentDelimiter");
			}
			if (properties.get("successfulACKCode") != null)
			{
				successfulACKCode = (String) properties.get("successfulACKCode");
			}
			if (properties.get("errorACKCode") != null)
			{
				errorACKCode = (String) properties.get("errorACKCode");
			}
			if (properties.get("rejectedACKCode") != null)
			{
				rejectedACKCode = (String) properties.get("rejectedACKCode");
			}
			if (properties.get("msh15ACKAccept") != null)
			{
				// The value must be a Boolean, which is unboxed into the primitive field; any
				// other type makes the cast throw ClassCastException.
				msh15ACKAccept = (Boolean) properties.get("msh15ACKAccept");
			}
			if (properties.get("dateFormat") != null)
			{
				dateFormat = (String) properties.get("dateFormat");
			}
		}
	}
}
