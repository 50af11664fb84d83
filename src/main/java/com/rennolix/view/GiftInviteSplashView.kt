/*
 * Fills a gift-invite splash screen from a JSON object of invite properties. The constructor
 * inflates the layout and tries to apply a bundled font to the two gift-message text views; if
 * that fails, it logs the error and keeps the default font. The companion functions turn the
 * properties into display strings, each with its own fallback for null or empty fields.
 * updateWithInviteProperties then uses them to fill the header image, the header, the body and the
 * optional quoted message.
 */
package com.rennolix.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.rennolix.R
import com.rennolix.util.getStringOrNull
import com.rennolix.util.setHTMLText
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import org.json.JSONObject
import java.util.Locale

class GiftInviteSplashView : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.gift_invite_splash, this)
        try {

            val cf = Typeface.createFromAsset(context.assets, "fonts/JOURNAL.TTF")
            this.findViewById<TextView>(R.id.textViewMessage).typeface = cf
            this.findViewById<TextView>(R.id.textViewMessageSenderName).typeface = cf
        } catch (e: Exception) {
            Log.d(GiftInviteSplashView.tag, "Error setting typeface: $e")
        }
    }

    companion object {
        val tag = "GiftInviteSplashView"

        fun getHeaderTextForInviteProperties(inviteProperties: JSONObject): String {
            // For example, recipient_first_name "jo" gives "CONGRATS, JO!", while a missing or
            // empty name gives "CONGRATS!".
            val recipientFirstName = getStringOrNull(inviteProperties, "recipient_first_name")
            return if (!recipientFirstName.isNullOrEmpty()) {
                "CONGRATS, ${recipientFirstName.uppercase(Locale.getDefault())}!"
            } else {
                "CONGRATS!"
            }
        }

        fun getSenderNameForInviteProperties(inviteProperties: JSONObject): String {
            val senderFirstName = getStringOrNull(inviteProperties, "sender_first_name")
            val senderLastName = getStringOrNull(inviteProperties, "sender_last_name")


            // Only non-empty name parts are collected, so the join never leaves a stray space:
            // first "Jo" with an empty last name gives "Jo", and both empty gives "Someone".
            val senderParts = arrayListOf<String>()
            if (!senderFirstName.isNullOrEmpty()) {
                senderParts.add(senderFirstName)
            }

            if (!senderLastName.isNullOrEmpty()) {
                senderParts.add(senderLastName)
            }

            val parts = senderParts.joinToString(" ")

            if (parts.isEmpty()) {
                return "Someone"
            }
            return parts
        }

        fun getProductNameForInviteProperties(inviteProperties: JSONObject): String {
            val productTitle = getStringOrNull(inviteProperties, "product_title")
            val productSubtitle = getStringOrNull(inviteProperties, "product_subtitle")

            // When both are present, title and subtitle are joined with a space; otherwise
            // whichever one is present is used alone, and "gift" is the fallback, so the body
            // sentence always names something.
            if (!productTitle.isNullOrEmpty()) {
                if (!productSubtitle.isNullOrEmpty()) {
                    return "$productTitle $productSubtitle"
                } else {
                    return productTitle
                }
            } else if (!productSubtitle.isNullOrEmpty()) {
                return productSubtitle
            }
            return "gift"
        }

        fun getHTMLBodyForInviteProperties(inviteProperties: JSONObject): String {
            val senderName = getSenderNameForInviteProperties(inviteProperties)
            val name = getProductNameForInviteProperties(inviteProperties)
            // For example, sender "Jo Lee" and product "Tea Set" give "<b>Jo Lee</b> sent you
            // <b>Tea Set</b>. Sign up to schedule your delivery."
            return "<b>$senderName</b> sent you <b>$name</b>. Sign up to schedule your delivery."
        }

        fun getGiftMessageForInviteProperties(inviteProperties: JSONObject): String? {
            val giftMessage = getStringOrNull(inviteProperties, "gift_message")
            // Null means there is no message, and the caller then hides both message views;
            // otherwise the text is returned wrapped in double quotes.
            if (giftMessage.isNullOrEmpty()) {
                return null
            }
            return "\"$giftMessage\""
        }
    }

    fun updateWithInviteProperties(inviteProperties: JSONObject) {
        // The product image takes priority; the sender avatar is used only when there is no
        // product image URL, and the placeholder only when neither URL is present.
        var imageURLString = getStringOrNull(inviteProperties, "product_image_url")
        if (imageURLString.isNullOrEmpty()) {
            imageURLString = getStringOrNull(inviteProperties, "sender_avatar_url")
        }

        if (!imageURLString.isNullOrEmpty()) {
            try {
                val picasso = Picasso.with(context)
                val imageHeader = this.findViewById<CircleImageView>(R.id.imageHeader)!!
                picasso.load(imageURLString).placeholder(R.drawable.placeholder).into(imageHeader)
            } catch (e: Exception) {
                this.findViewById<CircleImageView>(R.id.imageHeader)!!.setImageResource(R.drawable.placeholder)
            }
        } else {
            this.findViewById<CircleImageView>(R.id.imageHeader)!!.setImageResource(R.drawable.placeholder)
        }

        val textViewHeader = this.findViewById<TextView>(R.id.textViewHeader)!!
        textViewHeader.text = getHeaderTextForInviteProperties(inviteProperties)

        val textViewBody = this.findViewById<TextView>(R.id.textViewBody)!!
        textViewBody.setHTMLText(getHTMLBodyForInviteProperties(inviteProperties))

        val giftMessage = getGiftMessageForInviteProperties(inviteProperties)
        // The message view is shown only when there is a message; the signature line also needs a
        // sender first name and is written as "-" followed by that name, for example "-Jo".
        if (giftMessage != null) {
            this.findViewById<TextView>(R.id.textViewMessage)!!.text = giftMessage
            this.findViewById<TextView>(R.id.textViewMessage).visibility =
                View.VISIBLE

            val senderFirstName = getStringOrNull(inviteProperties, "sender_first_name")
            if (!senderFirstName.isNullOrEmpty()) {
                this.findViewById<TextView>(R.id.textViewMessageSenderName)!!.text = "-$senderFirstName"
                this.findViewById<TextView>(R.id.textViewMessageSenderName)!!.visibility =
                    View.VISIBLE
            } else {
                this.findViewById<TextView>(R.id.textViewMessageSenderName)!!.visibility =
                    View.GONE
            }
        } else {
            this.findViewById<TextView>(R.id.textViewMessage).visibility = View.GONE
            this.findViewById<TextView>(R.id.textViewMessageSenderName)!!.visibility = View.GONE
        }
    }
}
