/*
 * Shows one product's name, subtitle and price, and lets the user add it to the cart and change
 * its quantity through an embedded ProductQuantityToolbar. bind wires click listeners that look
 * the product up again by ID in a short-lived Realm instance, update the Cart, and then refresh
 * the toolbar and the add and badge buttons. Showing the toolbar goes with a four-second Timer
 * whose task posts to timerHandler, which hides the toolbar again. Each tap on add, on the badge
 * or on the toolbar buttons restarts that timer. Cart operations are subscribed through
 * AutoDispose with a view-bound scope.
 */
package com.rennolix.view

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.rennolix.R
import com.rennolix.model.Cart
import com.rennolix.model.Product
import com.rennolix.util.setPriceSpannableForProduct
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.ViewScopeProvider
import io.realm.Realm
import java.util.Timer
import java.util.TimerTask
import kotlin.math.hypot

class ProductInfoView : LinearLayout {

    val textViewName: TextView
    val textViewSubtitle: TextView
    val textViewPrice: TextView
    val buttonAddToBag: ImageButton
    val toolbarQuantity: ProductQuantityToolbar

    /**
     * Created in the constructor, so it is bound to the constructing thread's looper; the Timer
     * thread posts to it so that hideQuantityToolbar runs on that looper and not on the Timer
     * thread.
     */
    val timerHandler: Handler
    /**
     * Holds the most recent hide timer; it is null until the first startTimerForToolbarHide call.
     */
    var timer: Timer? = null

    /**
     * A view scope ends when this view is detached, which disposes cart subscriptions made with
     * AutoDispose.autoDisposable(scope).
     */
    var scope: ScopeProvider = ViewScopeProvider.from(this)

    constructor(initContext: Context, attrs: AttributeSet?) : super(initContext, attrs) {
        inflate(initContext, R.layout.product_info, this)

        this.textViewName = findViewById(R.id.textViewProductName)
        this.textViewSubtitle = findViewById(R.id.textViewProductSubtitle)
        this.textViewPrice = findViewById(R.id.textViewProductPrice)
        this.buttonAddToBag = findViewById(R.id.buttonProductAddToBag)
        this.toolbarQuantity = findViewById(R.id.toolbarQuantity)

        // Any message hides the toolbar with the collapse animation; returning true marks the
        // message as handled.
        this.timerHandler = Handler {
            hideQuantityToolbar(true)
            true
        }
    }

