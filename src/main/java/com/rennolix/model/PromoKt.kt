/*
 * Picks the promo to select by default from a list, using one pass over all promos.
 */
@file:JvmName("PromoKt")

package com.rennolix.model

import java.util.Date

/**
 * The order of preference is: the last sku promo, then the last credit promo, then the dated promo
 * expiring soonest, then the promo with the highest value. An empty list gives null.
 */
fun List<Promo>.getCodeToAutoSelect(): Promo? {
    var promoWithSku: Promo? = null
    var promoWithCredit: Promo? = null
    var maxValuePromo: Promo? = null
    var expiringPromos = arrayListOf<Promo>()
    val now = Date()
    this.forEach {
        // Only promos whose expiration is still in the future are collected. Promos with no date
        // are skipped.
        it.expirationDate?.let { expiration ->
            if (expiration.after(now)) {
                expiringPromos.add(it)
            }
        }
        if (maxValuePromo != null) {
            // A null value counts as 0.0. On equal values the earlier promo is kept.
            val itValue = it.value ?: 0.0
            val maxValue = maxValuePromo?.value ?: 0.0
            if (itValue > maxValue) {
                maxValuePromo = it
            }
        } else {
            maxValuePromo = it
        }
        if (it.valueType == "sku") {
            promoWithSku = it
        } else if (it.valueType == "credit") {
            promoWithCredit = it
        }
    }
    //prefer a sku promo
    if (promoWithSku != null) {
        return promoWithSku
    }

    //if theres credit then use that
    promoWithCredit?.let {
        return promoWithCredit
    }



    //return the unexpired promo expiring first
    if (expiringPromos.size > 0) {
        // The non-null assertion holds because only promos with a date were added.
        return expiringPromos.sortedBy { it.expirationDate!! }.first()
    }
    //otherwise return the highest value promo
    maxValuePromo?.let {
        return maxValuePromo
    }
    return null
}
