/*
 * Base for groups of named property descriptors. Subclasses supply the descriptor map, from which
 * a plain name-to-value map is built and equality is decided.
 */
package com.rs.model.v311;

import com.rs.model.MigratorClassInfoCustom;

import java.util.HashMap;
import java.util.Map;

public abstract class DataTypePropertiesGroupCustom extends MigratorClassInfoCustom {
  public abstract Map<String, DataTypePropertyDescriptorCustom> getPropertyDescriptors();

  /**
   * Builds a new HashMap on every call from each descriptor's current value, so edits to the
   * result do not reach the descriptors and key order is not kept.
   */
  public final Map<String, Object> getProperties() {
    Map<String, Object> properties = new HashMap<String, Object>();

    for (Map.Entry<String, DataTypePropertyDescriptorCustom> entry : getPropertyDescriptors().entrySet()) {
      properties.put(entry.getKey(), entry.getValue().getValue());
    }

    return properties;
  }

  public abstract void setProperties(Map<String, Object> properties);

  /**
   * Equal when both groups have the same keys and each pair of descriptors is equal. For example,
   * this {a, b} against other {a, b, c} passes the loop but fails the size check. Null or any
   * other type gives false.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof DataTypePropertiesGroupCustom) {
      boolean result = true;
      Map<String, DataTypePropertyDescriptorCustom> propertyDescriptors = ((DataTypePropertiesGroupCustom) obj).getPropertyDescriptors();

      for (Map.Entry<String, DataTypePropertyDescriptorCustom> entry : getPropertyDescriptors().entrySet()) {
        if (!propertyDescriptors.containsKey(entry.getKey()) || !entry.getValue().equals(propertyDescriptors.get(entry.getKey()))) {
          result = false;
        }
      }

      return result && propertyDescriptors.size() == getPropertyDescriptors().size();
    } else {
      return false;
    }
  }
}
