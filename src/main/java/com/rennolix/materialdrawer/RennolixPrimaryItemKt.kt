/*
 * Wraps RennolixPrimaryItem in the materialdrawerkt DSL so drawer builders can declare it with a
 * setup block, and adds two write-only setters that forward a background color or resource to the
 * wrapped item. Each builder extension makes a fresh wrapper, hands it with the name, description
 * and setup to createItem, and casts the result back to the concrete item.
 */
package com.rennolix.materialdrawer

import co.zsmb.materialdrawerkt.builders.Builder
import co.zsmb.materialdrawerkt.createItem
import co.zsmb.materialdrawerkt.draweritems.badgeable.AbstractBadgeableDrawerItemKt
import co.zsmb.materialdrawerkt.nonReadable

class RennolixPrimaryItemKt : AbstractBadgeableDrawerItemKt<RennolixPrimaryItem>(RennolixPrimaryItem()) {
    // Write-only DSL properties: reading them throws
    var backgroundColor: Int
        @Deprecated(level = DeprecationLevel.ERROR, message = "Non-readable property.")
        get() = nonReadable()
        set(value) {
            // Nothing is kept in the wrapper; the value goes straight to the wrapped item, so the
            // getter has nothing to return.
            item.withBackgroundColor(value)
        }

    var backgroundRes: Int
        @Deprecated(level = DeprecationLevel.ERROR, message = "Non-readable property.")
        get() = nonReadable()
        set(value) {
            item.withBackgroundRes(value)
        }
}

/**
 * The cast hands callers the concrete RennolixPrimaryItem so item-specific setters can be chained on
 * the result.
 */
fun Builder.rennolixPrimaryItem(name: String = "", description: String? = null, setup: RennolixPrimaryItemKt.() -> Unit = {}) =
        createItem(RennolixPrimaryItemKt(), name, description, setup) as RennolixPrimaryItem

/**
 * Int overload mirroring the String one: nameRes and the optional descriptionRes go to createItem,
 * and the result is cast the same way.
 */
fun Builder.rennolixPrimaryItem(nameRes: Int, descriptionRes: Int? = null, setup: RennolixPrimaryItemKt.() -> Unit = {}) =
        createItem(RennolixPrimaryItemKt(), nameRes, descriptionRes, setup) as RennolixPrimaryItem
