/*
 * Builds an AlertDialog whose content is this view, filled from an InAppMessage. dialog(message)
 * first fills in the title, text, images, colors and buttons, then creates the AlertDialog and
 * stores it in alertDialog so the button handlers can close it. Each button click logs an
 * analytics event, opens the button's link through DeeplinkHandler when one is present, and
 * dismisses the dialog. The companion dialog function is the shortcut that creates a fresh view
 * for a single message.
 */
package com.rennolix.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.InAppMessage
import com.rennolix.util.DeeplinkHandler
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class InAppMessageDialogView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    init {
        inflate(context, R.layout.dialog_in_in_app_message, this)
    }

    /**
     * Set only by dialog(); until then, button clicks still track and open links, but their
     * dismiss call does nothing.
     */
    var alertDialog: AlertDialog? = null

    var title: String
        get() {
            return this.findViewById<TextView>(R.id.textViewTitle).text.toString()
        }
        set(value) {
            // An empty title hides the view without clearing its old text, so the getter then
            // returns the previous text rather than an empty string.
            if (value.isEmpty()) {
                this.findViewById<TextView>(R.id.textViewTitle).visibility = View.GONE
            } else {
                this.findViewById<TextView>(R.id.textViewTitle).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.textViewTitle).text = value
            }
        }

    var message: String
        get() {
            return this.findViewById<TextView>(R.id.textViewMessage).text.toString()
        }
        set(value) {
            // Follows the same rule as title: an empty value hides the view but leaves its earlier
            // text in place.
            if (value.isEmpty()) {
                this.findViewById<TextView>(R.id.textViewMessage).visibility = View.GONE
            } else {
                this.findViewById<TextView>(R.id.textViewMessage).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.textViewMessage).text = value
            }
        }

    private fun updateWithMessage(message: InAppMessage) {
        this.title = message.title
        this.message = message.message

        // The background loads asynchronously; when it arrives, onSuccess resizes the view so the
        // image keeps its aspect ratio at the view's current width.
        message.backgroundImageURL?.let { backgroundImageURL ->
            val picasso = Picasso.with(context)
            picasso.load(backgroundImageURL.toString()).into(
                this.findViewById(
                    R.id.imageViewBackground
                ), object : Callback {
                override fun onSuccess() {
                    try {
                        // Height divided by width as a double: an image 800 wide and 400 high
                        // gives 0.5, so a view 600 px wide is set to 300 px tall. Any exception
                        // here is swallowed, and the view keeps its existing size.
                        val ratio = (this@InAppMessageDialogView.findViewById<ImageView>(
                            R.id.imageViewBackground
                        ).drawable.intrinsicHeight
                                /
                                this@InAppMessageDialogView.findViewById<ImageView>(
                                    R.id.imageViewBackground
                                ).drawable.intrinsicWidth.toDouble())
                        val width = this@InAppMessageDialogView.findViewById<ImageView>(R.id.imageViewBackground).width
                        this@InAppMessageDialogView.findViewById<ImageView>(
                            R.id.imageViewBackground
                        ).layoutParams = LayoutParams(width, (width * ratio).toInt())
                    } catch (e: Exception) {}
                }

                override fun onError() {
                }
            })
        }

        if (message.iconImageURL != null) {
            this.findViewById<CircleImageView>(R.id.imageViewIcon).visibility =
                View.VISIBLE
            val picasso = Picasso.with(context)
            picasso.load(message.iconImageURL.toString()).into(
                this.findViewById<CircleImageView>(R.id.imageViewIcon)
            )
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout when the message has
            // no icon.
            this.findViewById<CircleImageView>(R.id.imageViewIcon).visibility =
                View.INVISIBLE
        }

        // color is a resolved color value used for text, while colorID is a resource id, needed
        // here to build the tint color state list.
        val color = InAppMessage.colorForType(message.messageType, context)
        val colorID = InAppMessage.colorIDForType(message.messageType)
        this.findViewById<TextView>(R.id.textViewTitle).setTextColor(color)
        this.findViewById<Button>(R.id.buttonPrimary).text = message.primaryButtonText
        this.findViewById<Button>(R.id.buttonPrimary).setOnClickListener({
            clickPrimary(message)
        })

        // With a secondary button, the separator is hidden and the primary button becomes a filled
        // button tinted with the type color and given white text. Without one, the primary
        // button's background is removed and its text takes the type color instead.
        if (message.secondaryButtonText != null) {
            this.findViewById<Button>(R.id.buttonSecondary).text = message.secondaryButtonText
            this.findViewById<Button>(R.id.buttonSecondary).setOnClickListener {
                clickSecondary(message)
            }
            this.findViewById<View>(R.id.viewSeparator).visibility =
                View.GONE
            this.findViewById<Button>(R.id.buttonPrimary).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.rennolix_white
                )
            )
            this.findViewById<Button>(R.id.buttonPrimary).backgroundTintList =
                ContextCompat.getColorStateList(context, colorID)
        } else {
            this.findViewById<Button>(R.id.buttonPrimary).background = null
            this.findViewById<Button>(R.id.buttonPrimary).setTextColor(color)
        }
    }

    private fun clickPrimary(message: InAppMessage) {
        AnalyticsTracker.instance.trackEvent(
            context,
            "In-App Message Clicked",
            message.trackingProperties()
        )

        // Tracking always happens, whether or not the message has a primary link to open.
        message.primaryButtonLink?.let { url ->
            val handler = DeeplinkHandler(context)
            handler.withString(url).handle()
        }

        // Dismissing triggers the OnDismissListener set in dialog(), so a button click logs both
        // its own event and "In-App Message Dismissed".
        this.alertDialog?.dismiss()
    }

    private fun clickSecondary(message: InAppMessage) {
        AnalyticsTracker.instance.trackEvent(
            context,
            "In-App Message Secondary Clicked",
            message.trackingProperties(
            )
        )

        // Follows the same path as clickPrimary, using the secondary link and its own event name.
        message.secondaryButtonLink?.let { url ->
            val handler = DeeplinkHandler(context)
            handler.withString(url).handle()
        }

        this.alertDialog?.dismiss()
    }

    fun dialog(message: InAppMessage): AlertDialog {
        this.updateWithMessage(message)

        // The dismiss listener runs on every dismissal, whether it comes from a button handler or
        // from the user cancelling the dialog.
        val dialog = AlertDialog.Builder(context)
            .setView(this)
            .setOnDismissListener { dialog ->
                AnalyticsTracker.instance.trackEvent(
                    context,
                    "In-App Message Dismissed",
                    message.trackingProperties()
                )
            }
            .create()

        // Stored so that clickPrimary and clickSecondary can dismiss the dialog they belong to.
        this.alertDialog = dialog

        return dialog
    }

    companion object {
        const val tag = "InAppMessageDialogView"

        fun dialog(message: InAppMessage, context: Context): AlertDialog {
            // A new view is created on each call, so every dialog gets its own inflated layout and
            // its own alertDialog reference.
            val view = InAppMessageDialogView(context)
            return view.dialog(message)
        }
    }
}
