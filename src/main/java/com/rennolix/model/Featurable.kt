/*
 * Contract for items that supply an image URL and a link URL, either of which may be null.
 */
package com.rennolix.model

interface Featurable {
    fun getFeaturableImageURL(): String?
    fun getFeaturableLinkURL(): String?
}