    /** Binds a product to the UI elements in the view */
    fun bind(product: Product, animated: Boolean = false) {
        // Only the ID is captured by the listeners below, and each of them looks the product up
        // again; bind throws if the product has no ID.
        val productID = product.id!!

        // Stop any pending toolbar hide
        cancelTimerForToolbarHide()

        // Set initial product properties ...
        this.textViewName.text = product.title
        this.textViewSubtitle.text = product.subtitle
        this.textViewPrice.setPriceSpannableForProduct(product, includeVolume = true)

        // Configure the "add to bag" button (adds the product to the cart and shows the quantity toolbar)
        this.buttonAddToBag.setOnClickListener({
            // Opens a fresh default Realm that is closed at the end of this block; if the product
            // is no longer found, the toolbar quantity is reset to 0 and the toolbar is hidden
            // without animation.
            val realm = Realm.getDefaultInstance()
            val p = Product.getProductById(productID, realm)
            if (p != null)
            {
                Cart.getInstance().add(scope, p, realm)
                    .`as`(AutoDispose.autoDisposable(scope))
                    .subscribe({}, {})
                // Reads the cart's quantity right after subscribing to the add, so the toolbar
                // shows whatever the cart reports at that moment.
                this.toolbarQuantity.quantity = Cart.getInstance().getQuantityForProduct(p)
                showQuantityToolbar(true)
            } else {
                this.toolbarQuantity.quantity = 0
                hideQuantityToolbar(false)
            }
            realm.close()

            // Started even when the product was not found; the hide it schedules returns early if
            // the toolbar is already hidden.
            startTimerForToolbarHide()

            // With a count above 0 this shows the badge instead of the add button, e.g. a count of
            // 1 puts "1" on the badge.
            updateButtonForCount(this.toolbarQuantity.quantity)
        })

        // Configure the badge button
        findViewById<Button>(R.id.buttonBadge).setOnClickListener({
            val realm = Realm.getDefaultInstance()
            val p = Product.getProductById(productID, realm)
            if (p != null) {
                this.toolbarQuantity.quantity = Cart.getInstance().getQuantityForProduct(p)
                showQuantityToolbar(true)
            } else {
                this.toolbarQuantity.quantity = 0
                hideQuantityToolbar(false)
            }
            realm.close()

            startTimerForToolbarHide()
        })

        // No purchasing when dealing with a recipe!
        this.buttonAddToBag.visibility = if (product.isRecipe) View.GONE else View.VISIBLE
        // isEnabled has to be set before updateButtonForCount runs at the end of bind, because
        // with a count of 0 that method shows the add button only when it is enabled, which keeps
        // it hidden for recipes.
        this.buttonAddToBag.isEnabled = !product.isRecipe

        // Pre-select the quantity if the product is in the cart
        this.toolbarQuantity.quantity = Cart.getInstance().getQuantityForProduct(product)

        // Configure the quantity toolbar
        this.toolbarQuantity.onQuantityChangeListener = object : ProductQuantityToolbar.OnQuantityChangeListener {
            override fun onQuantityChanged(productQuantityToolbar: ProductQuantityToolbar) {
                startTimerForToolbarHide()

                // The toolbar's setter has already stored the new value before this callback runs.
                val quantity = productQuantityToolbar.quantity

                val realm = Realm.getDefaultInstance()
                val p = Product.getProductById(productID, realm)
                // ^^ nullable
                if (p == null) {
                    realm.close()
                    return
                }

                val cart = Cart.getInstance()
                // Example: tapping decrement at 1 gives 0, so the item is removed from the cart
                // and the toolbar collapses; at 3 it gives 2, which updates the cart entry and
                // then saves the cart.
                if (quantity > 0) {
                    cart.updateItem(p!!, quantity, realm)
                    cart.save()
                        .`as`(AutoDispose.autoDisposable(scope))
                        .subscribe({}, {})
                } else {
                    cart.remove(p!!, realm)
                        .`as`(AutoDispose.autoDisposable(scope))
                        .subscribe({}, {})
                }

                realm.close()

                updateButtonForCount(quantity)

                if (quantity <= 0) {
                    hideQuantityToolbar(true)
                }
            }
        }
        // Every bind starts with the toolbar hidden and no animation, whatever the previously
        // bound product showed.
        hideQuantityToolbar(false)

        // Is the product sold out?
        if (product.soldout) {
            findViewById<TextView>(R.id.textViewSoldOut).visibility = View.VISIBLE
            // The sold-out label takes the toolbar's place.
            this.toolbarQuantity.visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.textViewSoldOut).visibility = View.INVISIBLE
        }

