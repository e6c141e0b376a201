/*
 * Runs the home screen. The constructor builds a fixed catalogue of watermark categories. The
 * first three become horizontal tabs, the rest are reached through a drop-down popup, and the
 * selected category's marks fill a three-column grid. Tab clicks and popup clicks both clear every
 * category's isSelect flag, mark one category, reload the grid and restyle the drop-down button
 * through updateAllStyle, with allSelected recording whether the current choice came from the
 * popup. Tapping a mark opens the camera screen with that MarkMode, and the settings icon and the
 * filing-record link open their own screens behind a two-second click throttle.
 */
package watermark.app.ui.main.home.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding.view.RxView
import com.tencent.mmkv.MMKV
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.MarkMode
import com.milavan.hzsc.camera.bean.WaterMarkTypeBean
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import com.milavan.hzsc.camera.feature.mine.SettingActivity
import com.milavan.hzsc.camera.feature.webview.H5Activity

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.internals.AnkoInternals

import app.camera.core.common.util.ClickActions
import app.camera.feature.home.adapter.SubTypeAdapter
import app.camera.feature.home.adapter.WaterMarkAdapter
import app.camera.module.common.util.invokeAction
import app.camera.module.common.util.invokeOtherAction
import app.camera.module.common.util.prepareViewGroup
import app.core.ui.screen.feature.adapter.StylePopupAdapter
import common.util.AppInfo
import ConfirmDialog.ConfirmDialog.ui.ui.base.base.BaseFragment

/**
 * The listeners share state held in fields: three lists that refer to the same WaterMarkTypeBean
 * objects, plus the adapters and popup, which exist only once the view has been set up.
 */
class HomeFragment : BaseFragment() {

    /**
     * Stays null until initFView runs, which is why every use goes through a safe call.
     */
    var subAdapter: SubTypeAdapter? = null
    var waterMarkAdapter: WaterMarkAdapter? = null
    val waterMarkTypes = mutableListOf<WaterMarkTypeBean>()
    /**
     * True while the selected category came from the popup rather than a tab; updateAllStyle reads
     * it to choose between the highlighted and the plain look of the drop-down button.
     */
    var allSelected = false
    /**
     * Non-null only while a popup is open, because the dismiss listener and onDestroyView both
     * reset it; showStylePopup uses it as an open/close toggle and builds a new popup each time it
     * opens.
     */
    var popupWindow: PopupWindow? = null

