package com.solvelix.connect.connectors.tcp;

/**
 * The MLLP transmission mode. It adds nothing to the frame mode: addConnectorByName reads this
 * element into FrameModePropertiesCustom, so both must accept the same child elements.
 */
public class MLLPModePropertiesCustom extends FrameModePropertiesCustom {
}
