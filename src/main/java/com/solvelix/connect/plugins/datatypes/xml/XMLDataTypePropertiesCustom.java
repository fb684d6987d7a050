/*
 * Replaces the inherited serialization and batch properties with XML versions; the deserialization
 * and response slots keep whatever the parent constructor assigns.
 */
package com.solvelix.connect.plugins.datatypes.xml;

import com.rs.model.v311.DataTypePropertiesCustom;

public class XMLDataTypePropertiesCustom extends DataTypePropertiesCustom
{
	private static final long serialVersionUID = -5852871913395695751L;
	
	public XMLDataTypePropertiesCustom()
	{
		serializationProperties = new XMLSerializationPropertiesCustom();
		batchProperties = new XMLBatchPropertiesCustom();
	}
}