    /**
     * Kotlin runs initializers in textual order, so this block fills waterMarkTypes before the
     * subTypes and remainingTypes initializers below read it; moving those properties above this
     * block would leave them empty. It builds seven categories holding 73 marks in all.
     */
    init {
        // 初始化分类列表
        val commonMarks = ArrayList<MarkMode>()
        // The first MarkMode argument runs from 1 to 73 across all categories with no gaps, while
        // titles repeat (two engineering entries, two birthday entries), so only that number tells
        // such marks apart.
        commonMarks.add(MarkMode(1, false, "好物种草", 2131558766))
        commonMarks.add(MarkMode(2, false, "春意盎然", 2131558776))
        commonMarks.add(MarkMode(3, false, "客服小兔", 2131558777))
        commonMarks.add(MarkMode(4, false, "文档记录", 2131558778))
        commonMarks.add(MarkMode(5, false, "工作打卡", 2131558779))
        commonMarks.add(MarkMode(6, false, "小猫信封", 2131558780))
        commonMarks.add(MarkMode(7, false, "元气满满", 2131558781))
        commonMarks.add(MarkMode(8, false, "蓝色面板", 2131558782))
        commonMarks.add(MarkMode(9, false, "未来可期", 2131558783))
        commonMarks.add(MarkMode(10, false, "枫叶满地", 2131558767))
        commonMarks.add(MarkMode(11, false, "世界环境日", 2131558768))
        commonMarks.add(MarkMode(12, false, "科技风", 2131558769))
        commonMarks.add(MarkMode(13, false, "黄色树叶", 2131558770))
        commonMarks.add(MarkMode(14, false, "萌萌哒", 2131558771))
        commonMarks.add(MarkMode(15, false, "读书日", 2131558772))
        commonMarks.add(MarkMode(16, false, "嗨起来", 2131558773))
        commonMarks.add(MarkMode(17, false, "粉色大眼框", 2131558774))
        commonMarks.add(MarkMode(18, false, "可爱彩虹框", 2131558775))
        // Only this first category starts with isSelect true, so the find call in initFView loads
        // its marks into the grid on first display.
        waterMarkTypes.add(WaterMarkTypeBean("通用", true, commonMarks))
        val engineeringMarks = ArrayList<MarkMode>()
        engineeringMarks.add(MarkMode(19, false, "工程水印", 2131558727))
        engineeringMarks.add(MarkMode(20, false, "工程记录", 2131558728))
        engineeringMarks.add(MarkMode(21, false, "现场拍照", 2131558729))
        engineeringMarks.add(MarkMode(22, false, "工程水印", 2131558730))
        engineeringMarks.add(MarkMode(23, false, "建筑工程", 2131558731))
        engineeringMarks.add(MarkMode(24, false, "施工中", 2131558732))
        waterMarkTypes.add(
            WaterMarkTypeBean("工程记录", false, engineeringMarks)
        )
        val festivalMarks = ArrayList<MarkMode>()
        festivalMarks.add(MarkMode(25, false, "北极考察", 2131558742))
        festivalMarks.add(MarkMode(26, false, "新春开门红", 2131558749))
        festivalMarks.add(MarkMode(27, false, "3·8妇女节", 2131558750))
        festivalMarks.add(MarkMode(28, false, "端午安康", 2131558751))
        festivalMarks.add(MarkMode(29, false, "生日快乐", 2131558752))
        festivalMarks.add(MarkMode(30, false, "新年快乐", 2131558753))
        festivalMarks.add(MarkMode(31, false, "粽享端午", 2131558754))
        festivalMarks.add(MarkMode(32, false, "月满中秋", 2131558755))
        festivalMarks.add(MarkMode(33, false, "欢度国庆", 2131558756))
        festivalMarks.add(MarkMode(34, false, "爱在七夕", 2131558743))
        festivalMarks.add(MarkMode(35, false, "万圣狂欢", 2131558744))
        festivalMarks.add(MarkMode(36, false, "一起过圣诞", 2131558745))
        festivalMarks.add(MarkMode(37, false, "中秋佳节", 2131558746))
        festivalMarks.add(MarkMode(38, false, "生日快乐", 2131558747))
        festivalMarks.add(MarkMode(39, false, "喜闹元宵", 2131558748))
        waterMarkTypes.add(
            WaterMarkTypeBean("节日祝福", false, festivalMarks)
        )
        val clockInMarks = ArrayList<MarkMode>()
        clockInMarks.add(MarkMode(40, false, "考勤打卡1", 2131558757))
        clockInMarks.add(MarkMode(41, false, "上班打卡", 2131558758))
        clockInMarks.add(MarkMode(42, false, "下班打卡", 2131558759))
        clockInMarks.add(MarkMode(43, false, "考勤打卡2", 2131558760))
        clockInMarks.add(MarkMode(44, false, "考勤打卡3", 2131558761))
        clockInMarks.add(MarkMode(45, false, "考勤打卡4", 2131558762))
        clockInMarks.add(MarkMode(46, false, "时钟打卡", 2131558763))
        clockInMarks.add(MarkMode(47, false, "考勤打卡5", 2131558764))
        clockInMarks.add(MarkMode(48, false, "外勤打卡", 2131558765))
        waterMarkTypes.add(WaterMarkTypeBean("考勤打卡", false, clockInMarks))
        val propertyMarks = ArrayList<MarkMode>()
        propertyMarks.add(MarkMode(49, false, "物业水印", 2131558784))
        propertyMarks.add(MarkMode(50, false, "物业执勤", 2131558785))
        propertyMarks.add(MarkMode(51, false, "环卫记录", 2131558786))
        propertyMarks.add(MarkMode(52, false, "智慧环卫", 2131558787))
        propertyMarks.add(MarkMode(53, false, "垃圾分类", 2131558788))
        propertyMarks.add(MarkMode(54, false, "安心守护", 2131558789))
        propertyMarks.add(MarkMode(55, false, "家政服务", 2131558790))
        waterMarkTypes.add(
            WaterMarkTypeBean("物业管理", false, propertyMarks)
        )
        val seasonMarks = ArrayList<MarkMode>()
        seasonMarks.add(MarkMode(56, false, "浪漫樱花林", 2131558733))
        seasonMarks.add(MarkMode(57, false, "春暖花开", 2131558734))
        seasonMarks.add(MarkMode(58, false, "秋收农忙", 2131558735))
        seasonMarks.add(MarkMode(59, false, "梦幻小屋", 2131558736))
        seasonMarks.add(MarkMode(60, false, "春日踏青", 2131558737))
        seasonMarks.add(MarkMode(61, false, "冬日物语", 2131558738))
        seasonMarks.add(MarkMode(62, false, "夏日狂欢", 2131558739))
        seasonMarks.add(MarkMode(63, false, "夏日清理", 2131558740))
        seasonMarks.add(MarkMode(64, false, "拥抱春天", 2131558741))
        waterMarkTypes.add(WaterMarkTypeBean("季节", false, seasonMarks))
        val foodMarks = ArrayList<MarkMode>()
        foodMarks.add(MarkMode(65, false, "店长推荐", 2131558718))
        foodMarks.add(MarkMode(66, false, "吃货达人", 2131558719))
        foodMarks.add(MarkMode(67, false, "美味汉堡", 2131558720))
        foodMarks.add(MarkMode(68, false, "有滋有味", 2131558721))
        foodMarks.add(MarkMode(69, false, "无美味不贪吃", 2131558722))
        foodMarks.add(MarkMode(70, false, "贪吃小鬼", 2131558723))
        foodMarks.add(MarkMode(71, false, "敲好吃", 2131558724))
        foodMarks.add(MarkMode(72, false, "味你而来", 2131558725))
        foodMarks.add(MarkMode(73, false, "今日推荐", 2131558726))
        waterMarkTypes.add(WaterMarkTypeBean("餐饮", false, foodMarks))
    }

