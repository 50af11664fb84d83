/*
 * Draws one step of an order progress track: a status dot, a status label and a fill bar scaled on
 * its Y axis to show how far the step has advanced. The init block inflates the layout, hides the
 * track when the first styleable attribute is false, and starts the fill collapsed. The
 * highlighted setter and setProgress both replace the dot's drawable, so whichever runs last
 * decides which image shows.
 */
package com.rennolix.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.rennolix.R

class OrderProgressStepView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    var highlighted = false
        set(highlighted: Boolean) {
            field = highlighted
            dot.setImageResource(if (highlighted) R.drawable.background_order_status_dot_highlighted else R.drawable.background_order_status_dot)
            dot.scaleX = if (highlighted) 1.5f else 1f
            // Copies the X scale so the dot grows evenly, by 1.5 times when highlighted.
            dot.scaleY = dot.scaleX
        }
    private var progress = 0f
    val dot: ImageView
    val progressBarTrack: RelativeLayout
    val progressBarFill: View
    val textViewStatus: TextView

    init {
        inflate(context, R.layout.order_progress_step, this)

        dot = findViewById(R.id.dot)
        progressBarTrack = findViewById(R.id.progressBarTrack)
        progressBarFill = findViewById(R.id.progressBarFill)
        textViewStatus = findViewById(R.id.textViewStatus)

        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.OrderProgressStepView, 0, 0)

        try {
            // First attribute of the styleable: whether the progress track is shown
            val showProgress = a.getBoolean(0, true)

            if (!showProgress) {
                progressBarTrack.visibility = View.GONE
            }
        } finally {
            a.recycle()
        }

        // progress is still 0 here, so the fill starts fully collapsed.
        progressBarFill.scaleY = progress
    }

    fun setProgress(progress: Float, animated: Boolean) {
        this.progress = progress

        // View.animate() returns the same animator for this view on each call, so this duration
        // applies to the scaleY animation started on the next line.
        if (animated) progressBarFill.animate().duration = progressAnimationDuration
        if (animated) progressBarFill.animate().scaleY(progress)
        if (!animated) progressBarFill.scaleY = progress

        // Only exactly 1f swaps in the completed dot; for example, 0.999f leaves the current
        // image.
        if (progress == 1f)
            dot.setImageResource(R.drawable.background_order_status_dot_completed)
    }

    companion object {
        val tag = "OrderProgressStepView"

        val progressAnimationDuration = 600L
    }
}
