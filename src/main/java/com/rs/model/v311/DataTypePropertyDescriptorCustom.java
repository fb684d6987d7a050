package com.rs.model.v311;

import java.util.Objects;

/**
 * Describes one data type property by its current value. Two descriptors are equal when their
 * values are equal.
 */
public class DataTypePropertyDescriptorCustom {
  private Object value;

  public DataTypePropertyDescriptorCustom(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DataTypePropertyDescriptorCustom)) {
      return false;
    }
    DataTypePropertyDescriptorCustom other = (DataTypePropertyDescriptorCustom) obj;
    return Objects.equals(value, other.value);
  }
}
