/*
 * Styles the gift badge with the same values as EmptyBadgeStyle: rennolix_white on poolside_teal,
 * 100 dp corners and a 23 dp minimum width.
 */
package com.rennolix.activity

import co.zsmb.materialdrawerkt.draweritems.BadgeKt
import com.rennolix.R

object GiftBadgeStyle: (BadgeKt) -> Unit {
    override fun invoke(badge: BadgeKt) {
        badge.apply {
            textColorRes = R.color.rennolix_white
            colorRes = R.color.poolside_teal
            cornersDp = 100
            minWidthDp = 23
        }
    }
}
