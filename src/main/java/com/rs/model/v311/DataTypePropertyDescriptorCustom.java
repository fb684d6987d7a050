package com.rs.model.v311;

import java.util.Objects;

/**
 * Describes one data type property: its current value, display name, description and editor.
 * Two descriptors are equal when all four match.
 */
public class DataTypePropertyDescriptorCustom {
  private Object value;
  private String name;
  private String description;
  private PropertyEditorTypeCustom editorType;

  public DataTypePropertyDescriptorCustom(Object value, String name, String description, PropertyEditorTypeCustom editorType) {
    this.value = value;
    this.name = name;
    this.description = description;
    this.editorType = editorType;
  }

  public Object getValue() {
    return value;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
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
    return Objects.equals(value, other.value) && Objects.equals(name, other.name) && Objects.equals(description, other.description) && editorType == other.editorType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, name, description, editorType);
  }
}
