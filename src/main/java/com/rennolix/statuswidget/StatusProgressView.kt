/*
 * Shows a circular image followed by a segmented progress bar and an ETA text. Changing the
 * segment count, the current segment, the flashing flag or a color calls updateSegments. That
 * method posts a rebuild to run after layout: it draws the bar segments, fills those before
 * curSegment, animates the current one and sets or flashes the circle's border. The circle image
 * is loaded through Picasso, and the ETA pill can be shown or hidden.
 */
package com.rennolix.statuswidget

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.rennolix.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class StatusProgressView(initContext: Context, attrs: AttributeSet?) : LinearLayout(initContext, attrs) {

    //region Vars

    var numSegments = 1
        set(value) {
            // Rebuilds only when the value actually changes, so setting the same count twice does
            // no work.
            val shouldInvalidate = field != value
            field = value
            if (shouldInvalidate) updateSegments()
        }


    var curSegment = 0
        set(value) {
            val shouldInvalidate = field != value
            field = value
            if (shouldInvalidate) updateSegments()
        }

    var circleFlashing = false
        set(value) {
            val shouldInvalidate = field != value
            field = value
            if (shouldInvalidate) updateSegments()
        }

    private val colorEvaluator: ArgbEvaluator = ArgbEvaluator()
    var defaultSegmentColor = Color.WHITE
        set(value) {
            val shouldInvalidate = field != value
            field = value
            if (shouldInvalidate) updateSegments()
        }
    var completedSegmentColor = Color.RED
        set(value) {
            // Unlike the setters above, this one rebuilds on every assignment, even when the color
            // is unchanged.
            field = value
            updateSegments()
        }
    var flashingSegmentColor = Color.YELLOW
        set(value) {
            field = value
            updateSegments()
        }
    private var flashingAnimator: ObjectAnimator? = null
    private val segmentAnimators = mutableListOf<ValueAnimator>()
    private lateinit var progressBarArea: LinearLayout
    private lateinit var circleImageView: CircleImageView
    private lateinit var progressBarHolder: FrameLayout

    lateinit var etaDisplayTextView: TextView
    lateinit var etaPill: TextView
    //endregion Vars

    //region Init
    init {
        // Inflation and the lookups must come before the attribute reads below. Those reads go
        // through the setters, which call updateSegments and use progressBarArea.
        View.inflate(this.context, R.layout.layout_status_progress_view, this)
        circleImageView = findViewById(R.id.circle_image_view) as CircleImageView
        progressBarHolder = findViewById(R.id.progress_bar_holder) as FrameLayout
        progressBarArea = findViewById(R.id.progress_bar_area) as LinearLayout
        etaDisplayTextView = findViewById(R.id.eta_display) as TextView
        // This reads the same id as etaDisplayTextView, so both fields refer to one view, and
        // setEtaVisible hides or shows that text.
        etaPill = findViewById(R.id.eta_display) as TextView


        // Each assignment here goes through its setter, so every changed property can post its own
        // rebuild in addition to the one at the end of init.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.StatusProgressView, 0, 0)
        try {
            defaultSegmentColor = attributes.getColor(R.styleable.StatusProgressView_defaultColor, Color.WHITE)
            completedSegmentColor = attributes.getColor(R.styleable.StatusProgressView_completedColor, Color.WHITE)
            flashingSegmentColor = attributes.getColor(R.styleable.StatusProgressView_inPlayColor, Color.WHITE)
            numSegments = attributes.getInteger(R.styleable.StatusProgressView_numSegments, 1)
            // A default of -1 means that no segment is filled or animated, and the circle border
            // keeps the default color.
            curSegment = attributes.getInteger(R.styleable.StatusProgressView_curSegment, -1)
        } finally {
            attributes.recycle()
        }

        updateSegments()
    }

    //endregion Init

    //region Private Helper Functions
    private fun updateSegments() {
        // With fewer than two segments there is no bar to draw, and nothing is rebuilt. A
        // curSegment at or past numSegments also leaves the current views untouched.
        if (numSegments >= 2) {
            if (curSegment >= numSegments) return

            // Rebuild after layout so the measured width of the bar area is known
            progressBarArea.post {
                // The translation and size animators repeat forever, so the old ones must be
                // cancelled before their views are removed.
                segmentAnimators.forEach { it.cancel() }
                segmentAnimators.clear()
                progressBarArea.removeAllViews()
                val inflater = LayoutInflater.from(context)

                // Builds numSegments - 1 bar segments, because the circle stands for the last
                // step. For example, numSegments = 4 gives segments 0, 1 and 2.
                for (i in 0..numSegments - 2) {
                    val segmentView = inflater.inflate(R.layout.status_progress_segment, this, false)

                    val layoutParams = segmentView.layoutParams as LinearLayout.LayoutParams
                    val buffer = 0.03f
                    // Each segment gets an equal share of the width, and 3% of that share becomes
                    // a right margin. For example, a width of 600 with 4 segments gives segWidth
                    // 200, width 194 and margin 6.
                    val segWidth: Int = progressBarArea.measuredWidth / (numSegments - 1)
                    layoutParams.width = (segWidth * (1.0f - buffer)).toInt()
                    layoutParams.rightMargin = (segWidth * buffer).toInt()
                    segmentView.layoutParams = layoutParams

                    val bgLayer: FrameLayout = segmentView.findViewById(R.id.bg_layer) as FrameLayout
                    bgLayer.setBackgroundColor(defaultSegmentColor)
                    val fgLayer: FrameLayout = segmentView.findViewById(R.id.fg_layer) as FrameLayout
                    fgLayer.setBackgroundColor(completedSegmentColor)

                    // Segments before the current one show their completed foreground.
                    if (i < curSegment && i < (numSegments - 1)) fgLayer.visibility = View.VISIBLE

                    // For the current segment, the foreground starts at zero width. Two one-second
                    // loops then run together: one grows the width from 0 to segWidth, and the
                    // other slides it right by the segment's drawn width.
                    if (i == curSegment && curSegment < (numSegments - 1)) {
                        fgLayer.visibility = View.VISIBLE
                        val fgLayoutParams = fgLayer.layoutParams as FrameLayout.LayoutParams

                        fgLayoutParams.width = 0
                        fgLayer.layoutParams = fgLayoutParams

                        val translationAnimator = ObjectAnimator.ofFloat(fgLayer, "translationX", 0.0f, (segWidth * (1.0f - buffer)).toFloat())
                        translationAnimator.duration = 1000
                        translationAnimator.repeatCount = ObjectAnimator.INFINITE
                        translationAnimator.interpolator = AccelerateInterpolator()
                        translationAnimator.start()
                        segmentAnimators.add(translationAnimator)

                        val sizeAnimator = ValueAnimator.ofInt(0, segWidth)
                        sizeAnimator.duration = 1000
                        sizeAnimator.repeatCount = ObjectAnimator.INFINITE
                        sizeAnimator.interpolator = LinearInterpolator()
                        sizeAnimator.addUpdateListener {
                            fgLayoutParams.width = it.animatedValue as Int
                            fgLayer.layoutParams = fgLayoutParams
                        }

                        sizeAnimator.start()
                        segmentAnimators.add(sizeAnimator)
                    }

                    progressBarArea.addView(segmentView)
                }

                // The border turns the completed color only when curSegment is the last index,
                // meaning every bar segment is filled.
                if (curSegment == numSegments - 1) {
                    circleImageView.borderColor = completedSegmentColor
                } else {
                    circleImageView.borderColor = defaultSegmentColor
                }

                if (circleFlashing) {
                    // The flashing animator is created only once, and it keeps the colors it had
                    // at creation. While it runs, it keeps overwriting the border color set just
                    // above.
                    if (flashingAnimator == null) {
                        val colorAnimator = ObjectAnimator.ofObject(circleImageView, "borderColor", colorEvaluator, flashingSegmentColor, completedSegmentColor)
                        colorAnimator.duration = 1000
                        colorAnimator.repeatCount = ObjectAnimator.INFINITE
                        colorAnimator.repeatMode = ObjectAnimator.REVERSE
                        colorAnimator.start()
                        flashingAnimator = colorAnimator
                    }
                } else {
                    if (flashingAnimator != null) {
                        flashingAnimator!!.cancel()
                        flashingAnimator = null
                    }
                }


                // Segment views and sizes changed inside the posted block, so the view is redrawn
                // and laid out again.
                invalidate()
                requestLayout()

            }
        }
    }


    //endregion Private Helper Functions

    fun setCircleImageUrl(url:String) {
        // An empty URL is ignored, and whatever image is already shown stays.
        if (url.isNotEmpty()) {
            Picasso
                    .with(context)
                    .load(url)
                    .placeholder(R.drawable.com_facebook_profile_picture_blank_portrait)
                    .into(circleImageView)
        }
    }

    fun setEtaVisible(visible: Boolean) {
        if(visible) {
            etaPill.visibility =  View.VISIBLE
        } else {
            // INVISIBLE keeps the pill's space in the layout, so the other views do not shift when
            // it is hidden.
            etaPill.visibility =  View.INVISIBLE
        }
    }
}
