/*
 * Leaves the divider item at its default settings, since it sets nothing.
 */
package com.rennolix.activity

import co.zsmb.materialdrawerkt.draweritems.DividerDrawerItemKt

object DividerItemBlock : (DividerDrawerItemKt) -> Unit {
    override fun invoke(item: DividerDrawerItemKt) {
    }

}
