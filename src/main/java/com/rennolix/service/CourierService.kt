/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.rennolix.service

class CourierService
