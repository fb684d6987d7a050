package com.solvelix.connect.plugins.datatypes.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import com.rs.model.v311.BatchPropertiesCustom;
import com.rs.model.v311.DataTypePropertyDescriptorCustom;
import com.rs.model.v311.PropertyEditorTypeCustom;

/**
 * How an XML batch is split: by element name, by depth below the root, or by a script.
 */
public class XMLBatchPropertiesCustom extends BatchPropertiesCustom
{
	private String splitType = "Element_Name";
	private String elementName = "";
	private int level = 1;
	private String batchScript = "";

	@Override
	public Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors()
	{
		Map<String, DataTypePropertyDescriptorCustom> properties = new LinkedHashMap<String, DataTypePropertyDescriptorCustom>();
		properties.put("splitType", new DataTypePropertyDescriptorCustom(splitType, "Split Batch By", "How a batch is split into messages.", PropertyEditorTypeCustom.OPTION));
		properties.put("elementName", new DataTypePropertyDescriptorCustom(elementName, "Element Name", "Each element with this name is one message.", PropertyEditorTypeCustom.STRING));
		properties.put("level", new DataTypePropertyDescriptorCustom(level, "Level", "Each element at this depth below the root is one message.", PropertyEditorTypeCustom.STRING));
		properties.put("batchScript", new DataTypePropertyDescriptorCustom(batchScript, "JavaScript", "Script that returns the next message of the batch (JavaScript split only).", PropertyEditorTypeCustom.JAVASCRIPT));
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
				level = (Integer) properties.get("level");
			}
			if (properties.get("batchScript") != null)
			{
				batchScript = (String) properties.get("batchScript");
			}
		}
	}
}
