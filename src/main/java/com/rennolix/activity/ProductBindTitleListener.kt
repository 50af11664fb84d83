/*
 * Shows the product title when the collapsing toolbar collapses, except while the search view is
 * open.
 */
package com.rennolix.activity

import android.view.View
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.rennolix.R
import com.rennolix.util.AppBarLayoutShowTitleWhenCollapsedOffsetListener

internal class ProductBindTitleListener(
    private val activity: ProductActivity,
    toolbar: View,
    title: String
) : AppBarLayoutShowTitleWhenCollapsedOffsetListener(toolbar as CollapsingToolbarLayout, title) {

    override fun isAllowedToShowTitle(): Boolean {
        return !activity.findViewById<MaterialSearchView>(R.id.searchView).isSearchOpen
    }
}
