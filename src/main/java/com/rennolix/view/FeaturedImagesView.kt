/*
 * Shows a horizontal, endlessly repeating carousel of Featurable images that can advance by
 * itself. Setting featuredItems hands the list to the nested adapter, which reports a huge item
 * count and maps positions back into the list by modulo, then jumps near the middle so scrolling
 * works both ways. A snap helper settles on one item, which is reported to onScrollListener, and
 * clicks open the item's link through DeeplinkHandler. startAnimating runs a Timer whose ticks go
 * to a Handler that advances one item, until stopAnimating cancels it.
 */
package com.rennolix.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.R
import com.rennolix.model.Featurable
import com.rennolix.util.DeeplinkHandler
import com.rennolix.util.LinearPageSnapHelper
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.featured_items.view.*
import java.util.Timer
import java.util.TimerTask

class FeaturedImagesView(val initContext: Context, val attrs: AttributeSet?) : RelativeLayout(initContext, attrs) {
    class FeaturedItemAdapter(var featuredItems: List<Featurable>,
                              val context: Context,
                              val onFeaturedItemClickListener: OnFeaturedItemClickListener?
    ) : RecyclerView.Adapter<FeaturedItemAdapter.ViewHolder>() {
        /**
         * With two or more items the count is Integer.MAX_VALUE so the list seems endless; one
         * item or an empty list reports its real size, so a single item does not repeat.
         */
        override fun getItemCount(): Int {
            if (featuredItems.size > 1) {
                return Integer.MAX_VALUE
            } else {
                return featuredItems.size
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_featured_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Folds the position back into the list: with 3 items, position 1073741824 gives index
            // 1. An empty list never gets here because its count is 0.
            val index = (position) % featuredItems.size
            holder.bind(featuredItems[index], onFeaturedItemClickListener)
        }

        class ViewHolder(featuredItemView: View) : RecyclerView.ViewHolder(featuredItemView) {
            val imageViewFeaturedItem: ImageView = featuredItemView.findViewById(R.id.imageViewItem)
            fun bind(featurable: Featurable, listener: OnFeaturedItemClickListener?) {
                // Set image.
                try {
                    Picasso.with(itemView.context)
                            .load(featurable.getFeaturableImageURL())
                            .fit()
                            .centerCrop()
                            .priority(Picasso.Priority.HIGH)
                            .into(imageViewFeaturedItem)
                } catch (e: Exception) {
                    imageViewFeaturedItem.setImageDrawable(null)
                }

                itemView.setOnClickListener {listener?.onFeaturedItemClick(featurable, this)}
            }
        }

        interface OnFeaturedItemClickListener {
            fun onFeaturedItemClick(item: Featurable, view: ViewHolder)
        }

        interface OnFeaturedItemScrollListener {
            fun onScrollToFeaturedItem(item: Featurable, view: FeaturedImagesView)
        }

    }

    val featuredTag = "FeaturedImagesView"

    var isAnimating = false
    var onScrollListener: FeaturedItemAdapter.OnFeaturedItemScrollListener? = null
    var featuredItems: List<Featurable> = arrayListOf()
        set(value) {
            // The adapter gets the new list first so the scroll target below exists in its new
            // item count.
            field = value
            adapter.featuredItems = value
            adapter.notifyDataSetChanged()
            if (!featuredItems.isEmpty()) {
                // Start near the middle of the endless list, aligned to the first item.
                val startingPos = (Integer.MAX_VALUE / 2 / featuredItems.size) * featuredItems.size
                recyclerViewItems.layoutManager?.scrollToPosition(startingPos)
            }
        }
    var secondsPerItem: Long = 6
    lateinit var adapter: FeaturedItemAdapter
    lateinit var snapHelper: LinearPageSnapHelper
    lateinit var timerHandler: Handler
    var timer: Timer? = null

    init {
        View.inflate(initContext, R.layout.featured_items, this)

        // Reads the first FeaturedImagesView styleable attribute as seconds per item, keeping 6
        // when it is absent; the typed array is recycled even if reading throws.
        val a = initContext.theme.obtainStyledAttributes(attrs, R.styleable.FeaturedImagesView, 0, 0)
        try {
            secondsPerItem = a.getInteger(0, secondsPerItem.toInt()).toLong()
        } finally {
            a.recycle()
        }

        adapter = FeaturedItemAdapter(featuredItems, context, object : FeaturedItemAdapter.OnFeaturedItemClickListener {
            override fun onFeaturedItemClick(item: Featurable, view: FeaturedItemAdapter.ViewHolder) {
                // A click opens a deep link only when the item has a link URL; otherwise it does
                // nothing.
                item.getFeaturableLinkURL()?.also {
                    DeeplinkHandler(initContext)
                            .withString(it)
                            .withActionType(DeeplinkHandler.ActionType.CLICK)
                            .handle()
                }
            }
        })
        recyclerViewItems.adapter = adapter
        recyclerViewItems.layoutManager = LinearLayoutManager(initContext, RecyclerView.HORIZONTAL, false)
        recyclerViewItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && featuredItems.size > 0) {
                    // Maps the adapter position to a list index by modulo. If no item is fully
                    // visible the position is -1, giving index -1, and the resulting exception is
                    // caught and logged.
                    val idx = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() % featuredItems.size
                    try {
                        val featuredItem = featuredItems[idx]
                        onScrollListener?.onScrollToFeaturedItem(featuredItem, this@FeaturedImagesView)
                    } catch (e: Exception) {
                        Log.e(featuredTag, e.toString())
                    }
                }
            }
        })
        snapHelper = LinearPageSnapHelper()
        snapHelper.attachToRecyclerView(recyclerViewItems)

        // The Handler is bound to the constructing thread, normally the main thread, so ticks
        // posted from the Timer's background thread scroll the RecyclerView there.
        timerHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    val snapView = snapHelper.findSnapView(recyclerViewItems.layoutManager)
                    if (snapView != null && recyclerViewItems.layoutManager != null) {
                        val pos = recyclerViewItems.layoutManager!!.getPosition(snapView)
                        // Advances one past the snapped item; at the end of the count it wraps to
                        // 0, which is jumped to without animation. With a single item the count is
                        // 1, so every tick jumps to position 0.
                        val newPos = (pos + 1) % (recyclerViewItems.layoutManager!!.itemCount)
                        if (newPos == 0 ) {
                            recyclerViewItems.layoutManager!!.scrollToPosition(newPos)
                        } else {
                            recyclerViewItems.smoothScrollToPosition(newPos)
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The isAnimating guard stops a second Timer from starting. The interval is in milliseconds:
     * the default 6 seconds gives 6000 for both first delay and period.
     */
    fun startAnimating() {
        if (isAnimating) return
        isAnimating = true
        val interval = secondsPerItem * 1000
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                val msg2 = timerHandler.obtainMessage()
                msg2.sendToTarget()
            }
        }, interval, interval)
    }

    fun stopAnimating() {
        if (isAnimating) {
            isAnimating = false
            // Cancelling stops further ticks and purge clears cancelled tasks; a message already
            // posted to the handler can still advance one more item.
            timer?.cancel();
            timer?.purge();
        }
    }


}
