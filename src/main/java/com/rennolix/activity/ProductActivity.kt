/*
 * Shows one product's detail screen, found by the id in the launching intent, with a
 * shared-element image transition, a collapsing title, a quantity toolbar that replaces the add
 * button, a volume picker and a row list built by ProductPropertyAdapter. onCreate binds the
 * stored product at once, then calls bind again once the remote refresh succeeds or fails.
 * Related-product lists reach the adapter through setters that edit its rows on the UI thread. The
 * add button puts the product into the cart and swaps to the quantity toolbar through
 * setToolbarMode. Ingredient option taps write the selection in a realm transaction and rebuild
 * the adapter rows.
 */
package com.rennolix.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.transition.ArcMotion
import android.transition.ChangeBounds
import android.transition.ChangeImageTransform
import android.transition.Transition
import android.transition.TransitionSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.OvershootInterpolator
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.ProductSearchManager
import com.rennolix.model.Cart
import com.rennolix.model.Ingredient
import com.rennolix.model.IngredientOption
import com.rennolix.model.Product
import com.rennolix.util.SoundEffectPlayer
import com.rennolix.util.setHTMLText
import com.rennolix.util.setProductDetails
import com.rennolix.util.toPriceString
import com.rennolix.view.ProductQuantityToolbar
import com.rennolix.view.RecommendedProductsGridView
import com.rennolix.view.VolumeVariantSpinner
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import de.hdodenhof.circleimageview.CircleImageView

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator

/**
 * Acts as the click target for ingredient option rows, so the adapter can send selections back
 * into realm writes made here.
 */
