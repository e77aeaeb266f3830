/*
 * Shows a list of MorePurchaseModel purchase options in a RecyclerView and reports a tapped row
 * back through the callback as its adapter position. getItemViewType returns each item's typeID,
 * with null turned into 0. onCreateViewHolder inflates one of three row layouts for that type, and
 * onBindViewHolder switches on the same typeID to cast the holder and call its bind. The two
 * switches must pair the same types with the same holder classes, or the cast fails when a row is
 * bound. Each bind rereads colors through CachingManager and applies the optional secondary
 * typeface.
 */
package core2.maz.com.core2.ui.themes.interstitial

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.R
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.responsemodel.MorePurchaseModel
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Feed
import core2.maz.com.core2.utills.convertEventUTCTimeToLocalRegionTime
import core2.maz.com.core2.utills.getPrimaryButtonColor
import core2.maz.com.core2.utills.getPrimaryButtonTitleColor
import core2.maz.com.core2.utills.getPrimaryFontColor
import core2.maz.com.core2.utills.getRentalTimes
import core2.maz.com.core2.utills.getSecondaryButtonColor
import core2.maz.com.core2.utills.getSecondaryButtonTitleColor

/**
 * dataList is read by index in every bind and click, so a new list has to be followed by a
 * RecyclerView notify call. callback receives the index of the tapped row within dataList.
 */
