/*
 * Represents one volume option of a product, stored in Realm under its server id and filled from
 * JSON by Gson. It refers to its product only through skuId, which getProduct resolves against a
 * Realm passed in by the caller. The companion object looks a variant up by id in the same way.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class VolumeVariant : RealmObject() {

    @PrimaryKey
    @SerializedName("_id")
    @Expose
    var id: String? = null

    @SerializedName("sku_id")
    @Expose
    var skuId: String? = null

    @SerializedName("free_shipping")
    @Expose
    var freeShipping: Boolean = false

    @SerializedName("soldout")
    @Expose
    var soldout: Boolean = false

    @SerializedName("price")
    @Expose
    var price: Double? = null

    @SerializedName("ordinal")
    @Expose
    var ordinal: Int = 1000

    @SerializedName("volume_label")
    @Expose
    var volume: String? = null

    @SerializedName("image")
    @Expose
    var image: String? = null

    @SerializedName("image_large")
    @Expose
    var imageLarge: String? = null

    @SerializedName("subtitle")
    @Expose
    var subtitle: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    fun getProduct(realm: Realm): Product?
        = if (skuId != null) Product.getProductBySKU(skuId!!, realm) else null

    companion object {
        fun getVolumeVariantByID(id: String, realm: Realm): VolumeVariant? {
            // id is the primary key, so at most one row can match, and that row is returned.
            val results = realm.where(VolumeVariant::class.java).equalTo("id", id).findAll()
            return if (results.isNotEmpty()) results[0] as VolumeVariant
            else null
        }
    }
}
