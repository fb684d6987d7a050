/*
 * Contract for alert triggers: an implementer only has to expose a name.
 */
package com.rs.model;

public interface AlertTrigger {

	public String getName();

}
