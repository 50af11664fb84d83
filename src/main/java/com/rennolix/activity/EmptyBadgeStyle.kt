/*
 * Styles a drawer badge with rennolix_white text on a poolside_teal fill, a 100 dp corner radius
 * and a 23 dp minimum width.
 */
package com.rennolix.activity

import co.zsmb.materialdrawerkt.draweritems.BadgeKt
import com.rennolix.R

object EmptyBadgeStyle: (BadgeKt) -> Unit {
    override fun invoke(badge: BadgeKt) {
        badge.apply {
            textColorRes = R.color.rennolix_white
            colorRes = R.color.poolside_teal
            cornersDp = 100
            minWidthDp = 23
        }
    }
}
