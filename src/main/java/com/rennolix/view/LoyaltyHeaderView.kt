/*
 * Shows a loyalty member's header: avatar, full name, point total and, when a higher tier exists,
 * a progress bar with a line saying how many points remain to reach it. The layout is inflated and
 * its child views are looked up once in init, so updateWithUserAndLoyaltyInfo can be called again
 * to refresh the same views. Clicks on the gear icon are handled by whatever the caller passes to
 * setGearOnClickListener.
 */
package com.rennolix.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.model.loyalty.Info
import com.rennolix.util.getAvatarURL
import com.rennolix.util.getFullName
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class LoyaltyHeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val textViewName: TextView
    private val textViewPoints: TextView
    private val imageViewAvatar: CircleImageView
    private val nextTierContainer: LinearLayout
    private val textViewPointsTo: TextView
    private val profileGearView: ImageView


    init {
        inflate(context, R.layout.loyalty_header, this)
        textViewName = findViewById(R.id.textViewName)
        textViewPoints = findViewById(R.id.textViewPoints)
        imageViewAvatar = findViewById(R.id.imageViewAvatar)
        nextTierContainer = findViewById(R.id.nextTierContainer)
        textViewPointsTo = findViewById(R.id.textViewPointsTo)
        profileGearView = findViewById(R.id.gear_button)
    }

    fun updateWithUserAndLoyaltyInfo(user: ParseUser, loyaltyInfo: Info) {
        try {
            // Any exception while resolving or loading the avatar URL falls back to the default
            // account icon, and a null URL gives the same icon without calling Picasso.
            val avatarURLString = user.getAvatarURL(tryParseFile = true)

            if (avatarURLString == null) {
                imageViewAvatar.setImageResource(R.drawable.ic_account_circle_white_24dp)
            } else {
                Picasso.with(context).load(avatarURLString).into(imageViewAvatar)
            }
        } catch (e: Exception) {
            imageViewAvatar.setImageResource(R.drawable.ic_account_circle_white_24dp)
        }

        textViewName.text = user.getFullName()
        textViewPoints.text = "${loyaltyInfo.points} points"

        val nextStatusTier = loyaltyInfo.nextStatusTier
        // Without a next tier the whole progress row is hidden and its bar and text are left
        // untouched.
        if (nextStatusTier != null) {
            nextTierContainer.visibility = View.VISIBLE
            // The bar runs from 0 to the next tier's point value, with the current points as
            // progress; for example, 350 points toward a 500-point tier fills 70% of the bar and
            // the text reads 150 points to that tier.
            findViewById<ProgressBar>(R.id.progressBar).max = nextStatusTier.pointValue
            findViewById<ProgressBar>(R.id.progressBar).progress = loyaltyInfo.points
            val targetColor = ContextCompat.getColor(context, R.color.mimosa_orange)
            textViewPointsTo.text = "${nextStatusTier.pointValue - loyaltyInfo.points} points to ${nextStatusTier.name} Status"
            textViewPointsTo.setTextColor(targetColor)
        } else {
            nextTierContainer.visibility = View.GONE
        }
    }

    fun setGearOnClickListener(listener: OnClickListener) {
        // Replaces any listener set earlier on the gear icon.
        profileGearView.setOnClickListener(listener)
    }
}
