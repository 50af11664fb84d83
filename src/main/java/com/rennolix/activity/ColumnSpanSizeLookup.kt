/*
 * Makes the trailing loading cell span the full row of the category grid, while each product takes
 * a single column.
 */
package com.rennolix.activity

import androidx.recyclerview.widget.GridLayoutManager

import com.rennolix.activity.CategoryActivity.ProductItemAdapter

class ColumnSpanSizeLookup(private val activity: CategoryActivity, private val numberOfColumns: Int) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val itemViewType = activity.adapter.getItemViewType(position)
        return if (itemViewType == ProductItemAdapter.VIEW_TYPE_LOADING) numberOfColumns else 1
    }
}
