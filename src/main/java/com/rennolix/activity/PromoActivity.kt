/*
 * Shows the user's promo codes from RennolixCloud, lets them type a new code, and applies or
 * removes a promo on the shared Cart singleton. onResume reloads the list into the adapter's rows.
 * Tapping a row applies that promo and closes the screen, or removes it if it is already the
 * cart's promo. A submitted code is checked by the cloud, the list is reloaded, and the returned
 * promo is applied while the screen stays open. The adapter keeps the selected code and compares
 * it to each row to show a check mark, and analytics events follow each apply, removal, entry and
 * denial.
 */
package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.parse.ParseException
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.Cart
import com.rennolix.model.Promo
import com.rennolix.service.RennolixCloud
import com.rennolix.util.SoundEffectPlayer
import com.rennolix.util.getDaysUntil
import com.rennolix.util.isToday
import com.rennolix.util.setTitleAndMessageFromParseException
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.functions.Consumer
import java.util.Date

class PromoActivity : BaseActivity() {
  companion object {
    val tag = "PromoActivity"

    /**
     * A non-null code is stored under KEY_CODE, and onCreate reads it to open the entry dialog
     * already filled in.
     */
    fun newIntent(context: Context, code: String? = null): Intent {
      val intent = Intent(context, PromoActivity::class.java)
      code?.let { intent.putExtra(KEY_CODE, it) }
      return intent
    }

    val KEY_CODE = "code"
  }

  override var screenName: String = "Promo Codes"

  lateinit var adapter: Adapter

