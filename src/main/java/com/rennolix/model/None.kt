/*
 * Declares an empty class with no fields, methods or state.
 */
package com.rennolix.model

class None