class ProductActivity : BaseActivity(),
	OnIngredientOptionClickListener {

	/**
	 * Starts as a generic label and is replaced by the product title in onCreate and on every
	 * bind, so analytics report the product shown.
	 */
	override var screenName: String = "Product"

	/**
	 * Stays null until onCreate looks it up; most methods below use product!!, so they may only
	 * run after onCreate found a product.
	 */
	var product: Product? = null
	/**
	 * A new adapter is made on every bind, so related-product results that arrive later go to
	 * whichever adapter is current at that moment.
	 */
	internal var adapter: ProductPropertyAdapter? = null
	/**
	 * Kept so the next bind can remove the previous offset listener from the app bar before adding
	 * its own. The listener added in onCreate is not stored here, so bind never removes that one.
	 */
	private var bindTitleListener: ProductBindTitleListener? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_product)

		setSupportActionBar(findViewById(R.id.toolbar))
		// The built-in title is hidden because the offset listeners attached to the app bar handle
		// the title text.
		supportActionBar!!.setDisplayShowTitleEnabled(false)

		val scopeProvider = AndroidLifecycleScopeProvider.from(this)
		// The scope field set here is what every autoDisposable(scope) subscription in this class
		// uses, so it must be assigned before any of them start.
		scope = scopeProvider

		showUpAffordanceIfAvailable()

		// The shared image animates both its scale matrix and its bounds while the screen opens.
		window.sharedElementEnterTransition = TransitionSet()
				.addTransition(ChangeImageTransform())
				.addTransition(ChangeBounds())

		val arcMotion = ArcMotion()
		// A minimum horizontal angle of 90 degrees makes the shared image travel along a curved
		// path.
		arcMotion.minimumHorizontalAngle = 90f

		//Adds the ArcMotion defined above to shared element transitions
		window.sharedElementEnterTransition.pathMotion = arcMotion
		// The overshoot makes the image slightly pass its final bounds before settling.
		window.sharedElementEnterTransition.interpolator = OvershootInterpolator()

		// A missing extra does not throw here: Kotlin turns a null String into the text "null",
		// and the lookup below then decides whether the screen closes.
		val productID = intent.getStringExtra(INTENT_KEY_PRODUCT_ID).toString()
		product = Product.getProductById(productID, realm)

		// Closing and returning at this point keeps every later product!! in onCreate from running
		// without a product.
		if (product == null) {
			finish()
			return
		}
		screenName = product?.title ?: screenName

		//The transition is delayed until the image is loaded onto the screen
		//If the image isn't loaded within 1 second, the transition will play anyway
		supportPostponeEnterTransition()
		// Handler() uses the main looper, so the fallback start runs on the UI thread after 1000
		// ms. The Picasso callbacks in bind can start the transition sooner, and whichever comes
		// first starts it.
		val handler = Handler()
		handler.postDelayed({ supportStartPostponedEnterTransition() }, 1000)
		// The add button is shrunk to zero while the image flies in and grows back when it lands.
		// After that the large image is loaded with noFade, so the swap from the smaller image is
		// not animated.
		window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener {
			override fun onTransitionStart(p0: Transition?) {
				findViewById<FloatingActionButton>(R.id.fab).scaleX = 0f
				findViewById<FloatingActionButton>(R.id.fab).scaleY = 0f
			}

			override fun onTransitionResume(p0: Transition?) {}
			override fun onTransitionPause(p0: Transition?) {}
			override fun onTransitionCancel(p0: Transition?) {}
			override fun onTransitionEnd(p0: Transition?) {
				findViewById<FloatingActionButton>(R.id.fab).animate().scaleX(1f).scaleY(1f)
				// Removing the listener keeps the button scaling and the large-image load from
				// running again on any later use of the same transition.
				p0?.removeListener(this)
				if (product != null) {
					try {
						// A failed or throwing load is ignored, so the image already shown stays
						// in place.
						Picasso.with(this@ProductActivity).load(product!!.imageLarge).noPlaceholder().noFade().into(findViewById<ImageView>(R.id.imageViewProduct))
					} catch (ex: Exception) {
					}
				}
			}
		})

		//Related products are loaded once the first layout pass is done
		findViewById<RelativeLayout>(R.id.rootView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
			// The related-product request waits for the first layout pass, which comes after bind
			// has created the adapter at the end of onCreate. A success fills the three grid
			// lists, and an error clears all three.
			override fun onGlobalLayout() {
				if (product != null) {
					// The three true flags are passed through unchanged. The results go only to
					// the adapter setters, which update the grid rows themselves.
					product!!.getRelatedProducts(true, true, true).`as`(autoDisposable(scope)).subscribe({ related ->
						adapter?.sameBrand = related.sameBrand
						adapter?.similarProducts = related.similar
						adapter?.addons = related.frequentlyBoughtTogether
					}, { error ->
						adapter?.sameBrand = null
						adapter?.similarProducts = null
						adapter?.addons = null
					})
				}
				// The listener removes itself, so the request runs on the first layout pass only
				// and not on every later layout.
				findViewById<RelativeLayout>(R.id.rootView).viewTreeObserver.removeOnGlobalLayoutListener(this)
			}
		})

		// Passing false keeps this first bind from requesting related products, because the layout
		// listener above already does that.
		bind(product!!, false)

		// Rebinds with the default related-product fetch and then refreshes row 0. It runs on both
		// success and failure, so the screen is rebuilt either way.
		val afterRefresh = {
			if (product != null) {
				bind(product!!)
				try {
					adapter?.notifyItemChanged(0)
				} catch(ex: Exception) {}
			}
		}
		// Whatever the remote refresh returns, afterRefresh rebinds from the product object, so
		// the screen shows any data the refresh stored in realm.
		product!!.getRemoteData(realm).`as`(autoDisposable(scope)).subscribe({
		  afterRefresh()
	  },
	  {
		  afterRefresh()
	  })

		// This title listener is added once and stays attached. bind adds and swaps its own
		// separate title listener.
		findViewById<AppBarLayout>(R.id.appBar)
				.addOnOffsetChangedListener(ProductOnCreateTitleListener(this, findViewById(R.id.collapsingToolbar),
						product?.title?.toUpperCase() ?: "RENNOLIX"))

		// FadeInDownAnimator animates the rows that the adapter inserts, such as property rows and
		// grids that arrive late.
		findViewById<RecyclerView>(R.id.recyclerViewProductProperties).layoutManager = LinearLayoutManager(this)
		findViewById<RecyclerView>(R.id.recyclerViewProductProperties).itemAnimator = FadeInDownAnimator()

		// init search manager
		val searchView = findViewById<RecyclerView>(R.id.searchResultsView)
		// The one manager gets both query text events and open/close events, and shows its results
		// in searchResultsView.
		val searchManager = ProductSearchManager(this, searchView)
		findViewById<MaterialSearchView>(R.id.searchView).setVoiceSearch(false)
		findViewById<MaterialSearchView>(R.id.searchView).setEllipsize(true)
		findViewById<MaterialSearchView>(R.id.searchView).setOnQueryTextListener(searchManager)
		findViewById<MaterialSearchView>(R.id.searchView).setOnSearchViewListener(searchManager)
	}

	/**
	 * Linking the menu item to the search view lets that item open the search overlay. The search
	 * view must exist in the layout before the menu is built.
	 */
	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_product, menu)
		if (menu != null) {
			val item = menu.findItem(R.id.searchMenuItemProduct)
			findViewById<MaterialSearchView>(R.id.searchView).setMenuItem(item)
		}
		return super.onCreateOptionsMenu(menu)
	}

	/**
	 * Back closes an open search first. Otherwise the screen calls finish() directly and does not
	 * call the superclass handler.
	 */
	override fun onBackPressed() {
		if (findViewById<MaterialSearchView>(R.id.searchView).isSearchOpen()) {
			// short-circuit back for search
			findViewById<MaterialSearchView>(R.id.searchView).closeSearch()
		} else {
			finish()
		}
	}

	/**
	 * Adds a product-viewed event on top of the base screen event, but only when a product is set.
	 */
	override fun trackScreenView() {
		super.trackScreenView()
		if (product != null) {
			AnalyticsTracker.getInstance().trackProductViewed(this, product!!, screenName)
		}
	}

	/**
	 * Switches between the add button (on false) and the quantity toolbar (on true). If the
	 * requested state is already showing, it returns early, though a request to hide also makes
	 * the button visible. When animated, the toolbar is revealed in a circle that starts at the
	 * button's position.
	 */
	internal fun setToolbarMode(on: Boolean, animated: Boolean) {
		if (on && findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).visibility == View.VISIBLE)
			return

		// Hiding when the toolbar is already not visible still forces the add button visible, so a
		// rebind with quantity 0 always shows the button.
		if (!on && findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).visibility != View.VISIBLE) {
			findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
			return
		}

		// The instant path also resets the button scale to 1, undoing the zero scale set by the
		// enter transition listener.
		if (animated.not()) {
			findViewById<FloatingActionButton>(R.id.fab).visibility = if (on) View.INVISIBLE else View.VISIBLE
			findViewById<FloatingActionButton>(R.id.fab).scaleY = 1f
			findViewById<FloatingActionButton>(R.id.fab).scaleX = 1f
			findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).visibility = if (on) View.VISIBLE else View.INVISIBLE
		} else {
			// The toolbar count is refreshed from the cart before animating, which needs a
			// non-null product.
			findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).quantity = Cart.getInstance().getQuantityForProduct(product!!)

			// The reveal center sits fabCenterX in from the toolbar's right edge at its top. For
			// example, with a 1080 px toolbar and a 168 px button, the center is (996, 0).
			val fabCenterX = findViewById<FloatingActionButton>(R.id.fab).width / 2
			val fabCenterY = 0

			if (on) {
				// ViewPropertyAnimator starts by itself. The button drops 30 px and shrinks to
				// nothing over 200 ms.
				findViewById<FloatingActionButton>(R.id.fab)
						.animate()
						.yBy(30f)
						.scaleX(0f)
						.scaleY(0f)
						.setDuration(200)
				// The reveal grows from radius 0 to the toolbar width, for example 1080 px from x
				// 996. That is wide enough to reach the far left edge.
				val finalAnimationRadius = findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).width
				val revealAnimation = ViewAnimationUtils.createCircularReveal(findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity),
						finalAnimationRadius - fabCenterX, fabCenterY, 0f, finalAnimationRadius.toFloat())
				revealAnimation.duration = 200
				// The reveal starts 100 ms into the button's shrink, so the two animations
				// overlap.
				revealAnimation.startDelay = 200 / 2
				revealAnimation.addListener(object : AnimatorListenerAdapter() {
					override fun onAnimationEnd(animation: Animator) {
						super.onAnimationEnd(animation)
						findViewById<FloatingActionButton>(R.id.fab).visibility = View.INVISIBLE
					}

					// The toolbar has to be visible for the reveal to draw, so it is shown as the
					// animation starts and not before.
					override fun onAnimationStart(animation: Animator) {
						super.onAnimationStart(animation)
						findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).visibility = View.VISIBLE
					}
				})
				revealAnimation.start()
			} else {
				// The collapse starts from hypot(width / 2, height), for example hypot(540, 144),
				// about 559 px, and shrinks to 0.
				val finalAnimationRadius = Math.hypot(
						(findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).width / 2).toDouble(),
						findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).height.toDouble()
				).toFloat()
				val revealAnimation = ViewAnimationUtils.createCircularReveal(findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity),
						findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).width - fabCenterX, fabCenterY, finalAnimationRadius, 0f)
				val duration = 200L
				revealAnimation.duration = duration
				// The button is made visible at once. It then moves up 30 px to undo the earlier
				// drop and grows back, starting 100 ms into the 200 ms collapse.
				findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
				revealAnimation.addListener(object : AnimatorListenerAdapter() {
					override fun onAnimationEnd(animation: Animator) {
						super.onAnimationEnd(animation)
						// Without hiding the toolbar at the end, it would show again in full once
						// the clip animation finishes.
						findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).visibility = View.INVISIBLE
					}
				})
				revealAnimation.start()
				findViewById<FloatingActionButton>(R.id.fab)
						.animate()
						.yBy(-30f)
						.scaleX(1f)
						.scaleY(1f)
						.setDuration(duration).startDelay = duration / 2
			}
		}
	}

	/**
	 * Rebuilds every product-dependent part of the screen. It is safe to call again for the same
	 * or a different product because it clears old listeners and makes a new adapter.
	 * getRelatedProducts false skips the request and only clears addons on the adapter that exists
	 * at that moment.
	 */
	internal fun bind(p: Product, getRelatedProducts: Boolean = true) {

		// In onCreate the field already holds p, so the first bind does not report a view. Only a
		// rebind to a product that differs by equals reports a new screen view.
		if (product != null && p != product) {
			// track new screen view
			trackScreenView()
		}

		// set product
		product = p

		// set screen name
		screenName = product?.title ?: screenName

		// product title for collapsing toolbar
		val titleListener = ProductBindTitleListener(this,
				findViewById(R.id.collapsingToolbar),
				product!!.title?.toUpperCase() ?: "RENNOLIX")
		// Removing the previous bind listener first means only one bind title listener is attached
		// at a time.
		bindTitleListener?.let { findViewById<AppBarLayout>(R.id.appBar).removeOnOffsetChangedListener(it) }
		bindTitleListener = titleListener
		findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(titleListener)

		// set product image
		try {
			// Both outcomes start the postponed enter transition, so a failed image cannot hold
			// the transition back past the fallback. On error the large image is tried with a
			// placeholder, and if that throws the placeholder is set directly.
			Picasso.with(this)
					.load(product!!.image)
					.noPlaceholder()
					.into(findViewById<ImageView>(R.id.imageViewProduct), object : Callback {

						override fun onSuccess() {
							supportStartPostponedEnterTransition()
						}

						override fun onError() {
							supportStartPostponedEnterTransition()
							try {
								Picasso.with(this@ProductActivity)
										.load(p.imageLarge)
										.placeholder(R.drawable.placeholder_detail)
										.into(findViewById<ImageView>(R.id.imageViewProduct))
							} catch (ex: Exception) {
								findViewById<ImageView>(R.id.imageViewProduct).setImageResource(R.drawable.placeholder_detail)
							}
						}
					})
		} catch(ex: Exception) {
			findViewById<ImageView>(R.id.imageViewProduct).setImageResource(R.drawable.placeholder_detail)
		}

		// show quantity toolbar
		val cart = Cart.getInstance()
		val quantity = cart.getQuantityForProduct(product!!)
		// A cart quantity of 0 shows the add button and any larger quantity shows the toolbar,
		// with no animation on bind.
		setToolbarMode(quantity > 0, false)

		// listen for quantity changes
		findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity)
				.onQuantityChangeListener = ProductQuantityListener(product!!.id!!, this)
		findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).quantity = quantity

		// get recommended product data
		if (getRelatedProducts) {
			// Brand results take priority over similar ones for analytics, matching the adapter,
			// which drops the similar grid when a brand grid exists. The results then go to the
			// three adapter setters.
			product!!.getRelatedProducts(true, true, true).`as`(autoDisposable(scope)).subscribe({ data ->

				// track products viewed for analytics
				if (data.sameBrand.isNotEmpty()) {
					AnalyticsTracker.getInstance().trackEvent(this, "More By Brand Viewed", hashMapOf(
							Pair("product", p.skuId ?: "")
					))
				} else if (data.similar.isNotEmpty()) {
					AnalyticsTracker.getInstance().trackEvent(this, "Similar Products Viewed", hashMapOf(
							Pair("product", p.skuId ?: "")
					))
				}

				// set addons, same brand, similar
				adapter?.sameBrand = data.sameBrand
				adapter?.similarProducts = data.similar
				adapter?.addons = data.frequentlyBoughtTogether
			}, { error ->
				adapter?.sameBrand = null
				adapter?.similarProducts = null
				adapter?.addons = null
			})
		} else {
			// no addons
			adapter?.addons = null
		}

		// init spinner
		findViewById<VolumeVariantSpinner>(R.id.spinnerVolumeVariant).onOpenedCallback = null
		findViewById<VolumeVariantSpinner>(R.id.spinnerVolumeVariant).onVolumeVariantSelectedCallback = null
		findViewById<VolumeVariantSpinner>(R.id.spinnerVolumeVariant).volumeVariants = product!!.volumeVariants
		// With fewer than two variants there is nothing to choose, so the card is hidden and no
		// callbacks are set.
		if (product!!.volumeVariants.count() < 2) {
			findViewById<CardView>(R.id.cardViewVolumeVariant).visibility = View.GONE
		} else {
			findViewById<VolumeVariantSpinner>(R.id.spinnerVolumeVariant).preselectVolumeVariant(product!!.volumeVariantProxy())
			findViewById<CardView>(R.id.cardViewVolumeVariant).visibility = View.VISIBLE
			findViewById<VolumeVariantSpinner>(R.id.spinnerVolumeVariant).onVolumeVariantSelectedCallback = ProductVolumeSelectedHandler(p, this)
			findViewById<VolumeVariantSpinner>(R.id.spinnerVolumeVariant).onOpenedCallback = { _ ->
				AnalyticsTracker.getInstance().trackEvent(this, "Volume Picker Viewed", hashMapOf(Pair("product", p.skuId ?: "")))
			}
		}

		// init property list adapter
		adapter = ProductPropertyAdapter(product!!, this, this, this).apply { brandName = p.company ?: p.parentCompany }
		findViewById<RecyclerView>(R.id.recyclerViewProductProperties).adapter = adapter
		// Setting quantity after construction rebuilds the header for deal products, because the
		// header's savings text depends on the count.
		adapter?.quantity = quantity

		// sold out
		if (product!!.soldout) {
			findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
			findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).visibility = View.GONE
			findViewById<TextView>(R.id.textViewSoldOut).visibility = View.VISIBLE
		} else {
			findViewById<TextView>(R.id.textViewSoldOut).visibility = View.GONE
		}

		// add button listener
		findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { _ ->

			SoundEffectPlayer.playProductAddedSound(this)

			if (p.isRecipe) {

				// add recipe ingredients
				for (ingredient in p.ingredients.map { it.selectedOptions }.flatten()) {
					if (ingredient.quantity > 0) {
						for (i in 1..ingredient.quantity) {
							Cart.getInstance().add(scope, ingredient.product!!, realm, p.skuId!!)
						}
					}
				}

				// save recipe selection
				showFullScreenLoadingView(true)
				// A loading view covers the screen until the save finishes, and both outcomes
				// close the screen.
				Cart.getInstance().checkoutSave().`as`(autoDisposable(scope)).subscribe({ responseIgnored ->

					// done
					finish()
				}, {
					// finish
					finish()
				})

			} else if (!p.soldout) {

				// otherwise just add product
				Cart.getInstance().add(scope, p, realm).`as`(autoDisposable(scope)).subscribe({ response ->
					// on add callback
				},{ error ->
					// on error
				})

				// set quantity
				findViewById<ProductQuantityToolbar>(R.id.toolbarQuantity).quantity = Cart.getInstance().getQuantityForProduct(p)

				// animate toolbar transition
				setToolbarMode(true, true)
			}
		}
	}

	/**
	 * Required ingredients allow only one choice, so their current selection is cleared, and its
	 * first entry is reported to analytics as deselected. Optional ingredients simply gain one
	 * more option. The rows are rebuilt while keeping the expanded state, and a full refresh is
	 * used because the header price depends on the selection.
	 */
	override fun onIngredientOptionSelected(option: IngredientOption, ingredient: Ingredient) {
		realm.executeTransaction({

			// Deselect other selected ingredient option
			var deselectedOption: IngredientOption? = null
			// Only isRequired == true counts as single choice here. A null value adds the option
			// on top of the existing ones.
			if (ingredient.isRequired == true) {
				val selected = ingredient.selectedOptions.firstOrNull()
				ingredient.selectedOptions.clear()
				deselectedOption = selected
			}

			ingredient.selectedOptions.add(option)
			AnalyticsTracker.getInstance().trackCollectionUpdated(this, product!!, deselectedOption, option)
		})
		adapter?.let {
			it.populateRows(it.propertiesExpanded)
			it.notifyDataSetChanged()
		}
	}

	/**
	 * Removes one option inside a transaction, reports it with no replacement, and rebuilds every
	 * row because prices shown in the header and other options may change.
	 */
	override fun onIngredientOptionDeselected(option: IngredientOption, ingredient: Ingredient) {
		realm.executeTransaction {
			ingredient.selectedOptions.remove(option)
		}
		AnalyticsTracker.getInstance().trackCollectionUpdated(this, product!!, option, null)
		adapter?.let {
			it.populateRows(it.propertiesExpanded)
			it.notifyDataSetChanged()
		}
	}

	/**
	 * Holds the rows list behind the screen's list. Row 0 is always the header, optional property
	 * rows follow it, and then come either recipe ingredient sections or up to three product
	 * grids. The list setters make their changes through runOnUiThread, which runs at once on the
	 * main thread and posts otherwise.
	 */
	class ProductPropertyAdapter(
			val product: Product,
			val context: Context,
			private val onIngredientOptionSelectedListener: OnIngredientOptionClickListener? = null,
			private val activity: AppCompatActivity
	) : RecyclerView.Adapter<ProductPropertyAdapter.ViewHolder>() {

		/**
		 * Kept across rebuilds so that populateRows and the header chevron agree on whether
		 * property rows are shown.
		 */
		var propertiesExpanded = false
		/**
		 * Only deal products depend on quantity. For example, with packageBuyX 3, a count of 2
		 * shows the buy offer and a count of 3 shows the savings, so row 0 is rebuilt and
		 * refreshed.
		 */
		var quantity = 0
			set(value) {
				field = value
				activity.runOnUiThread {
					if (product.hasBuyXSaveYDeal) {
						populateRows(propertiesExpanded)
						notifyItemChanged(0)
					}
				}
			}
		var sameBrand: List<Product>? = null
			set(value) {
				field = value
				activity.runOnUiThread { updateSameBrandProducts() }
			}
		var similarProducts: List<Product>? = null
			set(value) {
				field = value
				activity.runOnUiThread { updateSimilarProducts() }
			}
		var addons: List<Product>? = null
			set(value) {
				field = value
				activity.runOnUiThread { updateAddons() }
			}
		var brandName: String? = null

		/**
		 * Every change to this list must be followed by a matching notify call, or the list view
		 * and the adapter will disagree on positions.
		 */
		val rows = ArrayList<Row>()

		init {
			populateRows(propertiesExpanded)
		}

		/**
		 * The header is always added first, so show and hide can treat property rows as positions
		 * 1 to n. An ingredient with more than one option gets a prefix, for example "SELECT YOUR
		 * MIXER", and its name must not be null. For other products the brand grid replaces the
		 * similar grid, and addons always come last.
		 */
		fun populateRows(includeProperties: Boolean) {
			rows.clear()
			rows.add(Row(Row.HeaderData(product, quantity)))

			if (includeProperties) {
				rows.addAll(getProperties())
			}

			if (product.isRecipe) {
				for (ingredient in product.ingredients) {
					val required = if (ingredient.options.size > 1) "SELECT YOUR " else ""
					rows.add(Row(Row.SectionHeaderData(required + ingredient.name!!.toUpperCase())))
					for (option in ingredient.options) {
						rows.add(Row(Row.IngredientOptionData(ingredient, option)))
					}
				}
			} else {
				if (!sameBrand.isNullOrEmpty()) {
					val title = String.format(context.getString(R.string.same_brand_header_format), brandName ?: context.getString(R.string.brand_name_placeholder))
					rows.add(Row(Row.ProductsGridData(sameBrand!!, Row.ID_BRAND, title)))
				} else if (!similarProducts.isNullOrEmpty()) {
					rows.add(Row(Row.ProductsGridData(similarProducts!!, Row.ID_SIMILAR, context.getString(R.string.similar_products_header))))
				}
				if (!addons.isNullOrEmpty()) {
					rows.add(Row(Row.ProductsGridData(addons!!, Row.ID_ADDONS, context.getString(R.string.recommendation_header))))
				}
			}
		}

		/**
		 * Adds properties in a fixed order and skips empty values. Its size is what show and hide
		 * use for their range, so it must match what populateRows inserts.
		 */
		fun getProperties(): ArrayList<Row> {
			val propertiesList = ArrayList<Row>()

			val res = context.resources

			val description = product.description
			if (!description.isNullOrEmpty()) {
				val descriptionText = res.getString(R.string.product_property_description)
				val row = Row(Row.PropertyData(descriptionText, description))
				propertiesList.add(row)
			}

			val brand = product.companyOrParentCompany
			if (!brand.isNullOrEmpty()) {
				val brandText = res.getString(R.string.product_property_brand)
				propertiesList.add(Row(Row.PropertyData(brandText, brand)))
			}

			val size = product.volume
			if (!size.isNullOrEmpty()) {
				val sizeText = res.getString(R.string.product_property_size)
				propertiesList.add(Row(Row.PropertyData(sizeText, size)))
			}

			val style = product.style
			if (!style.isNullOrEmpty()) {
				val styleText = res.getString(R.string.product_property_style)
				propertiesList.add(Row(Row.PropertyData(styleText, style)))
			}

			val varietal = product.varietal
			if (!varietal.isNullOrEmpty()) {
				val varietalText = res.getString(R.string.product_property_varietal)
				propertiesList.add(Row(Row.PropertyData(varietalText, varietal)))
			}

			return propertiesList
		}

		/**
		 * The count is taken before the rebuild. For example, with 3 properties, items 1 to 3 are
		 * removed. Calling it while already collapsed does nothing.
		 */
		fun hideProperties(animated: Boolean) {
			if (!propertiesExpanded) return
			val npro = getProperties().size
			propertiesExpanded = false
			populateRows(false)
			if (animated) {
				notifyItemRangeRemoved(1, npro)
			} else {
				notifyDataSetChanged()
			}
		}

		/**
		 * Inserts the property rows right after the header at position 1, or refreshes everything
		 * when not animated. Calling it while already expanded does nothing.
		 */
		fun showProperties(animated: Boolean) {
			if (propertiesExpanded) return
			val npro = getProperties().size
			propertiesExpanded = true
			populateRows(true)
			if (animated) {
				notifyItemRangeInserted(1, npro)
			} else {
				notifyDataSetChanged()
			}
		}

		/**
		 * Edits only the addons grid, so other rows keep their state. Inside this body the local
		 * updateAddons shadows the method, so the when block calls the local helper and there is
		 * no recursion.
		 */
		fun updateAddons() {

			fun addAddons() {
				val title = context.getString(R.string.recommendation_header)
				rows.add(Row(Row.ProductsGridData(addons!!, Row.ID_ADDONS, title)))
				notifyItemInserted(rows.size - 1)
			}

			fun removeAddons() {
				// Returning right after removeAt ends the loop over the list it just changed. Only
				// the first addons grid is removed.
				for ((rowIdx, row) in rows.withIndex()) {
					if (row.getType() == Row.TYPE_PRODUCTS_GRID) {
						if ((row.getData() as Row.ProductsGridData).id == Row.ID_ADDONS) {
							rows.removeAt(rowIdx)
							notifyItemRemoved(rowIdx)
							return
						}
					}
				}
			}

			// Replaces the existing grid in place so it keeps its position. If none exists, a new
			// one is appended at the end.
			fun updateAddons() {
				for ((rowIdx, row) in rows.withIndex()) {
					if (row.getType() == Row.TYPE_PRODUCTS_GRID) {
						if ((row.getData() as Row.ProductsGridData).id == Row.ID_ADDONS) {
							val title = context.getString(R.string.recommendation_header)
							val newRow = Row(Row.ProductsGridData(addons!!, Row.ID_ADDONS, title))
							rows.removeAt(rowIdx)
							rows.add(rowIdx, newRow)
							notifyItemChanged(rowIdx)
							return
						}
					}
				}

				// add row
				addAddons()
			}

			when {
				// if addons null or empty
				addons.isNullOrEmpty() -> removeAddons()
				// otherwise update or add the addon section
				else -> updateAddons()
			}

		}

		/**
		 * Removes the similar grid whenever same-brand products exist, matching populateRows. A
		 * new similar grid is appended at the end, so its position depends on which lists arrived
		 * earlier.
		 */
		fun updateSimilarProducts() {

			val title = context.getString(R.string.similar_products_header)

			fun addSimilar() {
				rows.add(Row(Row.ProductsGridData(similarProducts!!, Row.ID_SIMILAR, title)))
				notifyItemInserted(rows.size - 1)
			}

			fun removeSimilar() {
				for ((rowIdx, row) in rows.withIndex()) {
					if (row.getType() == Row.TYPE_PRODUCTS_GRID) {
						if ((row.getData() as Row.ProductsGridData).id == Row.ID_SIMILAR) {
							rows.removeAt(rowIdx)
							notifyItemRemoved(rowIdx)
							return
						}
					}
				}
			}

			// Replaces the existing similar grid at the same index, or appends one if there is
			// none.
			fun updateSearchResults() {
				for ((rowIdx, row) in rows.withIndex()) {
					if (row.getType() == Row.TYPE_PRODUCTS_GRID) {
						if ((row.getData() as Row.ProductsGridData).id == Row.ID_SIMILAR) {
							val newRow = Row(Row.ProductsGridData(similarProducts!!, Row.ID_SIMILAR, title))
							rows.removeAt(rowIdx)
							rows.add(rowIdx, newRow)
							notifyItemChanged(rowIdx)
							return
						}
					}
				}

				// add row
				addSimilar()
			}

			when {
				// if similar products null or empty, or same brand products present
				similarProducts.isNullOrEmpty() || (sameBrand != null && sameBrand!!.isNotEmpty()) -> removeSimilar()
				// if similar products exists
				else -> updateSearchResults()
			}

		}

		/**
		 * Because the setters run in the order brand, similar, addons, a non-empty brand list adds
		 * its grid first, the similar grid is then removed or skipped, and addons are appended
		 * after it.
		 */
		fun updateSameBrandProducts() {

			val brandName = brandName ?: context.getString(R.string.brand_name_placeholder)
			val title = String.format(context.getString(R.string.same_brand_header_format), brandName)

			fun addBrand() {
				rows.add(Row(Row.ProductsGridData(sameBrand!!, Row.ID_BRAND, title)))
				notifyItemInserted(rows.size - 1)
			}

			fun removeBrand() {
				for ((rowIdx, row) in rows.withIndex()) {
					if (row.getType() == Row.TYPE_PRODUCTS_GRID) {
						if ((row.getData() as Row.ProductsGridData).id == Row.ID_BRAND) {
							rows.removeAt(rowIdx)
							notifyItemRemoved(rowIdx)
							return
						}
					}
				}
			}

			fun updateSearchResults() {
				for ((rowIdx, row) in rows.withIndex()) {
					if (row.getType() == Row.TYPE_PRODUCTS_GRID) {
						if ((row.getData() as Row.ProductsGridData).id == Row.ID_BRAND) {
							val newRow = Row(Row.ProductsGridData(sameBrand!!, Row.ID_BRAND, title))
							rows.removeAt(rowIdx)
							rows.add(rowIdx, newRow)
							notifyItemChanged(rowIdx)
							return
						}
					}
				}

				// add row
				addBrand()
			}

			when {
				// if same brand products null or empty
				sameBrand.isNullOrEmpty() -> removeBrand()
				// if same brand products exists
				else -> updateSearchResults()
			}
		}

		/**
		 * The view type comes from the row's data class, so rows and view holders stay paired by
		 * position.
		 */
		override fun getItemViewType(position: Int): Int = rows[position].getType()

		/**
		 * The option listener is assigned before bind because bind's click handler reads it. Grid
		 * views get the activity only when the context is an Activity.
		 */
		override fun onBindViewHolder(holder: ProductPropertyAdapter.ViewHolder, position: Int) {
			val row = rows[position]
			val data = row.getData()
			if (data is Row.IngredientOptionData && holder is IngredientOptionViewHolder) {
				holder.onIngredientOptionClickListener = onIngredientOptionSelectedListener
			}
			holder.bind(data)
			if (context is Activity) {
				if (holder is ProductsGridViewHolder) {
					holder.recommendedProductsView.fromActivity = context
				}
			}
		}

		override fun getItemCount() = rows.size

		/**
		 * A view type with no matching case throws, including the MAX_VALUE that Row.getType
		 * returns for unknown data.
		 */
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
			val layoutInflater: LayoutInflater
			when (viewType) {
				Row.TYPE_HEADER -> {
					layoutInflater = LayoutInflater.from(parent.context)
					val view = layoutInflater.inflate(R.layout.item_product_detail_header, parent, false)
					return HeaderViewHolder(view)
				}
				Row.TYPE_PROPERTIES -> {
					layoutInflater = LayoutInflater.from(parent.context)
					val view = layoutInflater.inflate(R.layout.item_product_property, parent, false)
					return PropertyViewHolder(view)
				}
				Row.TYPE_PRODUCTS_GRID -> {
					layoutInflater = LayoutInflater.from(parent.context)
					val view = layoutInflater.inflate(R.layout.item_recommended_products_row, parent, false)
					return ProductsGridViewHolder(view)
				}
				Row.TYPE_SECTION_HEADER -> {
					layoutInflater = LayoutInflater.from(parent.context)
					val view = layoutInflater.inflate(R.layout.item_separator, parent, false)
					return SectionHeaderViewHolder(view)
				}
				Row.TYPE_INGREDIENT_OPTION -> {
					layoutInflater = LayoutInflater.from(parent.context)
					val view = layoutInflater.inflate(R.layout.item_ingredient_option, parent, false)
					return IngredientOptionViewHolder(view)
				}
				else -> throw Exception("Bad viewType")
			}
		}

		/**
		 * The base bind does nothing, so each subclass checks the data type itself and ignores
		 * data of other types.
		 */
		open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
			open fun bind(data: Row.Data) {
			}
		}

		/**
		 * An inner class, so it can read propertiesExpanded and call show or hide on its adapter.
		 */
		inner class HeaderViewHolder(view: View) : ViewHolder(view) {
			val textViewName = view.findViewById<TextView>(R.id.textViewProductName)
			val textViewSubtitle = view.findViewById<TextView>(R.id.textViewProductSubtitle)
			val textViewTheRestOfIt = view.findViewById<TextView>(R.id.textViewProductInfo)
			val buttonExpand = view.findViewById<ImageButton>(R.id.buttonExpandProperties)
			val textViewMoreStuff = view.findViewById<TextView>(R.id.textViewMoreStuff)
			val imageViewMoreStuff = view.findViewById<ImageView>(R.id.imageViewMoreStuff)

			override fun bind(data: Row.Data) {
				super.bind(data)
				if (data is Row.HeaderData) {
					//Bind the data
					textViewName.text = data.name
					textViewSubtitle.text = data.subtitle
					textViewTheRestOfIt.setProductDetails(data.volume, data.price, data.fullPrice)
					if (data.moreStuffText != null) {
						textViewMoreStuff.visibility = View.VISIBLE
						textViewMoreStuff.setHTMLText(data.moreStuffText)
					} else {
						textViewMoreStuff.visibility = View.GONE
					}
					if (data.drawableResourceID != null) {
						imageViewMoreStuff.visibility = View.VISIBLE
						imageViewMoreStuff.setImageResource(data.drawableResourceID)
					} else {
						imageViewMoreStuff.visibility = View.GONE
					}
				}

				//Set up the chevron
				if (propertiesExpanded) {
					buttonExpand.rotation = 180f
				}

				//Make the thing do stuff when tapped
				buttonExpand.setOnClickListener {
					buttonExpand.animate().rotationBy(180f)
					if (propertiesExpanded.not()) {
						showProperties(true)
					} else {
						hideProperties(true)
					}
				}
			}
		}

		class PropertyViewHolder(view: View) : ViewHolder(view) {
			val textViewPropertyName = view.findViewById<TextView>(R.id.textViewPropertyName)!!
			val textViewPropertyValue = view.findViewById<TextView>(R.id.textViewPropertyValue)!!

			override fun bind(data: Row.Data) {
				super.bind(data)
				if (data is Row.PropertyData) {
					textViewPropertyName.text = data.name
					textViewPropertyValue.text = data.value
				}
			}
		}

		/**
		 * A null or empty title, or data of another type, hides the header text.
		 */
		class SectionHeaderViewHolder(view: View) : ViewHolder(view) {
			val textView = view.findViewById<TextView>(R.id.textViewSectionHeader)!!
			override fun bind(data: Row.Data) {
				super.bind(data)

				if (data is Row.SectionHeaderData) {
					textView.text = data.title
					textView.visibility = if (data.title.isNullOrEmpty()) View.GONE else View.VISIBLE
				} else {
					textView.visibility = View.GONE
				}
			}
		}

		class ProductsGridViewHolder(view: View) : ViewHolder(view) {
			val recommendedProductsView = view.findViewById<RecommendedProductsGridView>(R.id.recommendedProductsView)!!
			val textViewTitle = view.findViewById<TextView>(R.id.textViewTitle)!!

			/**
			 * Grid titles are shown in upper case, and a null title leaves the text empty.
			 */
			override fun bind(data: Row.Data) {
				super.bind(data)
				if (data is Row.ProductsGridData) {
					recommendedProductsView.products = data.products
					textViewTitle.text = data.title?.toUpperCase()
				}
			}
		}

		/**
		 * Shows one option of a recipe ingredient: a radio button for required ingredients, a
		 * check box otherwise, and a price. Its click listener is set by the adapter before each
		 * bind.
		 */
		class IngredientOptionViewHolder(view: View) : ViewHolder(view) {

			var onIngredientOptionClickListener: OnIngredientOptionClickListener? = null
			val textViewProductName = view.findViewById<TextView>(R.id.textViewProductName)
			val textViewProductDetails = view.findViewById<TextView>(R.id.textViewProductDetails)
			val textViewPrice = view.findViewById<TextView>(R.id.textViewPrice)
			val imageViewProduct = view.findViewById<CircleImageView>(R.id.imageViewProduct)
			val radioButton = view.findViewById<RadioButton>(R.id.radioButton)
			val checkBox = view.findViewById<CheckBox>(R.id.checkBox)

			override fun bind(data: Row.Data) {
				super.bind(data)
				// Rows whose option product is not loaded yet are blanked, and their click
				// listener is removed, so a recycled view keeps nothing from an earlier option.
				if (data is Row.IngredientOptionData && data.option.productIsLoaded) {

					// bind product values
					val optionProduct = data.option.product!!
					val quantity = data.option.quantity
					// A quantity of 1 shows the plain title. Any other quantity adds the formatted
					// count and is set as HTML.
					if (quantity == 1) {
						// single
						textViewProductName.text = optionProduct.title
					} else {
						// multiple
						val prodName = optionProduct.title.toString()
						val string = itemView.context.getString(R.string.product_ingredient_option_quantity_format)
						val quantityStr = String.format(string, data.option.quantity)
						val title = """$prodName $quantityStr"""
						textViewProductName.setHTMLText(title)
					}
					// The subtitle and volume are joined with " | ". For example, "Red" and
					// "750ml" give "Red | 750ml", and a missing subtitle gives " | 750ml".
					textViewProductDetails.text = ((optionProduct.subtitle ?: "")
							+ if (optionProduct.volume.isNullOrEmpty()) "" else " | " + optionProduct.volume)
					try {
						Picasso.with(imageViewProduct.context)
								.load(optionProduct.image)
								.placeholder(R.drawable.placeholder)
								.into(imageViewProduct)
					} catch(ignored: Exception) {
						imageViewProduct.setImageDrawable(ResourcesCompat.getDrawable(imageViewProduct.context.resources, R.drawable.placeholder, null))
					}

					// show "selected" state
					if (data.ingredient.isRequired == true) {
						radioButton.visibility = View.VISIBLE
						checkBox.visibility = View.GONE
						radioButton.isChecked = data.ingredient.selectedOptions.contains(data.option)
					} else {
						radioButton.visibility = View.GONE
						checkBox.visibility = View.VISIBLE
						checkBox.isChecked = data.ingredient.selectedOptions.contains(data.option)
					}

					// show pricing
					if (data.ingredient.isRequired == true) {
						if (data.ingredient.selectedOptions.contains(data.option)) {
							textViewPrice.text = null
						} else {
							val selectedOption = data.ingredient.selectedOptions.firstOrNull()
							val selectedPrice = if (selectedOption == null) {
								0.0
							} else {
								val selectedOptionProduct = selectedOption.product!!
								(selectedOptionProduct.price ?: 0.0) * selectedOption.quantity
							}
							val optionPrice = (data.option.product!!.price ?: 0.0) * data.option.quantity
							val diff = optionPrice - selectedPrice
							textViewPrice.text = diff.toPriceString(true)
						}
					} else {
						// not required
						textViewPrice.text = data.option.product!!.price.toPriceString()
					}

					// click handling
					itemView.setOnClickListener { _ ->
						onIngredientOptionClickListener?.let {

							// A selected option is deselected only when isRequired is exactly
							// false. Otherwise a tap on a selected option does nothing, and a tap
							// on an unselected one selects it.
							if (data.ingredient.selectedOptions.contains(data.option)) {
								// deselect
								if (data.ingredient.isRequired == false) {
									// it's ok to deselect
									it.onIngredientOptionDeselected(data.option, data.ingredient)
								} else {
									// no - selection is required
								}
							} else {
								// select
								it.onIngredientOptionSelected(data.option, data.ingredient)
							}
						}
					}
				} else {
					textViewProductName.text = null
					textViewProductDetails.text = null
					imageViewProduct.setImageDrawable(ResourcesCompat.getDrawable(imageViewProduct.context.resources, R.drawable.placeholder, null))
					val hidden: List<View> = arrayListOf(radioButton, checkBox)
					for (view in hidden) {
						view.visibility = View.GONE
					}
					itemView.setOnClickListener(null)
					textViewPrice.text = null
				}
			}
		}

		/**
		 * Wraps one row's data. The row's view type is taken from the runtime class of that data.
		 */
		class Row(private val data: Data) {

			fun getData() = data

			fun getType(): Int {
				if (data is ProductPropertyAdapter.Row.HeaderData) {
					return ProductPropertyAdapter.Row.TYPE_HEADER
				}
				if (data is ProductPropertyAdapter.Row.PropertyData) {
					return ProductPropertyAdapter.Row.TYPE_PROPERTIES
				}
				if (data is ProductPropertyAdapter.Row.ProductsGridData) {
					return ProductPropertyAdapter.Row.TYPE_PRODUCTS_GRID
				}
				if (data is ProductPropertyAdapter.Row.IngredientOptionData) {
					return ProductPropertyAdapter.Row.TYPE_INGREDIENT_OPTION
				}
				if (data is ProductPropertyAdapter.Row.SectionHeaderData) {
					return ProductPropertyAdapter.Row.TYPE_SECTION_HEADER
				}
				return Integer.MAX_VALUE
			}

			/**
			 * The TYPE values are the adapter's view types. The ID values tell the grid rows
			 * apart, so update and remove can find the right one.
			 */
			companion object {
				val TYPE_HEADER = 0
				val TYPE_PROPERTIES = 1
				val TYPE_PRODUCTS_GRID = 2
				val TYPE_INGREDIENT_OPTION = 3
				val TYPE_SECTION_HEADER = 4
				val ID_ADDONS = "addons"
				val ID_BRAND = "brand"
				val ID_SIMILAR = "similar"
			}

			open class Data

			class PropertyData(val name: String, val value: String) : ProductPropertyAdapter.Row.Data()

			class HeaderData(val name: String,
			                 val subtitle: String,
			                 val volume: String,
			                 val price: Double,
			                 val fullPrice: Double? = null,
			                 val moreStuffText: String? = null,
			                 val drawableResourceID: Int? = null,
			                 val quantity: Int = 1) : ProductPropertyAdapter.Row.Data() {

				/**
				 * Recipes use the subtotal of their selected options as both price and full price.
				 * Other products use price, or 0.0 when it is null, with regularPrice as the full
				 * price.
				 */
				constructor(product: Product, quantity: Int) : this(
						name = product.title ?: "",
						subtitle = product.subtitle ?: "",
						volume = product.volume ?: "",
						price = if (product.isRecipe) product.subtotalOfSelectedIngredientOptions else product.price ?: 0.0,
						fullPrice = if (product.isRecipe) product.subtotalOfSelectedIngredientOptions else product.regularPrice,
						moreStuffText = moreStuffTextForProductAndQuantity(product, quantity),
						drawableResourceID = if (product.hasBuyXSaveYDeal) R.drawable.ic_local_offer_sale_24dp else null,
						quantity = quantity)

				companion object {
					// Returns null when the product has no deal. Otherwise it returns green HTML
					// text. For example, with packageBuyX 3 and packageSaveY 5.0, a quantity of 1
					// gives "Buy 3 Save $5.00", and a quantity of 3 or more gives the computed
					// savings to two decimals.
					fun moreStuffTextForProductAndQuantity(product: Product, quantity: Int): String? {
						if (!product.hasBuyXSaveYDeal) return null
						val text: String = if (quantity >= product.packageBuyX) {
							val saving = String.format("%.02f", product.savingsForQuantity(quantity))
							"Your savings $" + saving
						} else {
							val buyX = product.packageBuyX
							val saveY = String.format("%.02f", product.packageSaveY)
							"Buy " + buyX + " Save $" + saveY
						}
						return "<font color=\"#5cb860\">$text</font>"
					}
				}

			}

			class ProductsGridData(val products: List<Product>, val id: String, val title: String? = null) : ProductPropertyAdapter.Row.Data()

			class IngredientOptionData(val ingredient: Ingredient, val option: IngredientOption) : Data()

			class SectionHeaderData(val title: String?) : Data()

		}

	}

	companion object {

		val tag = "ProductActivity"
		val INTENT_KEY_PRODUCT_ID = "productID"

		/**
		 * Builds the launch intent and puts the id under the key that onCreate reads.
		 */
		fun newIntent(context: Context, productID: String): Intent =
				Intent(context, ProductActivity::class.java).apply {
					putExtra(INTENT_KEY_PRODUCT_ID, productID)
				}
	}
}
