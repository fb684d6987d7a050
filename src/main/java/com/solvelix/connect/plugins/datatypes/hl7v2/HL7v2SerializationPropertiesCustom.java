/*
 * Carries seven settings for reading HL7 v2 text as XML and copies them to and from property maps.
 * Six of the settings are booleans and one is text. getPropertyDescriptors reads the fields at
 * call time and setProperties writes them, so the fields are the only state the two methods share.
 * A key that is missing or null in the input leaves its default in place.
 */
package com.solvelix.connect.plugins.datatypes.hl7v2;

import java.util.LinkedHashMap;
import java.util.Map;

import com.rs.model.v311.DataTypePropertyDescriptorCustom;
import com.rs.model.v311.SerializationPropertiesCustom;

/**
 * How HL7 v2 text is turned into XML. The fields are what the XML holds; the descriptors are
 * built from them on each call.
 */
public class HL7v2SerializationPropertiesCustom extends SerializationPropertiesCustom
{
	/**
	 * By default, repetition handling, subcomponent handling, line-break conversion and namespace
	 * stripping are on, and both strict options are off.
	 */
	private boolean handleRepetitions = true;
	private boolean handleSubcomponents = true;
	private boolean useStrictParser = false;
	private boolean useStrictValidation = false;
	private boolean stripNamespaces = true;
	/**
	 * Two characters, a backslash and an r, because the Java escape is doubled; this is not a
	 * carriage return.
	 */
	private String segmentDelimiter = "\\r";
	private boolean convertLineBreaks = true;

	@Override
	public Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors()
	{
		// The keys are the field names, the same keys setProperties looks up.
		Map<String, DataTypePropertyDescriptorCustom> properties = new LinkedHashMap<String, DataTypePropertyDescriptorCustom>();
		properties.put("handleRepetitions", new DataTypePropertyDescriptorCustom(handleRepetitions));
		properties.put("handleSubcomponents", new DataTypePropertyDescriptorCustom(handleSubcomponents));
		properties.put("useStrictParser", new DataTypePropertyDescriptorCustom(useStrictParser));
		properties.put("useStrictValidation", new DataTypePropertyDescriptorCustom(useStrictValidation));
		properties.put("stripNamespaces", new DataTypePropertyDescriptorCustom(stripNamespaces));
		properties.put("segmentDelimiter", new DataTypePropertyDescriptorCustom(segmentDelimiter));
		properties.put("convertLineBreaks", new DataTypePropertyDescriptorCustom(convertLineBreaks));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties)
	{
		// A null map is ignored. Each key is handled on its own, so a map holding only one key
		// changes only that field.
		if (properties != null)
		{
			if (properties.get("handleRepetitions") != null)
			{
				// Each Boolean cast unboxes into a primitive. A value of another type throws
				// ClassCastException, which leaves any fields set before it changed and skips the
				// keys after it.
				handleRepetitions = (Boolean) properties.get("handleRepetitions");
			}
			if (properties.get("handleSubcomponents") != null)
			{
				handleSubcomponents = (Boolean) properties.get("handleSubcomponents");
			}
			if (properties.get("useStrictParser") != null)
			{
				useStrictParser = (Boolean) properties.get("useStrictParser");
			}
			if (properties.get("useStrictValidation") != null)
			{
				useStrictValidation = (Boolean) properties.get("useStrictValidation");
			}
			if (properties.get("stripNamespaces") != null)
			{
				stripNamespaces = (Boolean) properties.get("stripNamespaces");
			}
			if (properties.get("segmentDelimiter") != null)
			{
				segmentDelimiter = (String) properties.get("segmentDelimiter");
			}
			if (properties.get("convertLineBreaks") != null)
			{
				convertLineBreaks = (Boolean) properties.get("convertLineBreaks");
			}
		}
	}
}
