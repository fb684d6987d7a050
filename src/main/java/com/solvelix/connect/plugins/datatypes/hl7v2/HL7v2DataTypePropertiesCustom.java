/*
 * Fills the inherited property slots with HL7 v2 versions of serialization, deserialization,
 * batch, response generation and response validation properties, so all five slots hold HL7 v2
 * types after construction.
 */
package com.solvelix.connect.plugins.datatypes.hl7v2;

import com.rs.model.v311.DataTypePropertiesCustom;

public class HL7v2DataTypePropertiesCustom extends DataTypePropertiesCustom
{
	private static final long serialVersionUID = 1201277741303208850L;

	public HL7v2DataTypePropertiesCustom()
	{
		serializationProperties = new HL7v2SerializationPropertiesCustom();
        deserializationProperties = new HL7v2DeserializationPropertiesCustom();
        batchProperties = new HL7v2BatchPropertiesCustom();
        responseGenerationProperties = new HL7v2ResponseGenerationPropertiesCustom();
        responseValidationProperties = new HL7v2ResponseValidationPropertiesCustom();
	}
}