class MorePurchaseOptionsAdapter(private var dataList: List<MorePurchaseModel>,
                                 private var secondaryTypeface : Typeface?,
                                 private var callback: ((Int) -> Unit)) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private val feedData: Feed? = CachingManager.getAppFeed()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types 921 and 923 share the single-line layout, and 920 and 922 share the two-line
        // layout. Every other value, including the 0 that stands for a null typeID, gets the
        // default layout.
        return when (viewType) {
            921 -> {
                MorePurchaseOptionsSingleViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.more_purchase_options_single_item, parent, false))

            }
            922 -> {
                MorePurchaseOptionsMultipleViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.more_purchase_options_multiple_item, parent, false))

            }
            923 -> {
                MorePurchaseOptionsSingleViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.more_purchase_options_single_item, parent, false))
            }
            920 -> {
                MorePurchaseOptionsMultipleViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.more_purchase_options_multiple_item, parent, false))
            }
            else -> {
                MorePurchaseOptionsDefaultViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.more_purchase_options_default_item, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This switches on typeID rather than on the holder's viewType. A null typeID reaches the
        // else branch here, which matches the default holder that viewType 0 created.
        when (dataList[position].typeID) {
            921 -> {
                (holder as MorePurchaseOptionsAdapter.MorePurchaseOptionsSingleViewHolder).bind(position)
            }
            922 -> {
                (holder as MorePurchaseOptionsAdapter.MorePurchaseOptionsMultipleViewHolder).bind(position)
            }
            923 -> {
                (holder as MorePurchaseOptionsAdapter.MorePurchaseOptionsSingleViewHolder).bind(position)
            }
            920 ->{
                (holder as MorePurchaseOptionsMultipleViewHolder).bind(position)
            }
            else -> {
                (holder as MorePurchaseOptionsAdapter.MorePurchaseOptionsDefaultViewHolder).bind(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return this.dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Null becomes 0 so that the row falls through to the default layout in
        // onCreateViewHolder.
        return dataList[position].typeID ?: 0
    }

    /**
     * A row with a heading and one text line. The click listener is attached once, when the holder
     * is created, not on each bind.
     */
    private inner class MorePurchaseOptionsSingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val morePurchaseSingleItemHeadingTV: TextView = itemView.findViewById(R.id.morePurchaseSingleItemHeadingTV)
        val morePurchaseSingleTV: TextView = itemView.findViewById(R.id.morePurchaseSingleTV)
        val morePurchaseLLWithSingleView: LinearLayout = itemView.findViewById(R.id.morePurchaseLLWithSingleView)

        init {
            morePurchaseLLWithSingleView.setOnClickListener {
                // adapterPosition is read when the tap happens, not captured at bind time, so the
                // index stays correct after rows move. It can be RecyclerView.NO_POSITION (-1)
                // while the row is being removed.
                callback.invoke(adapterPosition)
            }
        }

        fun bind(position: Int) {

            val purchaseOption = dataList[position]
            morePurchaseSingleItemHeadingTV.text = purchaseOption.typeName
            morePurchaseSingleItemHeadingTV.setTextColor(CachingManager.getColor(getPrimaryFontColor()))

            // Only type 923 appends a store price, and 921 shows the title alone. For example,
            // title "Ticket" with a Google price of 4.99 shows "Ticket $ 4.99".
            if (purchaseOption.typeID == 923) {
                // AppConstants.isAmazon chooses between the Amazon and the Google store price.
                if (AppConstants.isAmazon){
                    morePurchaseSingleTV.text = purchaseOption.title + " $ " + purchaseOption.iap?.amazon?.price?.toString();
                }else{
                    morePurchaseSingleTV.text = purchaseOption.title + " $ " + purchaseOption.iap?.google?.price?.toString();
                }
            } else {
                morePurchaseSingleTV.text = purchaseOption.title
            }
            morePurchaseSingleTV.setTextColor(CachingManager.getColor(getPrimaryButtonTitleColor()))
            val headingOne = purchaseOption.typeName
            // Visibility is only ever set to VISIBLE here. With an empty typeName, the heading
            // keeps whatever visibility the layout or an earlier bind gave it.
            if (!headingOne.isNullOrEmpty()) {
                morePurchaseSingleItemHeadingTV.visibility = View.VISIBLE
            }

            (morePurchaseLLWithSingleView.background as GradientDrawable).setColor(CachingManager.getColor(getPrimaryButtonColor()))
            morePurchaseLLWithSingleView.visibility = View.VISIBLE

            // With a null typeface, the fonts from the layout stay in place.
            secondaryTypeface?.let {
                morePurchaseSingleItemHeadingTV.setTypeface(it)
                morePurchaseSingleTV.setTypeface(it)
            }
        }
    }

    /**
     * A row with a heading, an upper line of title and price, and a lower line of time text. Both
     * type 920 and type 922 use it.
     */
    private inner class MorePurchaseOptionsMultipleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val morePurchaseMultipleItemHeadingTV: TextView = itemView.findViewById(R.id.morePurchaseMultipleItemHeadingTV)
        val morePurchaseMultipleUpperTV: TextView = itemView.findViewById(R.id.morePurchaseMultipleUpperTV)
        val morePurchaseMultipleLowerTV: TextView = itemView.findViewById(R.id.morePurchaseMultipleLowerTV)
        val morePurchaseLLWithMultipleView: LinearLayout = itemView.findViewById(R.id.morePurchaseLLWithMultipleView)

        init {
            morePurchaseLLWithMultipleView.setOnClickListener {
                callback.invoke(adapterPosition)
            }
        }

        fun bind(position: Int) {

            val purchaseOption = dataList[position]
            morePurchaseMultipleItemHeadingTV.text = purchaseOption.typeName
            morePurchaseMultipleItemHeadingTV.setTextColor(CachingManager.getColor(getPrimaryFontColor()))
            // Unlike the single row, this row appends the store price for every type it shows.
            if (AppConstants.isAmazon){
                morePurchaseMultipleUpperTV.text = purchaseOption.title + " $ " + purchaseOption.iap?.amazon?.price?.toString();
            }else{
                morePurchaseMultipleUpperTV.text = purchaseOption.title + " $ " + purchaseOption.iap?.google?.price?.toString();
            }
            morePurchaseMultipleUpperTV.setTextColor(CachingManager.getColor(getPrimaryButtonTitleColor()))

            // Rentals show their rental window, other types the event start time
            val lower = if (purchaseOption.typeID == 920) {
                // Missing rental bounds are passed to getRentalTimes as 0L, so it always receives
                // numbers.
                getRentalTimes(
                    purchaseOption.rentalStartTime ?: 0L, purchaseOption.rentalFinishTime ?: 0L)
            } else {
                convertEventUTCTimeToLocalRegionTime(purchaseOption.eventStartTime)
            }
            // TextUtils.isEmpty treats null and "" alike. The lower line is set to VISIBLE or GONE
            // on every bind, so a recycled row never keeps an earlier item's time.
            if (!TextUtils.isEmpty(lower)) {
                morePurchaseMultipleLowerTV.text = lower
                morePurchaseMultipleLowerTV.visibility = View.VISIBLE
            } else {
                morePurchaseMultipleLowerTV.visibility = View.GONE
            }
            morePurchaseMultipleLowerTV.setTextColor(CachingManager.getColor(getPrimaryButtonTitleColor()))
            val headingOne = purchaseOption.typeName
            if (!headingOne.isNullOrEmpty()) {
                morePurchaseMultipleItemHeadingTV.visibility = View.VISIBLE
            }

            (morePurchaseLLWithMultipleView.background as GradientDrawable).setColor(CachingManager.getColor(getPrimaryButtonColor()))
            morePurchaseLLWithMultipleView.visibility = View.VISIBLE

            secondaryTypeface?.let {
                morePurchaseMultipleItemHeadingTV.setTypeface(it)
                morePurchaseMultipleUpperTV.setTypeface(it)
                morePurchaseMultipleLowerTV.setTypeface(it)
            }
        }
    }

    /**
     * A single-label row for every typeID that is not handled above. It uses the secondary button
     * colors, while the priced rows use the primary ones.
     */
    private inner class MorePurchaseOptionsDefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val morePurchaseDefaultTV: TextView = itemView.findViewById(R.id.morePurchaseDefaultTV)
        val morePurchaseLLDefaultView: LinearLayout = itemView.findViewById(R.id.morePurchaseLLDefaultView)

        init {
            morePurchaseLLDefaultView.setOnClickListener {
                callback.invoke(adapterPosition)
            }
        }

        fun bind(position: Int) {

            val purchaseOption = dataList[position]
            // Only typeName is shown. The title and price are not displayed in this layout.
            morePurchaseDefaultTV.text = purchaseOption.typeName
            morePurchaseDefaultTV.setTextColor(CachingManager.getColor(getSecondaryButtonTitleColor()))

            (morePurchaseLLDefaultView.background as GradientDrawable).setColor(CachingManager.getColor(getSecondaryButtonColor()))
            morePurchaseLLDefaultView.visibility = View.VISIBLE

            secondaryTypeface?.let {
                morePurchaseDefaultTV.setTypeface(it)
            }
        }
    }
}
