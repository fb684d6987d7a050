package com.solvelix.connect.plugins.datatypes.hl7v2;

import java.util.LinkedHashMap;
import java.util.Map;

import com.rs.model.v311.DataTypePropertyDescriptorCustom;
import com.rs.model.v311.PropertyEditorTypeCustom;
import com.rs.model.v311.ResponseValidationPropertiesCustom;

/**
 * How an HL7 v2 response is checked: which MSA-1 codes mean success, error or rejection, and
 * whether MSA-2 must echo the sent message control id.
 */
public class HL7v2ResponseValidationPropertiesCustom extends ResponseValidationPropertiesCustom
{
	private String successfulACKCode = "AA,CA";
	private String errorACKCode = "AE,CE";
	private String rejectedACKCode = "AR,CR";
	private boolean validateMessageControlId = true;
	private String originalMessageControlId = "Destination_Encoded";
	private String originalIdMapVariable = "";

	@Override
	public Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors()
	{
		Map<String, DataTypePropertyDescriptorCustom> properties = new LinkedHashMap<String, DataTypePropertyDescriptorCustom>();
		properties.put("successfulACKCode", new DataTypePropertyDescriptorCustom(successfulACKCode, "Successful ACK Code", "MSA-1 codes that mean success, comma separated.", PropertyEditorTypeCustom.STRING));
		properties.put("errorACKCode", new DataTypePropertyDescriptorCustom(errorACKCode, "Error ACK Code", "MSA-1 codes that mean an error, comma separated.", PropertyEditorTypeCustom.STRING));
		properties.put("rejectedACKCode", new DataTypePropertyDescriptorCustom(rejectedACKCode, "Rejected ACK Code", "MSA-1 codes that mean a rejection, comma separated.", PropertyEditorTypeCustom.STRING));
		properties.put("validateMessageControlId", new DataTypePropertyDescriptorCustom(validateMessageControlId, "Validate Message Control Id", "Check that MSA-2 matches the control id of the sent message.", PropertyEditorTypeCustom.BOOLEAN));
		properties.put("originalMessageControlId", new DataTypePropertyDescriptorCustom(originalMessageControlId, "Original Message Control Id", "Where the sent control id is taken from.", PropertyEditorTypeCustom.OPTION));
		properties.put("originalIdMapVariable", new DataTypePropertyDescriptorCustom(originalIdMapVariable, "Original Id Map Variable", "Map variable holding the sent control id, when taken from a map.", PropertyEditorTypeCustom.STRING));
		return properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties)
	{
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
