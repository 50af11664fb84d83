/*
 * Thrown when a required profile field is absent; missingProperty holds that field's display
 * label.
 */
package com.rennolix.util

class MissingRequiredUserPropertyException(val missingProperty: String) :
  Exception()
