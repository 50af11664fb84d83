/*
 * Shows a loyalty summary screen with a collapsing app bar, a header filled from the current user
 * and loyalty info, and a vertical list. A nested adapter flattens one Info object into typed
 * rows: an optional carousel of uncompleted actions, every action, one footer text and a status
 * tier progress bar. Each row type maps to its own view holder, which fills its views in bind.
 * Each onResume subscribes to Info.info under the lifecycle scope and rebuilds the rows from the
 * adapter's own Info. The status bar is switched to dark in onStart and back to light in onStop.
 */
package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.model.loyalty.Action
import com.rennolix.model.loyalty.Info
import com.rennolix.util.AppBarLayoutShowTitleWhenCollapsedOffsetListener
import com.rennolix.util.DeeplinkHandler
import com.rennolix.view.LoyaltyHeaderView
import com.rennolix.view.viewholder.LoyaltyActionsCarouselViewHolder
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class LoyaltySummaryActivity : BaseActivity() {

    companion object {
        const val tag = "LoyaltySummaryActivity"
        /**
         * Builds a plain explicit intent with no extras, because the screen reads everything from
         * the current user and Info.instance.
         */
        fun newIntent(context: Context) = Intent(context, LoyaltySummaryActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loyalty_summary)

        setSupportActionBar(findViewById(R.id.toolbar))
        showUpAffordanceIfAvailable()
        // The built-in title is hidden here, so the offset listener added below is the only thing
        // that sets a title on the collapsing toolbar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(
                AppBarLayoutShowTitleWhenCollapsedOffsetListener(
                        collapsingToolbarLayout = findViewById(R.id.collapsingToolbar),
                        title = resources.getString(R.string.label_activity_loyalty_summary)
                )
        )

        // Must be assigned before onResume, because the subscription there is bound to this scope.
        scope = AndroidLifecycleScopeProvider.from(this)

        // The header is filled once at creation and is not updated again when Info.info emits.
        findViewById<LoyaltyHeaderView>(R.id.headerView).updateWithUserAndLoyaltyInfo(ParseUser.getCurrentUser(), Info.instance)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // This lambda becomes the info button action in StatusTierProgressBarViewHolder. The VIEW
        // intent starts only when some activity can resolve it, so a device with no browser does
        // nothing instead of throwing.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = Adapter(Info.instance) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://www.app.example/loyalty-program-benefits")
            }
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop so the status bar setting is undone whenever the screen leaves the
        // foreground.
        setLightStatusBar(false)
    }

    override fun onResume() {
        super.onResume()

        // Each resume subscribes again, and AutoDispose ends the subscription at the matching
        // lifecycle event. The emitted value is ignored: populateRows rereads the Info held by the
        // adapter. Errors are swallowed, so the list keeps its last rows.
        Info.info
                .`as`(AutoDispose.autoDisposable(scope))
                .subscribe({ loyaltyInfo ->
                    (findViewById<RecyclerView>(R.id.recyclerView).adapter as? Adapter?)?.populateRows()
                }, { e -> })
    }

    override fun onStop() {
        super.onStop()
        setLightStatusBar(true)
    }

    /**
     * Builds the row list from loyaltyInfo and forwards infoButtonClicked to the progress bar
     * holder, the only holder that uses it.
     */
    class Adapter(val loyaltyInfo: Info, val infoButtonClicked: () -> Unit) : RecyclerView.Adapter<Adapter.ViewHolder>() {

        /**
         * Cleared and rebuilt in full by every populateRows call, so no rows carry over between
         * refreshes.
         */
        private var rows: ArrayList<Row> = ArrayList()

        init {
            // Fills the rows at construction, so the list has content before Info.info emits.
            populateRows()
        }

        fun populateRows() {
            rows.clear()

            if (loyaltyInfo.actions.isNotEmpty()) {
                // Sorts uncompleted actions first (false sorts before true), then by descending
                // points. For example, A(completed, 10), B(open, 5) and C(open, 20) sort to C, B,
                // A. The carousel then gets C and B, and all three still appear below as single
                // rows.
                val actions = loyaltyInfo.actions.sortedWith(compareBy({ action -> action.isCompleted }, { action -> -action.points }))
                val unlockedActions = actions.filter { action -> !action.isCompleted }
                if (unlockedActions.isNotEmpty()) {
                    rows.add(Row(Row.ActionsCarouselData(unlockedActions)))
                }

                actions.forEach {
                    rows.add(Row(Row.ActionData(it)))
                }
            }

            // Uses the current tier's title and description when a current tier exists. Otherwise
            // it falls back to the general info text, using an empty title if infoTitle is null.
            loyaltyInfo.currentStatusTier?.let {
                rows.add(Row(Row.FooterTextData(it.tierDescriptionTitle, it.tierDescription)))
            } ?: run {
                rows.add(Row(Row.FooterTextData(loyaltyInfo.infoTitle ?: "", loyaltyInfo.infoDescription)))
            }

            // Always added, and always last, even when there are no actions. Its holder decides
            // whether the bar itself is shown.
            rows.add(Row(Row.StatusTierProgressBarData(loyaltyInfo)))

            // A full refresh is used because the whole list is replaced and no item-level changes
            // are computed.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Adapter.ViewHolder {
            // View types are enum ordinals. Any new row type needs matching branches here and in
            // getItemViewType.
            return when (viewType) {
                Row.Type.ACTIONS_CAROUSEL.ordinal -> LoyaltyActionsCarouselViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loyalty_actions_carousel, parent, false))
                Row.Type.STATUS_TIER_PROGRESS_BAR.ordinal -> StatusTierProgressBarViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loyalty_status_tier_progress, parent, false), infoButtonClicked)
                Row.Type.ACTION.ordinal -> ActionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loyalty_action, parent, false))
                Row.Type.FOOTER_TEXT.ordinal -> FooterTextViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loyalty_footer_text, parent, false))
                else -> throw Exception("Unknown viewType")
            }
        }

        override fun getItemCount(): Int = rows.size

        override fun getItemViewType(position: Int): Int {
            // The else branch throws for any other Data subclass, because Data is open.
            return when (rows[position].data) {
                is Row.ActionsCarouselData -> Row.Type.ACTIONS_CAROUSEL.ordinal
                is Row.ActionData -> Row.Type.ACTION.ordinal
                is Row.FooterTextData -> Row.Type.FOOTER_TEXT.ordinal
                is Row.StatusTierProgressBarData -> Row.Type.STATUS_TIER_PROGRESS_BAR.ordinal
                else -> throw Exception()
            }
        }

        override fun onBindViewHolder(holder: Adapter.ViewHolder, position: Int) {
            holder.bind(rows[position].data)
        }

        open class Row(val data: Data) {

            open class Data

            class ActionData(val action: Action) : Data()

            class ActionsCarouselData(val actions: List<Action>) : Data()

            class FooterTextData(val title: String, val body: String?) : Data()

            class StatusTierProgressBarData(val loyaltyInfo: Info) : Data()

            enum class Type {
                ACTIONS_CAROUSEL,
                ACTION,
                FOOTER_TEXT,
                STATUS_TIER_PROGRESS_BAR
            }

        }

        open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * A no-op by default, so each holder handles only its own data type.
             */
            open fun bind(data: Row.Data) {}
        }

        class ActionViewHolder(view: View) : ViewHolder(view) {

            private val textViewTitle: TextView = view.findViewById(R.id.textViewTitle)
            private val textViewPoints: TextView = view.findViewById(R.id.textViewPoints)
            private val imageViewCheckmark: ImageView = view.findViewById(R.id.imageViewCheckmark)

            override fun bind(data: Row.Data) {
                super.bind(data)

                // Holders are recycled, so the colours and checkmark are set in both branches so
                // that no previous row's state is left on the view.
                if (data is Row.ActionData) {
                    textViewTitle.text = data.action.title
                    textViewPoints.text = "+${data.action.points}"

                    if (data.action.isCompleted) {
                        imageViewCheckmark.visibility = View.VISIBLE
                        textViewTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.rennolix_detailText))
                        textViewPoints.setTextColor(ContextCompat.getColor(itemView.context, R.color.rennolix_detailText))
                    } else {
                        imageViewCheckmark.visibility = View.GONE
                        textViewTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.rennolix_danLeebBlack))
                        textViewPoints.setTextColor(ContextCompat.getColor(itemView.context, R.color.rennolix_saleGreen))
                    }
                    // The old listener is cleared first so a recycled view never keeps an earlier
                    // action's link.
                    itemView.setOnClickListener(null)
                    // Deeplink wins over link. When both are null the row is not clickable.
                    val deeplink = data.action.deeplink ?: data.action.link
                    deeplink?.let { link ->
                        itemView.setOnClickListener {
                            DeeplinkHandler(it.context)
                                    .withString(link)
                                    .handle()
                        }
                    }
                }
            }
        }

        class FooterTextViewHolder(view: View) : ViewHolder(view) {
            private val textViewTitle: TextView = view.findViewById(R.id.textViewTitle)
            private val textViewBody: TextView = view.findViewById(R.id.textViewBody)
            override fun bind(data: Row.Data) {
                super.bind(data)

                // Clears both texts for any other data so a recycled view shows nothing stale.
                if (data is Row.FooterTextData) {
                    textViewTitle.text = data.title
                    textViewBody.text = data.body
                } else {
                    textViewTitle.text = null
                    textViewBody.text = null
                }
            }
        }

        class StatusTierProgressBarViewHolder(view: View, val tierInfoButtonClicked: () -> Unit) : ViewHolder(view) {

            private val textViewTitle: TextView = view.findViewById(R.id.textViewTitle)
            private val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
            private val buttonInfo: ImageButton = view.findViewById(R.id.buttonInfo)
            private val progressBarContainer: RelativeLayout = view.findViewById(R.id.progressBarContainer)
            private val textViewNextTierName: TextView = view.findViewById(R.id.textViewNextTierName)
            private val textViewNextTierPoints: TextView = view.findViewById(R.id.textViewNextTierPoints)
            private val nextTierMarker: CardView = view.findViewById(R.id.viewNextTierMarker)
            private val textViewCurrentTierName: TextView = view.findViewById(R.id.textViewCurrentTierName)
            private val textViewCurrentTierPoints: TextView = view.findViewById(R.id.textViewCurrentTierPoints)
            private val currentTierMarker: CardView = view.findViewById(R.id.viewCurrentTierMarker)
            private val currentTierContainer: LinearLayout = view.findViewById(R.id.currentTierContainer)

            override fun bind(data: Row.Data) {
                super.bind(data)

                    (data as? Row.StatusTierProgressBarData)?.loyaltyInfo?.nextStatusTier?.let {

                        // Example: a next tier at 1000 points and a user with 650 points gives
                        // "350 points to <name> Status".
                        textViewTitle.text = "${it.pointValue - data.loyaltyInfo.points} points to ${it.name} Status"
                        textViewNextTierName.text = it.name
                        textViewNextTierPoints.text = "${it.pointValue} pts"

                        // If parseColor throws on the tier's hex value, the colour falls back to
                        // the app's dark text colour.
                        val nextTierColor: Int = try {
                            (Color.parseColor(it.primaryColorHex))
                        } catch (e: Exception) {
                            ContextCompat.getColor(itemView.context, R.color.rennolix_danLeebBlack)
                        }
                        textViewNextTierName.setTextColor(nextTierColor)
                        textViewNextTierPoints.setTextColor(nextTierColor)
                        nextTierMarker.setCardBackgroundColor(nextTierColor)

                        // The bar runs from 0 to the next tier's threshold. With 650 of 1000
                        // points it is 65% filled.
                        progressBar.max = it.pointValue
                        progressBar.progress = data.loyaltyInfo.points
                        // If the hex cannot be parsed, the drawable keeps the tint it already has.
                        try {
                            DrawableCompat.setTint(progressBar.progressDrawable, Color.parseColor(it.primaryColorHex))
                        } catch (e: Exception) {
                            // keep default color
                        }

                        progressBarContainer.visibility = View.VISIBLE

                        // Inside this block `it` is the current tier, which shadows the next tier.
                        data.loyaltyInfo.currentStatusTier?.let {
                            // Set visible here because a recycled holder may have hidden these
                            // views on an earlier bind.
                            arrayOf(textViewCurrentTierName, textViewCurrentTierPoints, currentTierMarker).forEach { it.visibility = View.VISIBLE }

                            val currentTierColor: Int = try {
                                (Color.parseColor(it.primaryColorHex))
                            } catch (e: Exception) {
                                ContextCompat.getColor(itemView.context, R.color.rennolix_danLeebBlack)
                            }

                            textViewCurrentTierName.setTextColor(currentTierColor)
                            textViewCurrentTierName.text = it.name
                            textViewCurrentTierPoints.setTextColor(currentTierColor)
                            textViewCurrentTierPoints.text = "${it.pointValue} pts"
                            currentTierMarker.setCardBackgroundColor(currentTierColor)

                            // The bar's width is unknown until layout, so the marker's offset is
                            // computed in a one-shot layout listener that removes itself at once.
                            progressBar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    progressBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    // The offset is proportional to the current tier's threshold
                                    // on the bar. Example: a current tier at 500, a max of 1000
                                    // and an 800 px bar give a 400 px left margin.
                                    val pxMargin = ((it.pointValue.toFloat() / progressBar.max.toFloat()) * progressBar.measuredWidth)
                                    val density = progressBar.context.resources.displayMetrics.density
                                    val layoutParams = currentTierContainer.layoutParams
                                    // The margin is applied only when the container's layout
                                    // params support margins. Otherwise the marker stays where it
                                    // is.
                                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                                        layoutParams.leftMargin = pxMargin.toInt()
                                        currentTierContainer.requestLayout()
                                    }
                                }
                            })
                        } ?: run {
                            // With a next tier but no current tier, only the current tier marker
                            // and labels are hidden, while the bar stays visible.
                            arrayOf(textViewCurrentTierName, textViewCurrentTierPoints, currentTierMarker).forEach { it.visibility = View.GONE }
                        }

                    } ?: run {
                        textViewTitle.text = itemView.context.getString(R.string.loyalty_perks_and_benefits)
                        progressBarContainer.visibility = View.GONE
                    }

                // Wired on every bind, whether or not a tier is present, so the info button always
                // runs the activity's lambda.
                buttonInfo.setOnClickListener {
                    tierInfoButtonClicked()
                }
            }

        }

    }

}
