/*
 * Empty marker interface implemented by the V302 and V311 connector property bases.
 */
package com.rs.interfaces;

public interface IConnectorProperties {
}
