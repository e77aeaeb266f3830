/*
 * Shows subscription duration choices as tappable buttons in a RecyclerView. Each row has a dollar
 * price plus a duration label and, when a free trial exists, a second line announcing it.
 * onBindViewHolder picks the Amazon or Google store price for each row from a global platform
 * flag. Both bind paths share the same styling: colors read from CachingManager and an optional
 * shared typeface. A tap sends the row's position to the constructor callback, which the caller
 * must map back into the same list it passed in.
 */
package core2.maz.com.core2.ui.themes.interstitial

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import core2.maz.com.core2.R
import core2.maz.com.core2.application.MyApplication
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.responsemodel.SubscriptionsMetaData
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.primaryButtonColor
import core2.maz.com.core2.utills.primaryButtonTitleColor

class SubscriptionDurationAdapter(
    private var durationDataList: List<SubscriptionsMetaData>,
    private var secondaryTypeface: Typeface?,
    private var onItemClickEvent: (Int) -> Unit
) : RecyclerView.Adapter<SubscriptionDurationAdapter.SubscriptionDurationViewHolder>() {
    val feedData = CachingManager.getAppFeed()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionDurationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.subscribe_duration_options_multiple_item, parent, false)
        return SubscriptionDurationViewHolder(view)
    }

    override fun onBindViewHolder(holder: SubscriptionDurationViewHolder, position: Int) {
        // The flag is read at bind time, so one adapter never mixes Amazon and Google prices in a
        // single pass.
        if (AppConstants.isAmazon){
            holder.bindAmazonPlatformData(position)
        }else{
            holder.bindGooglePlatformData(position)
        }

    }

    override fun getItemCount(): Int {
        return durationDataList.size
    }

    inner class SubscriptionDurationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val subscribeDurationLLWithMultipleView: LinearLayout = itemView.findViewById(R.id.subscribeDurationLLWithMultipleView)
        val subscribeDurationMultipleUpperTV: TextView = itemView.findViewById(R.id.subscribeDurationMultipleUpperTV)
        val subscribeDurationMultipleLowerTV: TextView = itemView.findViewById(R.id.subscribeDurationMultipleLowerTV)

        /**
         * The listener is set once per holder rather than per bind, so it must read the position
         * at click time instead of capturing the bound position.
         */
        init {
            subscribeDurationLLWithMultipleView.setOnClickListener {
                // adapterPosition is the holder's current position, which stays correct after
                // items shift without a rebind.
                onItemClickEvent.invoke(adapterPosition)
            }
        }

        fun bindAmazonPlatformData(position: Int) {
            val data = durationDataList[position]
            // A null duration is passed as 0, so the label falls back to whatever the duration
            // helper returns for 0.
            subscribeDurationMultipleUpperTV.text = ("$" + data.iap?.amazon?.price + AppUtils.getDurationStringForSubscriptionDuration(data.duration ?: 0))
            subscribeDurationMultipleUpperTV.setTextColor(CachingManager.getColor(primaryButtonTitleColor))
            // A null freeTrial counts as 0, which hides the second line.
            if ((data.freeTrial?:0) > 0) {
                subscribeDurationMultipleLowerTV.visibility = View.VISIBLE
                subscribeDurationMultipleLowerTV.text =
                    ("${MyApplication.getAppContext().getString(R.string.text_start_with_a)} ${AppUtils.getFreeTrialText(data.freeTrial?:0)}")
                subscribeDurationMultipleLowerTV.setTextColor(CachingManager.getColor(primaryButtonTitleColor))
            } else {
                // Holders are recycled, so hiding the line here stops an earlier row's trial text
                // from showing on a row without a trial.
                subscribeDurationMultipleLowerTV.visibility = View.GONE
            }
            (subscribeDurationLLWithMultipleView.background as GradientDrawable).setColor(CachingManager.getColor(primaryButtonColor))
            // With no typeface supplied, the rows keep the font set in the layout.
            secondaryTypeface?.let { font ->
                subscribeDurationMultipleUpperTV.typeface = font
                subscribeDurationMultipleLowerTV.typeface = font
            }
        }
        /**
         * Matches the Amazon path except for the Google price and the free-trial text helper it
         * uses.
         */
        fun bindGooglePlatformData(position: Int) {
            val data = durationDataList[position]
            subscribeDurationMultipleUpperTV.text = ("$" + data.iap?.google?.price + AppUtils.getDurationStringForSubscriptionDuration(data.duration ?: 0))
            subscribeDurationMultipleUpperTV.setTextColor(CachingManager.getColor(primaryButtonTitleColor))
            if ((data.freeTrial?:0) > 0) {
                subscribeDurationMultipleLowerTV.visibility = View.VISIBLE
                subscribeDurationMultipleLowerTV.text =
                    ("${MyApplication.getAppContext().getString(R.string.text_start_with_a)} ${AppUtils.getSubscriptionFreeTrialText(data.freeTrial?:0)}")
                subscribeDurationMultipleLowerTV.setTextColor(CachingManager.getColor(primaryButtonTitleColor))
            } else {
                subscribeDurationMultipleLowerTV.visibility = View.GONE
            }
            (subscribeDurationLLWithMultipleView.background as GradientDrawable).setColor(CachingManager.getColor(primaryButtonColor))
            secondaryTypeface?.let { font ->
                subscribeDurationMultipleUpperTV.typeface = font
                subscribeDurationMultipleLowerTV.typeface = font
            }
        }
    }
}
