/*
 * Binds each CountdownBean to a swipeable list row. The row shows the title, the target date, and
 * the whole number of days between today and that date, with a large accent-colored number and a
 * smaller unit character. One shared ViewBinderHelper, keyed by bean id, lets at most one row stay
 * open. Opening a row passes its id to deleteListener through CountdownSwipeListener. Child views
 * whose clicks the host handles are registered in init.
 */
package app.client.camera.module.feature.countdown.adapter

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.countdown.bean.CountdownBean
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 倒计时列表适配器
 *
 */
class CountdownAdapter : BaseQuickAdapter<CountdownBean, BaseViewHolder>(R.layout.dk_layout_camera_time_counting_item) {
    /**
     * Shared by all rows and keyed by the string passed to bind, so a row's open or closed state
     * follows its bean rather than the recycled view.
     */
    val binderHelper = ViewBinderHelper()
    /**
     * Set by the host; while null, opening a row has no effect.
     */
    var deleteListener: OnDeleteListener? = null


    init {
        // Opening one row closes whichever row was open before.
        binderHelper.setOpenOnlyOne(true)
        addChildClickViewIds(R.id.mCountdownDeleteTv)
        addChildClickViewIds(R.id.mEditGroup)
        addChildClickViewIds(R.id.mCountdownEditTv)
        addChildClickViewIds(R.id.mCountdownTimeTv)
        addChildClickViewIds(R.id.mCountdownType)
    }

    override fun convert(holder: BaseViewHolder, item: CountdownBean) {
        // Month and day are not zero-padded, and the parse below still accepts single-digit fields
        // for MM and dd.
        val countTime = "${item.mYear}-${item.mMonth}-${item.mDay}"
        //计算时间差
        val dataNow = Date(System.currentTimeMillis())
        val todayCalendar = Calendar.getInstance()
        todayCalendar.time = dataNow
        // Truncating to midnight makes the difference count calendar days rather than the hours
        // left.
        todayCalendar[Calendar.HOUR_OF_DAY] = 0
        todayCalendar[Calendar.MINUTE] = 0
        todayCalendar[Calendar.SECOND] = 0
        todayCalendar[Calendar.MILLISECOND] = 0

        var date: Date?
        val format = SimpleDateFormat("yyyy-MM-dd")
        // SimpleDateFormat.parse throws ParseException when the text cannot be parsed, so the null
        // check below does not catch malformed dates.
        date = format.parse(countTime)
        var diff = 0
        if (null != date){
            val endCalendar = Calendar.getInstance()
            endCalendar.time = date
            endCalendar[Calendar.HOUR_OF_DAY] = 0
            endCalendar[Calendar.MINUTE] = 0
            endCalendar[Calendar.SECOND] = 0
            endCalendar[Calendar.MILLISECOND] = 0

            // Whole days from milliseconds, rounded, since a daylight-saving change makes a day 23 or
            // 25 hours: 3 days ahead is 259,200,000 / 1000 / 3600 / 24 = 3, and 255,600,000 also 3.
            diff = ((endCalendar.time.time - todayCalendar.time.time) / 1000 / 3600 / 24.0).roundToInt()
        }
        // Titles longer than five characters keep their first five, followed by "...".
        val title = if (item.title.length <= 5){
            item.title
        } else {
            item.title.substring(0,5) + "..."
        }
        // A diff of 0 (the date is today) gets the "还有" wording, like future dates.
        if (diff >= 0){
            holder.setText(R.id.mCountdownTitleTv, "距离" + title + " 还有")
        } else {
            holder.setText(R.id.mCountdownTitleTv,"距离" +  title +" 已经")
        }
        holder.setText(R.id.mCountdownAllTime,"${item.mYear}.${item.mMonth}.${item.mDay}")

        // The sign is dropped, and the wording above tells past from future; a diff of -12 shows
        // "12天".
        val str = abs(diff).toString() + "天"
        val strSpannableString = SpannableString(str)
        //字体颜色
        val accentColor = ContextCompat.getColor(context, R.color.dk_color_FF7E51)
        // The number is [0, length-1) and the unit character is the last index; for "12天" (length
        // 3) the number covers 0..2 and the unit covers 2..3.
        strSpannableString.setSpan(ForegroundColorSpan(accentColor), 0, str.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        //字体大小
        strSpannableString.setSpan(AbsoluteSizeSpan(22, true), 0, str.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        strSpannableString.setSpan(AbsoluteSizeSpan(13, true), str.length - 1, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        strSpannableString.setSpan(ForegroundColorSpan(accentColor), str.length - 1, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        //倒计时字体颜色大小
        holder.setText(R.id.mOptionTimeTv,strSpannableString)
        val mOptionTimeTv = holder.getView<TextView>(R.id.mOptionTimeTv)
        // getFont returns null when the font cannot be loaded, and the view then keeps its current
        // typeface.
        val typeface : Typeface? = ResourcesCompat.getFont(context, R.font.dk_countdown)
        if (typeface != null){
            mOptionTimeTv.typeface = typeface
        }

        val typeIconRes = when(item.mIncident){
            "生日" -> R.mipmap.img_dk_camera_countdown_birthday
            "节日" -> R.mipmap.img_dk_camera_countdown_festival
            "工作" -> R.mipmap.img_dk_camera_countdown_work
            "纪念日" -> R.mipmap.img_dk_camera_countdown_anniversary
            else -> R.mipmap.img_dk_camera_countdown_other
        }
        holder.setImageResource(R.id.mCountdownType, typeIconRes)
        holder.setTextColorRes(R.id.mOptionTimeTv,R.color.dk_color_FF7E51)


        binderHelper.bind(holder.getView(R.id.mSwipeItem), item.id.toString())
        val mSwipeItem = holder.getView<SwipeRevealLayout>(R.id.mSwipeItem)
        // Drag is unlocked on every bind because recycled rows are reused.
        mSwipeItem.setLockDrag(false)

        // A new listener is made on each bind, so the callback carries this row's bean and not the
        // one a recycled view showed before.
        mSwipeItem.setSwipeListener(CountdownSwipeListener(this,item))

    }

    interface OnDeleteListener{
        /**
         * 删除倒计时事件
         */
        fun onDelete(id: Int?)
    }

}
