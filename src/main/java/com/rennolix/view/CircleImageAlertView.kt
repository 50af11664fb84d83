package com.rennolix.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.rennolix.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.circle_image_alert.view.*

/**
 * Displays a title, a message and a referenced image either from a resource id or from a url.
 *
 * The [imageResourceID] will set the image to a local resource, and the [imageURL] value will use Picasso for Android to load the image async.
 */
class CircleImageAlertView(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    companion object {
        val tag : String = "CircleImageAlertView"
    }

    init {
        // The synthetic view references below resolve against this inflated layout, so every
        // setter works only after this call.
        View.inflate(context, R.layout.circle_image_alert, this)

    }

    var imageURL: String? = null
        set(value) {
            field = value

            // Null or empty clears the image instead of handing an empty path to Picasso.
            if (value.isNullOrEmpty()) { // Image not available.
                Picasso.with(context).cancelRequest(imageView)
                imageView.setImageDrawable(null)
            } else { // Load from Picasso.
                try {
                    Picasso.with(context)
                            .load(value)
                            .into(imageView)
                } catch (e: Exception) {
                    Log.e("CircleImageAlertView", "Error setting image: $e")
                }
            }
        }

    var imageResourceID: Int? = null
        set(value) {
            try {
                field = value
                if (value != null) {
                    Picasso.with(context).cancelRequest(imageView)
                    imageView.setImageResource(value)
                } else {
                    // Falls back to the current URL image.
                    imageURL = imageURL
                }
            } catch (e: Exception) {
                imageView.setImageDrawable(null)
            }
        }

    var title: String
        get() = textViewTitle.text.toString()
        set(value) {
            // An empty value hides the view but keeps its old text, so the getter then still
            // returns that text.
            if (value.isEmpty()) {
                textViewTitle.visibility = View.GONE
            } else {
                textViewTitle.visibility = View.VISIBLE
                textViewTitle.text = value
            }
        }

    var message: String
        get() = textViewMessage.text.toString()
        set(value) {
            if (value.isEmpty()) {
                textViewMessage.visibility = View.GONE
            } else {
                textViewMessage.visibility = View.VISIBLE
                textViewMessage.text = value
            }
        }
}
