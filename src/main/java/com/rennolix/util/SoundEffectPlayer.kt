package com.rennolix.util

import android.content.Context
import android.media.MediaPlayer
import com.rennolix.R

object SoundEffectPlayer {
    fun playCheckoutFromProductSound(context: Context) = play(context, R.raw.checkout_from_product)

    fun playOrderPlacedSound(context: Context) = play(context, R.raw.order_placed)

    fun playProductAddedSound(context: Context) = play(context, R.raw.product_added)

    fun playPromoAddedSound(context: Context) = play(context, R.raw.promo_added)

    fun playViewedCategorySound(context: Context) = play(context, R.raw.viewed_category)

    // A sound that cannot be played is skipped; each player is released when it finishes.
    private fun play(context: Context, soundResID: Int) {
        MediaPlayer.create(context, soundResID)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }
}
