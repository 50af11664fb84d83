/*
 * Switches the product page to another volume variant chosen in the spinner. A different SKU
 * triggers an analytics event, a loading view and a rebind of the screen to that variant's
 * product. A variant stored locally is refreshed from remote data; otherwise the product is
 * fetched by SKU. Both subscriptions are tied to the activity's scope through AutoDispose, and
 * every success or failure path dismisses the loading view.
 */
package com.rennolix.activity

import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.Product
import com.rennolix.model.VolumeVariant
import com.rennolix.view.VolumeVariantSpinner
import com.uber.autodispose.AutoDispose

internal class ProductVolumeSelectedHandler internal constructor(
    private val product: Product,
    private val activity: ProductActivity
) : (VolumeVariantSpinner, VolumeVariant?) -> Unit {

    override operator fun invoke(spinner: VolumeVariantSpinner, volumeVariant: VolumeVariant?) {
        // A null variant, a variant without a SKU, or reselecting the current SKU does nothing.
        if (volumeVariant != null && volumeVariant.skuId != null && volumeVariant.skuId != product.skuId) {
            val properties = hashMapOf<String, Any?>(
                "product" to (volumeVariant.skuId ?: ""),
                "previous product" to (product.skuId ?: "")
            )

            AnalyticsTracker.instance.trackEvent(
                activity,
                "Volume Picker Volume Selected",
                properties
            );

            activity.showFullScreenLoadingView(true)

            // Use the locally stored variant product if there is one, otherwise fetch it by SKU
            val product = volumeVariant.getProduct(activity.realm)
            if (product != null) {
                product.getRemoteData(activity.realm)
                    .`as`(AutoDispose.autoDisposable(activity.scope))
                    .subscribe(
                        { p ->
                            // On Success
                            activity.bind(p)
                            activity.dismissFullScreenLoadingView(true)
                        },
                        { error ->
                            // On Failure
                            activity.bind(product)
                            activity.dismissFullScreenLoadingView(true)
                        }
                    )
            } else {
                // skuId is known to be non-null from the check at the top.
                Product.getRemoteProductWithSKU(volumeVariant.skuId!!)
                    .`as`(AutoDispose.autoDisposable(activity.scope))
                    .subscribe({ list ->
                        if (list != null && list.isNotEmpty()) {
                            activity.bind(list.first())
                        }
                        activity.dismissFullScreenLoadingView(true)
                    }, {
                        activity.dismissFullScreenLoadingView(true)
                    })
            }
        }
    }
}
