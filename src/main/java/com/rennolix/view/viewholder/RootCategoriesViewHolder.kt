package com.rennolix.view.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.R
import com.rennolix.activity.MainMenuActivity
import com.rennolix.model.Category
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.RealmResults

/**
 * A view holder for displaying root categories.
 *
 * @param categoriesView The view to use.
 * @param rootCategories The categories to display.
 * @param categoryClickListener Handler for when a category is clicked.
 */
class RootCategoriesViewHolder(
    categoriesView: View,
    val rootCategories: RealmResults<Category>,
    val categoryClickListener: MainMenuActivity.CategoryItemAdapter.OnCategoryClickListener?
) : RecyclerView.ViewHolder(categoriesView) {

    /**
     * The adapter for the categories.
     */
    class Adapter(
        val rootCategories: RealmResults<Category>,
        val context: Context,
        val categoryClickListener: MainMenuActivity.CategoryItemAdapter.OnCategoryClickListener?
    ) : RecyclerView.Adapter<RootCategoriesViewHolder.ViewHolder>() {

        /**
         * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
         * an item.
         * <p>
         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RootCategoriesViewHolder.ViewHolder {
            // Inflated without attaching, because RecyclerView adds item views itself.
            val categoryItemView = LayoutInflater.from(parent.context).inflate(R.layout.root_categories_view_item_view, parent, false)

            return RootCategoriesViewHolder.ViewHolder(categoryItemView)
        }

        /**
         * Called by RecyclerView to display the data at the specified position. This method should
         * update the contents of the [ViewHolder.itemView] to reflect the item at the given
         * position.
         * <p>
         * Note that unlike [android.widget.ListView], RecyclerView will not call this method
         * again if the position of the item changes in the data set unless the item itself is
         * invalidated or the new position cannot be determined. For this reason, you should only
         * use the `position` parameter while acquiring the related data item inside
         * this method and should not keep a copy of it. If you need the position of an item later
         * on (e.g. in a click listener), use [ViewHolder.getBindingAdapterPosition] which
         * will have the updated adapter position.
         *
         * @param holder   The ViewHolder which should be updated to represent the contents of the
         *            item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        override fun onBindViewHolder(holder: RootCategoriesViewHolder.ViewHolder, position: Int) {
            // RealmResults items are nullable to Kotlin. The !! asserts that every position in
            // range holds a category.
            val category = rootCategories[position]!!

            holder.textView.text = category.shortSpecialName
            Picasso.with(context).load(category.icon).into(holder.imageView)

            holder.itemView.setOnClickListener {
                // The id is read on tap, not on bind, so a category without an id throws only when
                // it is clicked.
                categoryClickListener?.onCategoryClick(category.id!!, holder)
            }
        }

        /**
         * Returns the total number of items in the data set held by the adapter.
         *
         * @return The total number of items in this adapter.
         */
        override fun getItemCount(): Int {
            // The count comes from the same results that onBindViewHolder indexes, so positions
            // stay within range.
            return rootCategories.size
        }
    }

    /**
     * Category view holder
     */
    class ViewHolder(categoryView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(categoryView) {
        /**
         * Both views are required. A layout missing either id fails when the holder is created.
         */
        val imageView = categoryView.findViewById<CircleImageView>(R.id.imageViewRootCategory)!!
        val textView = categoryView.findViewById<TextView>(R.id.textViewRootCategoryName)!!
    }

    /**
     * Recycler view for showing our root categories
     */
    val recyclerView: RecyclerView = categoriesView.findViewById(R.id.recyclerView)

    /**
     * The adapter for the recycler view.
     */
    val adapter = Adapter(rootCategories, categoriesView.context, categoryClickListener)

    /**
     * Property initializers run in source order, so recyclerView and adapter above are already set
     * when this block runs.
     */
    init {
        // Basic view configuration
        recyclerView.let { list ->
            list.layoutManager = LinearLayoutManager(categoriesView.context, RecyclerView.HORIZONTAL, false)
            // The holder creates its adapter once and reuses it for the lifetime of the holder.
            list.adapter = adapter
        }
    }

    companion object {
        /**
         * Class tag name
         */
        const val tag = "RootCategoriesViewHolder"

        /**
         * The layout resource ID for the root categories view.
         */
        @JvmField
        val layoutResourceID = R.layout.root_categories_view

        fun create(view: View, rootCategories: RealmResults<Category>,
                   categoryClickListener: MainMenuActivity.CategoryItemAdapter.OnCategoryClickListener?) =
            RootCategoriesViewHolder(view, rootCategories, categoryClickListener)
    }
}