    /**
     * take(3) copies references, not objects, so subTypes[i] and waterMarkTypes[i] are the same
     * object for i from 0 to 2; the tab handler relies on that shared index.
     */
    val subTypes: MutableList<WaterMarkTypeBean> = waterMarkTypes.take(3).toMutableList()

    /**
     * drop(3) leaves the last four categories, shown only in the popup; popup position p
     * corresponds to waterMarkTypes[p + 3].
     */
    val remainingTypes: MutableList<WaterMarkTypeBean> = waterMarkTypes.drop(3).toMutableList()

    override fun initFView() {
        // Writes the "isFirst1" key as true on every view setup; onResume reads the same key
        // through MMKV to decide on the guide overlay.
        AppInfo.putBoolean("isFirst1", true)
        requireView().findViewById<RecyclerView>(R.id.rcv_sub).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        subAdapter = SubTypeAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_sub).adapter = subAdapter
        subAdapter?.setNewInstance(subTypes.toMutableList<Any>())
        subAdapter?.setOnItemClickListener { adapter, _, position ->
            requireActivity().invokeAction {
                // The adapter holds its data as Any, so the list is cast back to the category type
                // to read isSelect.
                val item = (adapter.data as MutableList<WaterMarkTypeBean>)[position]
                // Ignores a tap on the tab that is already selected. After a popup choice every
                // tab flag is cleared, so any tab tap then goes through.
                if (!item.isSelect || allSelected) {
                    allSelected = false
                    waterMarkTypes.forEach { it.isSelect = false }
                    subTypes.forEach { it.isSelect = false }
                    // Both assignments hit the same object because subTypes shares its elements
                    // with the head of waterMarkTypes.
                    subTypes[position].isSelect = true
                    waterMarkTypes[position].isSelect = true
                    subAdapter?.notifyDataSetChanged()
                    // allSelected was just set to false, so this puts the drop-down button back to
                    // its plain look and default label.
                    updateAllStyle(null)
                    waterMarkAdapter?.setNewInstance(subTypes[position].waterMarks.toMutableList<Any>())
                    requireView().findViewById<RecyclerView>(R.id.rcv_water_mark).scrollToPosition(0)
                    // Closes the popup if it is open; its dismiss listener then nulls the field.
                    popupWindow?.dismiss()
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_all_style).setOnClickListener {
            showStylePopup()
        }
        // Draws the plain button style before any choice is made, since allSelected starts false.
        updateAllStyle(null)

        // 水印列表
        requireView().findViewById<RecyclerView>(R.id.rcv_water_mark).layoutManager =
            GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false)
        waterMarkAdapter = WaterMarkAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_water_mark).adapter = waterMarkAdapter
        // Loads the marks of whichever category is flagged selected; if none were flagged, find
        // would return null and the adapter would receive null.
        waterMarkAdapter?.setNewInstance(waterMarkTypes.find { it.isSelect }?.waterMarks?.toMutableList<Any>())

