/*
 * Promo request body: a credit-type promo sends its value under balance with no code, and any
 * other promo sends only its code.
 */
package com.rennolix.model.request

import com.rennolix.model.Promo

class CartPromo(var code: String?) {

    var checkout = true
    var credit: Map<String, Double>? = null

    constructor(promo: Promo?) : this(promo?.code) {
        if (promo?.valueType == "credit") {
            code = null
            credit = hashMapOf("balance" to (promo?.value ?: 0.0))
        }
    }

}
