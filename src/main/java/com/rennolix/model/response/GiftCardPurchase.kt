/*
 * Reply to a gift card purchase. Only its "error" block is parsed, and it is null when absent.
 */
package com.rennolix.model.response

import com.google.gson.annotations.SerializedName

class GiftCardPurchase {
    @SerializedName("error")
    val errorCopy: ErrorCopy? = null
}
