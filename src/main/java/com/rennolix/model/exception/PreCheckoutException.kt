/*
 * Open Exception base with no fields; every other exception class here extends it.
 */
package com.rennolix.model.exception

open class PreCheckoutException : Exception()
