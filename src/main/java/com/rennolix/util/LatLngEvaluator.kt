/*
 * Interpolates latitude and longitude linearly for property animations; at fraction 0.5 between
 * (0,0) and (10,20) it yields (5,10).
 */
package com.rennolix.util

import android.animation.TypeEvaluator

import com.mapbox.mapboxsdk.geometry.LatLng

class LatLngEvaluator : TypeEvaluator<LatLng> {
  /**
   * One instance is reused for every result, so a caller that keeps a value must copy it.
   */
  private val latLng = LatLng()

  override fun evaluate(
    fraction: Float,
    startValue: LatLng,
    endValue: LatLng
  ): LatLng {
    latLng.latitude =
      startValue.latitude +
          ((endValue.latitude - startValue.latitude) * fraction)
    latLng.longitude =
      startValue.longitude +
          ((endValue.longitude - startValue.longitude) * fraction)
    return latLng
  }
}
