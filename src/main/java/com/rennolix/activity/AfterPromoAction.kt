/*
 * Adds the gifted product to the cart with quantity 1 and saves the cart. It runs the supplied
 * callback once the save finishes, whether it succeeds or fails. The returned Disposable is bound
 * to the activity scope through AutoDispose.
 */
package com.rennolix.activity

import com.rennolix.model.Cart
import com.rennolix.model.GiftInvite
import com.uber.autodispose.AutoDispose

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class AfterPromoAction(private val giftInvite: GiftInvite, private val baseActivity: BaseActivity,
                       private val actuallyShowIt: () -> Unit) : () -> Disposable {
    /**
     * If giftInvite.product is null, the !! throws before the cart changes.
     */
    override fun invoke(): Disposable {

        //  Add the product
        Cart.instance.updateItem(item = giftInvite.product!!, qty = 1, realm = baseActivity.realm)
        //  Save the cart; show the dialog whether the save succeeds or fails.
        return Cart.instance
                .save()
                .`as`(AutoDispose.autoDisposable(baseActivity.scope))
                .subscribe(Consumer { actuallyShowIt.invoke() }, Consumer { actuallyShowIt.invoke() })
    }

}
