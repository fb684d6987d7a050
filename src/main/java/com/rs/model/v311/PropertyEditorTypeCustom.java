/*
 * Kinds of property editor: string, boolean, JavaScript or option.
 */
package com.rs.model.v311;

public enum PropertyEditorTypeCustom {
  STRING, BOOLEAN, JAVASCRIPT, OPTION
}
