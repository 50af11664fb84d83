package com.rennolix.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet the user can't drag while isLocked is true; code can still set its state.
 * Attached in XML with app:layout_behavior.
 */
class LockableBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) : BottomSheetBehavior<V>(context, attrs) {
    var isLocked = false

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
        !isLocked && super.onInterceptTouchEvent(parent, child, event)

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
        !isLocked && super.onTouchEvent(parent, child, event)

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View,
                                     target: View, axes: Int, type: Int): Boolean =
        !isLocked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): LockableBottomSheetBehavior<V> =
            (view.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? LockableBottomSheetBehavior<V>
                ?: throw IllegalArgumentException("The view has no LockableBottomSheetBehavior")
    }
}
