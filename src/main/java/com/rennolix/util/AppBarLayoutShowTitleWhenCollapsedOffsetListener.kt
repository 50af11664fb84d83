/*
 * Sets a fixed title on a CollapsingToolbarLayout only while the app bar is fully collapsed, and
 * blanks it once the bar starts to expand again; subclasses can block showing the title by
 * overriding isAllowedToShowTitle.
 */
package com.rennolix.util

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

open class AppBarLayoutShowTitleWhenCollapsedOffsetListener(
  val collapsingToolbarLayout: CollapsingToolbarLayout,
  val title: String
) : AppBarLayout.OnOffsetChangedListener {
  var isShow = false
  /**
   * Read from the first offset event and kept from then on; -1 means it has not been read yet.
   */
  var scrollRange = -1
  override fun onOffsetChanged(
    appBarLayout: AppBarLayout?,
    verticalOffset: Int
  ) {
    if (scrollRange == -1) {
      scrollRange = appBarLayout!!.totalScrollRange
    }
    // The bar is fully collapsed when the offset equals minus the range; for example, a range of
    // 300 and an offset of -300 sum to 0. The blanking branch runs once after each collapse.
    if (scrollRange + verticalOffset == 0 && isAllowedToShowTitle()) {
      collapsingToolbarLayout.title = title
      isShow = true
    } else if (isShow) {
      collapsingToolbarLayout.title = " " //careful there should a space between double quote otherwise it wont work
      isShow = false
    }
  }

  open fun isAllowedToShowTitle() = true
}
