/*
 * Holds the settings for checking an HL7 v2 response and converts between these fields and an
 * ordered descriptor map. The three code fields keep comma-separated lists as one string, and
 * nothing here splits them. setProperties overwrites only the fields whose key maps to a non-null
 * value, so repeated calls layer on top of each other and on the defaults.
 */
package com.solvelix.connect.plugins.datatypes.hl7v2;

import java.util.LinkedHashMap;
import java.util.Map;

import com.rs.model.v311.DataTypePropertyDescriptorCustom;
import com.rs.model.v311.ResponseValidationPropertiesCustom;

/**
 * How an HL7 v2 response is checked: which MSA-1 codes mean success, error or rejection, and
 * whether MSA-2 must echo the sent message control id.
 */
public class HL7v2ResponseValidationPropertiesCustom extends ResponseValidationPropertiesCustom
{
	/**
	 * Stored as given, commas included; for example "AA,CA" stays a single five-character string.
	 */
	private String successfulACKCode = "AA,CA";
	private String errorACKCode = "AE,CE";
	private String rejectedACKCode = "AR,CR";
	private boolean validateMessageControlId = true;
	private String originalMessageControlId = "Destination_Encoded";
	/**
	 * Empty text by default, unlike the other text fields.
	 */
	private String originalIdMapVariable = "";

	@Override
	public Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors()
	{
		// Insertion order is kept, so the six entries come out in field order.
		Map<String, DataTypePropertyDescriptorCustom> properties = new LinkedHashMap<String, DataTypePropertyDescriptorCustom>();
		properties.put("successfulACKCode", new DataTypePropertyDescriptorCustom(successfulACKCode));
		properties.put("errorACKCode", new DataTypePropertyDescriptorCustom(errorACKCode));
		properties.put("rejectedACKCode", new DataTypePropertyDescriptorCustom(rejectedACKCode));
		properties.put("validateMessageControlId", new DataTypePropertyDescriptorCustom(validateMessageControlId));
		properties.put("originalMessageControlId", new DataTypePropertyDescriptorCustom(originalMessageControlId));
		properties.put("originalIdMapVariable", new DataTypePropertyDescriptorCustom(originalIdMapVariable));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties)
	{
		// A null map leaves every field as it was.
		if (properties != null)
		{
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
			if (properties.get("validateMessageControlId") != null)
			{
				// Needs a Boolean; a String such as "true" would fail the cast with
				// ClassCastException.
				validateMessageControlId = (Boolean) properties.get("validateMessageControlId");
			}
			if (properties.get("originalMessageControlId") != null)
			{
				originalMessageControlId = (String) properties.get("originalMessageControlId");
			}
			if (properties.get("originalIdMapVariable") != null)
			{
				originalIdMapVariable = (String) properties.get("originalIdMapVariable");
			}
		}
	}
}
