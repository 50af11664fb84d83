/*
 * Picks the neighbour of the currently snapped item as the fling target, on whichever axis the
 * layout manager scrolls, and clamps the result to the adapter's range.
 */
package com.rennolix.util

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

// Snaps at most one item per fling, in the direction of the fling
class LinearPageSnapHelper : LinearSnapHelper() {
  override fun findTargetSnapPosition(
    layoutManager: RecyclerView.LayoutManager?,
    velocityX: Int,
    velocityY: Int
  ): Int {

    val snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
    val currentPosition = layoutManager!!.getPosition(snapView)

    var targetPosition = RecyclerView.NO_POSITION

    if (layoutManager.canScrollHorizontally())
      // A zero velocity counts as forward: from item 4, a velocityX of 0 targets 5 and a velocityX
      // of -300 targets 3.
      targetPosition = if (velocityX >= 0) currentPosition + 1 else currentPosition - 1
    else if (layoutManager.canScrollVertically())
      targetPosition = if (velocityY >= 0) currentPosition + 1 else currentPosition - 1

    val lastItem = layoutManager.itemCount - 1

    // The clamp holds the ends: at item 0 a backward fling gives -1, which becomes 0. With zero
    // items the result is -1, and with no scrollable axis it is 0.
    return Math.min(lastItem, Math.max(targetPosition, 0))
  }
}
