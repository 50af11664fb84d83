/*
 * Inflates a tip-picking layout into this RelativeLayout and reports the user's choice through two
 * optional callbacks. The four rate buttons report a fraction through onPercentageSelected. The
 * "other" button reveals the custom row (edit text, cancel, done) with a circular animation and
 * then focuses the field. Done, whether from the button or the keyboard's done action, parses the
 * typed amount, rounds it to two decimals, hides the row and reports it through
 * onCustomAmountSelected; cancel only hides the row. Highlighting is shared selected state that
 * deselectAllButton clears before each new choice.
 */
package com.rennolix.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import com.rennolix.R
import java.util.Locale
import kotlin.math.hypot

class TipAmountView(context: Context, attrs: AttributeSet?): RelativeLayout(context, attrs) {
	//region Lifecycle & Setup

	val button0: Button
	val button10: Button
	val button15: Button
	val button20: Button
	val buttonCancel: Button
	val buttonOther: Button
	val buttonDone: Button
	val editTextCustomAmount: EditText

	/**
	 * The child fields can only be looked up after inflate has attached the layout, because
	 * findViewById searches this view's own children.
	 */
	init {
		View.inflate(context, R.layout.tip_amount, this)

		this.button0 = this.findViewById(R.id.button0)
		this.button10 = this.findViewById(R.id.button10)
		this.button15 = this.findViewById(R.id.button15)
		this.button20 = this.findViewById(R.id.button20)
		this.buttonCancel = this.findViewById(R.id.buttonCancel)
		this.buttonOther = this.findViewById(R.id.buttonOther)
		this.buttonDone = this.findViewById(R.id.buttonDone)
		this.editTextCustomAmount = this.findViewById(R.id.editTextCustomAmount)

        val buttons = arrayListOf(this.button0, this.button10, this.button15, this.button20)
        for (button in buttons) {
            button.setOnClickListener { v -> this.amountClick(v) }
        }
        // The listener returns true for every action ID, so each action is consumed here; only
        // IME_ACTION_DONE takes the done path, after the field gives up focus.
        this.editTextCustomAmount.setOnEditorActionListener { tv, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                this.editTextCustomAmount.clearFocus()
                this.doneClick(this.buttonDone)
            }
            true
        }
		this.buttonOther.setOnClickListener { v -> this.otherClick(v) }
		this.buttonDone.setOnClickListener { v -> this.doneClick(v) }
		this.buttonCancel.setOnClickListener { v -> this.cancelClick(v) }
	}

	/**
	 * Receives a fraction rather than a currency amount, for example 0.15 from button15.
	 */
	var onPercentageSelected: ((TipAmountView, Double) -> Unit)? = null
	var onCustomAmountSelected: ((TipAmountView, Double) -> Unit)? = null

	//endregion

	//region Actions

	fun amountClick(v: View) {
		// Clearing every button first leaves only the tapped one highlighted.
		this.deselectAllButton()
		(v as? Button)?.let {
			it.isSelected = true
			// Only the four rate buttons map to a value; any other Button passed in is cleared and
			// highlighted but fires no callback.
			this.amountForButton(it)?.let { amount ->
				this.onPercentageSelected?.invoke(this, amount)
			}
		}
	}

	fun cancelClick(v: View) {
		this.hideCustomInputViews()
    }

	fun otherClick(v: View) {
		// Other buttons are not cleared here, so a previously chosen rate stays highlighted until
		// done runs.
		this.buttonOther.isSelected = true
		// The focus request runs from the reveal animation's end listener, after the field has
		// expanded.
		this.showCustomInputViews { this.editTextCustomAmount.requestFocus() }
    }

	fun doneClick(v: View) {
		this.deselectAllButton()
		this.buttonOther.isSelected = true
        try {
            val n = this.editTextCustomAmount.text.toString().toDouble()
            val value = String.format(Locale.US, "%.02f", n)
            this.editTextCustomAmount.setText(value)
            this.hideCustomInputViews()
            this.onCustomAmountSelected?.invoke(this, value.toDouble())
        } catch (error: Exception) {
            this.hideCustomInputViews()
        }
    }

	//endregion

	//region Helpers

	private fun amountForButton(button: Button): Double? {
		// Each branch matches the exact button instance.
		return when (button) {
			this.button0 -> 0.0
			this.button10 -> 0.1
			this.button15 -> 0.15
			this.button20 -> 0.2
			else -> null
		}
	}

	/**
	 * Cancel and done are included, so they also lose any highlight.
	 */
	private fun deselectAllButton() {
		for (button in arrayListOf(this.button0, this.button10, this.button15, this.button20, this.buttonOther,
				this.buttonCancel, this.buttonDone)) {
			button.isSelected = false
		}
	}

	/**
	 * The reveal centre and radius come from this whole view's size, not the edit text's; a
	 * 400×200 view gives centre (200, 100) and radius hypot(200, 100) ≈ 223.6.
	 */
	private fun showCustomInputViews(animated: Boolean = true, completion: (() -> Unit)? = null) {
		if (animated) {
			val width = this.width / 2
			val height = this.height / 2
			val radius = hypot(width.toDouble(), height.toDouble()).toFloat()

			val anim = ViewAnimationUtils.createCircularReveal(this.editTextCustomAmount, width, height, 0f, radius)
			anim.addListener(object : Animator.AnimatorListener {
				override fun onAnimationEnd(animator: Animator) {
					completion?.invoke()
				}

				override fun onAnimationCancel(animator: Animator) {}

				override fun onAnimationRepeat(animator: Animator) {}

				override fun onAnimationStart(animator: Animator) {}
			})

			// All three views must be visible before the reveal starts, otherwise the expanding
			// circle would show nothing.
			this.showCustomInputViews(animated = false)
			anim.start()
		} else {
			this.buttonCancel.visibility = View.VISIBLE
			this.buttonDone.visibility = this.buttonCancel.visibility
			this.editTextCustomAmount.visibility = this.buttonCancel.visibility
		}
	}

	private fun hideCustomInputViews(animated: Boolean = true) {
		if (animated) {
			val width = this.width / 2
			val height = this.height / 2
			val radius = hypot(width.toDouble(), height.toDouble()).toFloat()

			// The circle shrinks from the full radius to 0. The field becomes invisible only in
			// the end listener, so it stays on screen while shrinking, whereas cancel and done
			// disappear at once.
			val anim = ViewAnimationUtils.createCircularReveal(this.editTextCustomAmount, width, height, radius, 0f)
			anim.addListener(object : Animator.AnimatorListener {
				override fun onAnimationEnd(animator: Animator) {
					this@TipAmountView.editTextCustomAmount.visibility = View.INVISIBLE
				}

				override fun onAnimationCancel(animator: Animator) {}

				override fun onAnimationRepeat(animator: Animator) {}

				override fun onAnimationStart(animator: Animator) {}
			})

			this.buttonCancel.visibility = View.INVISIBLE
			this.buttonDone.visibility = this.buttonCancel.visibility
			anim.start()
		} else {
			this.buttonCancel.visibility = View.INVISIBLE
			this.buttonDone.visibility = this.buttonCancel.visibility
			this.editTextCustomAmount.visibility = this.buttonCancel.visibility
		}
	}

	//endregion
}