  /**
   * Lets the entry dialog open on its own only after the first list load; onResume clears it after
   * its first callback, so later resumes never reopen the dialog.
   */
  var showInputIfNone = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_promo)
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    showUpAffordanceIfAvailable()
    // Must be assigned before any subscription below, since each one is bound to this scope
    // through AutoDispose.
    scope = AndroidLifecycleScopeProvider.from(this)

    intent.getStringExtra(KEY_CODE)?.let { showCodeEntry(it) }

    // Seeded with the cart's current promo code so the check mark matches the cart before any tap.
    adapter = Adapter(this, arrayListOf(), Cart.getInstance().promo?.code)
    // Toggles the tapped promo: a code that differs from the cart's current one is applied, and
    // the same code is removed.
    adapter.onPromoClick = { _, promo ->
      showFullScreenLoadingView(true)
      if (promo.code != Cart.getInstance().promo?.code) {
        // Read before applyPromo changes the cart, so the replaced promo can still be tracked as
        // removed afterwards.
        val prevPromoCode = Cart.getInstance().promo?.code

        Cart.getInstance().applyPromo(promo, realm)
          .`as`(AutoDispose.autoDisposable(scope))
          .subscribe(Consumer {
            prevPromoCode?.let {
              // If no promo with the old code is found in realm, no removal event is sent.
              val prevPromo = Promo.getPromoWithCode(it, realm)
              prevPromo?.let {
                AnalyticsTracker.getInstance().trackPromoCodeRemoved(this, it, Cart.getInstance())
              }
            }
            AnalyticsTracker.getInstance().trackPromoCodeApplied(this, promo, Cart.getInstance())
            adapter.selectedCode = promo.code
            adapter.notifyDataSetChanged()
            dismissFullScreenLoadingView()
            // The screen closes only after the cart accepted the promo; on failure the spinner is
            // dismissed and the screen stays open.
            finish()
          }, Consumer {
            dismissFullScreenLoadingView()
          })
      } else {
        // Passing null clears the cart's promo.
        Cart.getInstance().applyPromo(null, realm)
          .`as`(AutoDispose.autoDisposable(scope))
          .subscribe(Consumer {
            AnalyticsTracker.getInstance().trackPromoCodeRemoved(this, promo, Cart.getInstance())
            adapter.selectedCode = null
            adapter.notifyDataSetChanged()
            // After removal the cart is refreshed, and the screen closes whether the refresh
            // succeeds or fails.
            Cart.getInstance().refresh()
              .`as`(AutoDispose.autoDisposable(scope))
              .subscribe(Consumer {
                finish()
                dismissFullScreenLoadingView()
              }, Consumer {
                finish()
                dismissFullScreenLoadingView()
              })
          }, Consumer {
            dismissFullScreenLoadingView()
          })
      }
    }
    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
  }

  override fun onStart() {
    super.onStart()
    setLightStatusBar(false)
  }

  override fun onStop() {
    super.onStop()
    setLightStatusBar(true)
  }

  override fun onResume() {
    super.onResume()
    showFullScreenLoadingView(true)
    // The error and isCache arguments are ignored; whatever list arrives replaces all rows.
    RennolixCloud.getPromoCodes { e, isCache, promoCodes ->
      adapter.rows.clear()
      adapter.rows.addAll(promoCodes.map { promo -> Adapter.Row(promo) })
      adapter.notifyDataSetChanged()
      dismissFullScreenLoadingView(true)

      // For example, a first resume that returns zero codes opens the empty entry dialog; a later
      // empty load does not, because the flag is false by then.
      if (promoCodes.isEmpty() && showInputIfNone) {
        showCodeEntry()
      }
      showInputIfNone = false
    }
  }

  /**
   * Opens an empty entry dialog.
   */
  fun fabClick(v: View) {
    showCodeEntry()
  }

  private fun showCodeEntry(code: String? = null) {
    val editTextCode = EditText(this)
    // Capitalised keyboard input plus the AllCaps filter make typed codes uppercase before they
    // are submitted.
    editTextCode.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
    editTextCode.filters = arrayOf(InputFilter.AllCaps())
    if (code != null) {
      editTextCode.setText(code)
    }

    AlertDialog.Builder(this)
      .setTitle(getString(R.string.promo_entry_dialog_title))
      .setView(editTextCode)
      .setPositiveButton(R.string.submit, { dialogInterface, i ->
        submitCode(editTextCode.text.toString())
      })
      .setNegativeButton(R.string.cancel, { dialogInterface, i -> })
      .create()
      .show()
  }

  /**
   * On failure, shows an error dialog and tracks a denial. On success, plays a sound, reloads the
   * list, then applies the returned promo. Unlike a row tap, the screen does not close.
   */
  private fun submitCode(code: String) {
    showFullScreenLoadingView(true)

    // Captured before the cloud call, so the removal event refers to the promo the cart held when
    // the code was submitted.
    val prevPromoCode = Cart.getInstance().promo?.code

    RennolixCloud.addPromoCode(code, { e, success, promoResult ->
      if (!success || promoResult == null) {
        dismissFullScreenLoadingView(true)
        val dialog = AlertDialog.Builder(this)
          .setPositiveButton(R.string.ok, { dialog, which -> })
          .apply {
            // A ParseException supplies the dialog's title and message; any other failure gets
            // only a generic error title.
            if (e is ParseException) {
              this.setTitleAndMessageFromParseException(e, getString(R.string.error))
            } else {
              this.setTitle(R.string.error)
            }
          }
          .create()
        dialog.show()

        // "0" is sent as the reason when there is no exception message.
        AnalyticsTracker.getInstance().trackPromoCodeDenied(this@PromoActivity, code, Cart.getInstance(), e?.message ?: "0")
      } else {
        SoundEffectPlayer.playPromoAddedSound(this@PromoActivity)
        AnalyticsTracker.getInstance().trackPromoCodeEntered(this@PromoActivity, promoResult, Cart.getInstance())
        RennolixCloud.getPromoCodes { e, isCache, promoCodes ->
          adapter.rows.clear()
          adapter.rows.addAll(promoCodes.map { promo -> Adapter.Row(promo) })
          adapter.notifyDataSetChanged()

          // The promo is applied only after the list reload finishes, so the new row is already
          // present when its check mark is drawn.
          Cart.getInstance().applyPromo(promoResult, realm)
            .`as`(AutoDispose.autoDisposable(scope))
            .subscribe(Consumer {
              prevPromoCode?.let {
                val prevPromo = Promo.getPromoWithCode(it, realm)
                prevPromo?.let {
                  AnalyticsTracker.getInstance().trackPromoCodeRemoved(this, it, Cart.getInstance())
                }
              }
              AnalyticsTracker.getInstance().trackPromoCodeApplied(this, promoResult, Cart.getInstance())
              adapter.selectedCode = promoResult.code
              adapter.notifyDataSetChanged()
              dismissFullScreenLoadingView(true)
            }, Consumer {
              dismissFullScreenLoadingView(true)
            })
        }
      }
    })
  }

  /**
   * Holds the activity's rows list, which is cleared and refilled in place, so
   * notifyDataSetChanged must follow each change.
   */
  class Adapter(val context: Context, val rows: ArrayList<Row>,
                var selectedCode: String?) : RecyclerView.Adapter<ViewHolder>() {
    var onPromoClick: ((viewHolder: ViewHolder, promo: Promo) -> Unit)? = null

    data class Row(val promo: Promo)

    /**
     * The callback is copied on every bind, so recycled holders always use the adapter's current
     * handler; a row is selected when its code equals selectedCode.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      holder.onPromoClick = onPromoClick
      holder.bind(rows[position], rows[position].promo.code == selectedCode)
    }

    override fun getItemCount(): Int {
      return rows.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      val itemView = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_promo, parent, false)
      return ViewHolder(itemView)
    }
  }

  class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var onPromoClick: ((viewHolder: ViewHolder, promo: Promo) -> Unit)? = null

    val textViewPromoName: TextView = view.findViewById<TextView>(R.id.textViewPromoName)
    val textViewPromoDescription: TextView = view.findViewById<TextView>(R.id.textViewPromoDescription)
    val textViewPromoExpiration: TextView = view.findViewById<TextView>(R.id.textViewPromoExpiration)
    val textViewRedeem: TextView = view.findViewById<TextView>(R.id.textViewRedeem)
    val imageViewCheckMark: ImageView = view.findViewById<ImageView>(R.id.imageViewCheckMark)

    fun bind(row: Adapter.Row, selected: Boolean) {
      val promo = row.promo
      // The label is shown in uppercase, and a null label leaves the text empty.
      textViewPromoName.text = promo.label?.toUpperCase()
      textViewPromoDescription.text = promo.display
      if (selected) {
        imageViewCheckMark.visibility = View.VISIBLE
        textViewRedeem.visibility = View.GONE
      } else {
        imageViewCheckMark.visibility = View.GONE
        textViewRedeem.visibility = View.VISIBLE
      }
      showExpirationDate(promo.expirationDate)
      // The listener is replaced on each bind, so a recycled view reports the promo it now shows.
      itemView.setOnClickListener { view ->
        onPromoClick?.invoke(this, promo)
      }
    }

    /**
     * A null date hides the label. A date that is today shows the expires-today text in red,
     * because isToday is checked before the day count is used. Otherwise the day count fills the
     * format string and is red when it is 3 or less, so 5 days shows the primary colour and 2 days
     * shows red.
     */
    fun showExpirationDate(expirationDate: Date?) {
      if (expirationDate == null) {
        textViewPromoExpiration.visibility = View.GONE
      } else {
        textViewPromoExpiration.visibility = View.VISIBLE
        val days = expirationDate.getDaysUntil()
        val isToday = expirationDate.isToday()
        val normalColor = R.color.colorPrimary
        val warningColor = R.color.rennolix_errorRed
        if (isToday) {
          textViewPromoExpiration.text = textViewPromoExpiration.context.getString(R.string.promo_code_expires_today)
          textViewPromoExpiration.setTextColor(ContextCompat.getColor(textViewPromoExpiration.context,
            R.color.rennolix_errorRed))
        } else {
          textViewPromoExpiration.text = textViewPromoExpiration.context
            .getString(R.string.promo_code_expiration_format)
            .format(days)
          textViewPromoExpiration.setTextColor(if (days > 3) {
            ContextCompat.getColor(textViewPromoExpiration.context, normalColor)
          } else {
            ContextCompat.getColor(textViewPromoExpiration.context, warningColor)
          })
        }
      }
    }
  }
}
