/*
 * Thrown when a user's mobile number has not been marked as verified.
 */
package com.rennolix.util

class MobileNumberNotVerifiedException() : Exception()