        waterMarkAdapter?.setOnItemClickListener { _, _, position ->
            requireActivity().invokeOtherAction {
                // Reads the adapter's current data, which always holds the last category loaded,
                // so the position matches the visible grid cell.
                val style = waterMarkAdapter!!.data[position] as MarkMode
                // Opens the camera screen and passes the tapped MarkMode as the "markMode" extra.
                AnkoInternals.internalStartActivity(
                    requireActivity(),
                    HomeCameraActivity::class.java,
                    arrayOf("markMode" to style)
                )
            }
        }

        // 设置
        val settingClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                requireActivity().invokeAction {
                    AnkoInternals.internalStartActivity(
                        requireActivity(),
                        SettingActivity::class.java,
                        arrayOf<Pair<String, Any?>>()
                    )
                }
            }
        }
        // throttleFirst lets the first click through and drops any further clicks within two
        // seconds, so a quick double tap opens one settings screen.
        RxView.clicks(requireView().findViewById<ImageView>(R.id.iv_home_setting))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(settingClick, it) }

        // Assigning the flags replaces the paint's whole flag set with underline only, instead of
        // adding underline to the existing flags.
        requireView().findViewById<TextView>(R.id.tv_beian).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        val beianClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                requireActivity().invokeAction {
                    val context = requireContext()
                    val intent = Intent()
                    // Hands H5Activity the page address, a title and a type of 0 as intent extras.
                    intent.putExtra("url", "https://beian.miit.gov.cn/#/Integrated/recordQuery")
                    intent.putExtra("title", "备案")
                    intent.putExtra("type", 0)
                    intent.setClass(context, H5Activity::class.java)
                    context.startActivity(intent)
                }
            }
        }
        RxView.clicks(requireView().findViewById<TextView>(R.id.tv_beian))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(beianClick, it) }
    }

    /**
     * Opens the category popup below the "all styles" button, or closes it if it is already open.
     * The popup lists remainingTypes, and picking one selects it the same way a tab click does,
     * but also sets allSelected.
     */
    private fun showStylePopup() {
        // A second tap on the button closes the open popup instead of stacking a new one.
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
            return
        }

        // 加载PopupWindow布局
        val popupView = LayoutInflater.from(requireContext()).inflate(2131493015, null, false)
        
        // 设置RecyclerView
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.rcv_style_list)
        // A LinearLayoutManager with no orientation given lays the categories out vertically.
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        
        // Built on remainingTypes, so a click position indexes that list directly.
        val popupAdapter = StylePopupAdapter(remainingTypes)
        recyclerView.adapter = popupAdapter
        
        popupAdapter.setOnItemClickListener { _, _, position ->
            requireActivity().invokeAction {
                val item = remainingTypes[position]
                // Set before updateAllStyle so the button is drawn highlighted and shows the
                // chosen category's title.
                allSelected = true
                
                // 更新选择状态
                waterMarkTypes.forEach { it.isSelect = false }
                // Since these objects are also in waterMarkTypes, no tab stays highlighted after
                // the refresh below.
                subTypes.forEach { it.isSelect = false }
                item.isSelect = true
                
                // Redraws the tabs so the highlight they showed before the popup choice
                // disappears.
                subAdapter?.notifyDataSetChanged()
                updateAllStyle(item.title)
                
                // 更新水印列表
                waterMarkAdapter?.setNewInstance(item.waterMarks.toMutableList<Any>())
                requireView().findViewById<RecyclerView>(R.id.rcv_water_mark).scrollToPosition(0)
                
                // 关闭popup
                popupWindow?.dismiss()
            }
        }

        // 创建PopupWindow
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            // 设置背景透明
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // 点击外部关闭
            isOutsideTouchable = true
            // 添加阴影效果
            elevation = 8f
            // 监听关闭事件
            setOnDismissListener {
                // Clearing the field here lets the toggle check see null and makes the next open
                // build a fresh popup.
                popupWindow = null
            }
        }

        // 计算PopupWindow的显示位置
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        
        // Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown;
        // without measure(), measuredWidth would still be 0.
        val popupWidth = popupView.measuredWidth
        
        // 计算位置，使弹窗的右侧与ll_all_style的右侧对齐
        val x = requireView().findViewById<LinearLayout>(R.id.ll_all_style).width - popupWidth
        // x is the anchor's width minus the popup's width, which lines up their right edges; a 200
        // px anchor and a 320 px popup give x = -120, shifting the popup 120 px left of the
        // anchor's left edge. y places it 6 px below the anchor's bottom.
        val y = 6

        // 显示PopupWindow
        popupWindow?.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.ll_all_style), x, y)
    }
    
    override fun onDestroyView() {
        // Dismisses the popup before the view is torn down so no window stays attached to the
        // anchor; the field is also nulled in case no dismiss listener runs.
        popupWindow?.dismiss()
        popupWindow = null
        super.onDestroyView()
    }

    /**
     * Styles the drop-down button according to allSelected. When true, the button gets the
     * highlighted background, white bold text and a white arrow, with the label set to category,
     * or to the default label if category is null. When false, the label is reset to the default
     * and everything is drawn in grey and normal weight, and the category argument is ignored.
     */
    fun updateAllStyle(category: String?) {
        if (allSelected) {
            requireView().findViewById<LinearLayout>(R.id.ll_all_style).setBackgroundResource(2131165416)
            requireView().findViewById<TextView>(R.id.tv_all_style).text = category ?: "全部风格"
            requireView().findViewById<TextView>(R.id.tv_all_style).setTextColor(Color.WHITE)
            requireView().findViewById<TextView>(R.id.tv_all_style).setTypeface(null, Typeface.BOLD)
            requireView().findViewById<ImageView>(R.id.iv_all_style_arrow).setColorFilter(Color.WHITE)
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_all_style).setBackgroundResource(2131165415)
            requireView().findViewById<TextView>(R.id.tv_all_style).text = "全部风格"
            requireView().findViewById<TextView>(R.id.tv_all_style).setTextColor(Color.parseColor("#666666"))
            requireView().findViewById<TextView>(R.id.tv_all_style).setTypeface(null, Typeface.NORMAL)
            requireView().findViewById<ImageView>(R.id.iv_all_style_arrow).setColorFilter(Color.parseColor("#666666"))
        }
    }

    override fun initFData() {
    }

    override fun setLayoutResId(): Int {
        return 2131492936
    }

    override fun onResume() {
        super.onResume()
        // view is null when the fragment has no view (for example before creation or after
        // destruction), and findViewById returns null if the layout has no guide frame; either
        // case skips the guide.
        val homeGuide = view?.findViewById<FrameLayout>(R.id.fl_guide)
        if (homeGuide == null) {
            return
        }
        // decodeBool returns false when the key has never been written.
        val isFirst = MMKV.defaultMMKV().decodeBool("isFirst1")
        if (isFirst) {
            homeGuide.visibility = View.VISIBLE
            // After showing the overlay, writes the flag back as false through AppInfo and passes
            // the overlay to prepareViewGroup.
            AppInfo.putBoolean("isFirst1", false)
            requireActivity().prepareViewGroup(homeGuide)
        }
    }
}