        // Update the button type depending on whether the item is already in the cart
        updateButtonForCount(Cart.getInstance().getQuantityForProduct(product))
    }

    /**
     * Updates the button style depending on the passed count. Count > 0 = "badge" style,
     * Count = 0 = "add to bag" style.
     */
    fun updateButtonForCount(count: Int) {
        if (count > 0) {
            // Show badge
            findViewById<Button>(R.id.buttonBadge).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonBadge).text = count.toString()
            this.buttonAddToBag.visibility = View.GONE
        } else {
            // Hide badge
            findViewById<Button>(R.id.buttonBadge).visibility = View.GONE
            this.buttonAddToBag.visibility = if (this.buttonAddToBag.isEnabled) View.VISIBLE else View.GONE
        }
    }

    /** Starts a timer to hide the quantity toolbar (with animation, if reveal is present) */
    fun startTimerForToolbarHide() {
        // Cancelling first leaves at most one pending hide, so each call pushes the hide back to a
        // full 4000 ms from now.
        cancelTimerForToolbarHide()

        this.timer = Timer()
        this.timer!!.schedule(object:TimerTask() {
            override fun run() {
                // Runs on the Timer's background thread, so it only sends a message and the
                // handler makes the view change.
                this@ProductInfoView.timerHandler.obtainMessage().sendToTarget()
            }
        }, 4000)
    }

    /** Cancels any running quantity toolbar hide timer */
    fun cancelTimerForToolbarHide() {
        if (this.timer != null) {
            this.timer!!.cancel()
        }
    }

    /** Shows the quantity toolbar, optionally with a circular reveal expansion animation */
    fun showQuantityToolbar(animated: Boolean) {
        try {
            // If the toolbar is already visible, the method returns without restarting the reveal,
            // so repeated taps do not animate again.
            if (this.toolbarQuantity.visibility == View.VISIBLE) {
                return
            } else if (!animated) {
                this.toolbarQuantity.visibility = View.VISIBLE
                return
            }

            // Center of buttonContainer in this view's coordinates, e.g. x 300, width 100, y 20
            // and height 40 give cx 350 and cy 40.
            val cx = (findViewById<RelativeLayout>(R.id.buttonContainer).x + findViewById<RelativeLayout>(R.id.buttonContainer).width / 2).toInt()
            val cy = (findViewById<RelativeLayout>(R.id.buttonContainer).y + findViewById<RelativeLayout>(R.id.buttonContainer).height / 2).toInt()
            // Distance from the view's origin to that center; with cx 350 and cy 40 the reveal
            // grows to a radius of about 352.
            val finalRadius = hypot(cx.toDouble(), cy.toDouble()).toFloat()

            val anim = ViewAnimationUtils.createCircularReveal(this.toolbarQuantity, cx, cy, 0F, finalRadius)

            // Made visible before the animation starts, so the reveal runs on a shown view.
            this.toolbarQuantity.visibility = View.VISIBLE
            anim.start()
        } catch(e: Exception) {
            // If creating or starting the reveal throws, the toolbar still ends up visible, only
            // without animation.
            this.toolbarQuantity.visibility = View.VISIBLE
        }
    }

    /** Hides the quantity toolbar, optionally with a circular reveal collapse animation */
    fun hideQuantityToolbar(animated: Boolean) {
        try {
            // Anything other than VISIBLE, including GONE, counts as already hidden.
            if (this.toolbarQuantity.visibility != View.VISIBLE) {
                return
            } else if (!animated) {
                this.toolbarQuantity.visibility = View.INVISIBLE
                return
            }

            val cx = (findViewById<RelativeLayout>(R.id.buttonContainer).x + findViewById<RelativeLayout>(R.id.buttonContainer).width / 2).toInt()
            val cy = (findViewById<RelativeLayout>(R.id.buttonContainer).y + findViewById<RelativeLayout>(R.id.buttonContainer).height / 2).toInt()
            // Same center and radius as in showQuantityToolbar, run in reverse from the full
            // radius down to 0.
            val initialRadius = hypot(cx.toDouble(), cy.toDouble()).toFloat()

            val anim = ViewAnimationUtils.createCircularReveal(this.toolbarQuantity, cx, cy, initialRadius, 0F)

            anim.addListener(object:Animator.AnimatorListener {
                // The toolbar is made invisible only in this callback, so it stays drawn while the
                // collapse runs.
                override fun onAnimationEnd(p0: Animator?) {
                    this@ProductInfoView.toolbarQuantity.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(p0: Animator?) {}
                override fun onAnimationRepeat(p0: Animator?) {}
                override fun onAnimationStart(p0: Animator?) {}
            })

            anim.start()
        } catch(e: Exception) {
            // If the reveal cannot be created or started, the toolbar is hidden at once.
            this.toolbarQuantity.visibility = View.INVISIBLE
        }
    }
}
