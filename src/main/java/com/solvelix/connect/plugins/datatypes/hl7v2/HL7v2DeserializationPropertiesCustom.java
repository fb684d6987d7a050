package com.solvelix.connect.plugins.datatypes.hl7v2;

import java.util.LinkedHashMap;
import java.util.Map;

import com.rs.model.v311.DataTypePropertyDescriptorCustom;
import com.rs.model.v311.DeserializationPropertiesCustom;
import com.rs.model.v311.PropertyEditorTypeCustom;

/**
 * How XML is turned back into HL7 v2 text.
 */
public class HL7v2DeserializationPropertiesCustom extends DeserializationPropertiesCustom
{
	private boolean useStrictParser = false;
	private boolean useStrictValidation = false;
	private String segmentDelimiter = "\\r";

	@Override
	public Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors()
	{
		Map<String, DataTypePropertyDescriptorCustom> properties = new LinkedHashMap<String, DataTypePropertyDescriptorCustom>();
		properties.put("useStrictParser", new DataTypePropertyDescriptorCustom(useStrictParser, "Use Strict Parser", "Encode with the strict HL7 v2 parser.", PropertyEditorTypeCustom.BOOLEAN));
		properties.put("useStrictValidation", new DataTypePropertyDescriptorCustom(useStrictValidation, "Validate in Strict Parser", "Validate messages when the strict parser is used.", PropertyEditorTypeCustom.BOOLEAN));
		properties.put("segmentDelimiter", new DataTypePropertyDescriptorCustom(segmentDelimiter, "Segment Delimiter", "The characters written at the end of each segment.", PropertyEditorTypeCustom.STRING));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties)
	{
		if (properties != null)
		{
			if (properties.get("useStrictParser") != null)
			{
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
