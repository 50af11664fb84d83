/*
 * Loads the next page of a category when the user scrolls to the trailing loading cell of
 * CategoryActivity's grid. On each scroll event it checks the last visible position. If that is
 * the loading cell, pages remain and no request is running, it requests page pagesLoaded with a
 * size of columns × 15. After the response it increments the category's pagesLoaded in a Realm
 * transaction. activity.isLoadingPage keeps requests from overlapping and is cleared on success,
 * on error and on disposal.
 */
package com.rennolix.activity

import android.util.Log

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rennolix.activity.CategoryActivity.ProductItemAdapter
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.Category
import com.rennolix.model.CategoryResponseItem
import com.uber.autodispose.AutoDispose

import io.reactivex.functions.Consumer

class ScrollLoadListener(private val layoutManager: GridLayoutManager, private val activity: CategoryActivity, private val numberOfColumns: Int) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

        // Fires on every scroll callback while the loading cell is visible; isLoadingPage is what
        // stops duplicate requests.
        if (activity.adapter.getItemViewType(lastVisibleItem) == ProductItemAdapter.VIEW_TYPE_LOADING) {
            val list = ArrayList<String>()
            list.add(activity.categoryID)

            val category = Category.getCategoryById(activity.categoryID, activity.realm) ?: return

            // A page holds 15 rows of products
            val itemCount = numberOfColumns * 15
            // Example: a count of 95 with 3 columns gives pages of 45, so totalPages is 2.11.
            // Pages 0, 1 and 2 load, and paging stops once pagesLoaded reaches 3.
            activity.totalPages = (category.count / itemCount.toFloat())
            val currentPage = category.pagesLoaded

            if (currentPage < activity.totalPages && !activity.isLoadingPage) {
                activity.isLoadingPage = true

                // Bound to the activity's lifecycle through AutoDispose; doOnDispose clears the
                // flag if the request is disposed before it finishes.
                Category.load(list, currentPage, itemCount)
                        .doOnDispose { activity.isLoadingPage = false }
                        .`as`(AutoDispose.autoDisposable(activity.scope))
                        .subscribe(Consumer { result: ArrayList<CategoryResponseItem> ->
                            for (responseItem in result) {
                                val selectedCategory = responseItem.category
                                // Only the response item for this activity's category is acted on.
                                if (activity.categoryID == selectedCategory?.id) {

                                    // An empty page turns off the loading spinner for the rest of
                                    // this adapter's life.
                                    if (responseItem.products.isNullOrEmpty()) {
                                        Log.e(CategoryActivity.tag, "Did not load any new products after scroll to refresh")
                                        activity.adapter.forceDisableScrollToLoad = true
                                    } else {
                                        Category.getCategoryById(activity.categoryID, activity.realm)?.let { category ->
                                            AnalyticsTracker.getInstance().trackProductListViewed(activity, category, responseItem.products?.mapNotNull { it.skuId })
                                        }
                                    }

                                    // pagesLoaded is incremented even when the page came back
                                    // empty.
                                    activity.realm.executeTransaction {
                                        val realmCategory = Category.getCategoryById(activity.categoryID, activity.realm)
                                        if (realmCategory != null) {
                                            realmCategory.pagesLoaded += 1
                                            activity.realm.copyToRealmOrUpdate(realmCategory)
                                        }
                                    }
                                }
                            }
                            // Cleared only after every response item has been handled.
                            activity.isLoadingPage = false
                        }, Consumer {
                            it.printStackTrace()
                            activity.isLoadingPage = false
                        })
            }
        }
    }
}
