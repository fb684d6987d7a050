package com.solvelix.connect.plugins.datatypes.hl7v2;

import java.util.LinkedHashMap;
import java.util.Map;

import com.rs.model.v311.DataTypePropertyDescriptorCustom;
import com.rs.model.v311.PropertyEditorTypeCustom;
import com.rs.model.v311.ResponseGenerationPropertiesCustom;

/**
 * How HL7 v2 acknowledgements are generated: the ACK codes for each outcome, whether MSH-15 is
 * honoured, and the MSH-7 date format.
 */
public class HL7v2ResponseGenerationPropertiesCustom extends ResponseGenerationPropertiesCustom
{
	private String segmentDelimiter = "\\r";
	private String successfulACKCode = "AA";
	private String errorACKCode = "AE";
	private String rejectedACKCode = "AR";
	private boolean msh15ACKAccept = false;
	private String dateFormat = "yyyyMMddHHmmss.SSS";

	@Override
	public Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors()
	{
		Map<String, DataTypePropertyDescriptorCustom> properties = new LinkedHashMap<String, DataTypePropertyDescriptorCustom>();
		properties.put("segmentDelimiter", new DataTypePropertyDescriptorCustom(segmentDelimiter, "Segment Delimiter", "The characters that end each segment of the ACK.", PropertyEditorTypeCustom.STRING));
		properties.put("successfulACKCode", new DataTypePropertyDescriptorCustom(successfulACKCode, "Successful ACK Code", "MSA-1 code when the message was processed.", PropertyEditorTypeCustom.STRING));
		properties.put("errorACKCode", new DataTypePropertyDescriptorCustom(errorACKCode, "Error ACK Code", "MSA-1 code when processing failed.", PropertyEditorTypeCustom.STRING));
		properties.put("rejectedACKCode", new DataTypePropertyDescriptorCustom(rejectedACKCode, "Rejected ACK Code", "MSA-1 code when the message was filtered.", PropertyEditorTypeCustom.STRING));
		properties.put("msh15ACKAccept", new DataTypePropertyDescriptorCustom(msh15ACKAccept, "MSH-15 ACK Accept", "Honour the accept acknowledgement type in MSH-15.", PropertyEditorTypeCustom.BOOLEAN));
		properties.put("dateFormat", new DataTypePropertyDescriptorCustom(dateFormat, "Date Format", "Format of the MSH-7 date of the ACK.", PropertyEditorTypeCustom.STRING));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties)
	{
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
				msh15ACKAccept = (Boolean) properties.get("msh15ACKAccept");
			}
			if (properties.get("dateFormat") != null)
			{
				dateFormat = (String) properties.get("dateFormat");
			}
		}
	}
}
