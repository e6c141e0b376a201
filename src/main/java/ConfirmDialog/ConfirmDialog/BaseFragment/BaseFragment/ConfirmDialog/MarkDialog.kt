/*
 * Shows a bottom sheet that cannot be cancelled, where the user picks one watermark template from
 * a fixed list of 73, and reports the choice through MarkItemHandler. The constructor fills modes
 * and remembers the preselected template. onCreate then builds a three-column grid, marks the
 * template whose type matches the preselected one, and hands the list to MarkSelectAdapter.
 * Selection state lives in each MarkMode's select flag. The item click and the clear button
 * rewrite that flag across the whole list and then redraw every cell, so at most one template
 * shows as selected after either action.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ConfirmDialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.MarkMode

import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.BaseFragment.MarkSelectAdapter

/**
 * Bottom sheet listing the watermark templates; the chosen one is reported to [listener].
 */
class MarkDialog(context: Context, selectMode: MarkMode?) : BottomSheetDialog(context, 2131755726) {
    /**
     * Built once in init with types 1 to 73 in order, so a template's grid position is its type
     * minus one.
     */
    private lateinit var modes: MutableList<MarkMode>
    /**
     * Matched by type only, not by object identity; null leaves every template unselected when the
     * grid first appears.
     */
    private var selectedMode: MarkMode? = null
    private var adapter: MarkSelectAdapter? = null
    /**
     * May stay null, in which case taps only change the highlighted cell.
     */
    var listener: MarkItemHandler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(2131493024)
        super.onCreate(savedInstanceState)
        // With both calls, the back key and taps outside the sheet do not close it, so within this
        // class only the iv_off_down tap dismisses it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Clear action: the listener is told first, then every template is unselected and redrawn,
        // and the sheet stays open.
        findViewById<ImageView>(R.id.iv_off)!!.setOnClickListener {
            if (listener != null) {
                listener!!.onClear()
            }
            if (adapter != null && adapter?.data != null) {
                for (item in adapter!!.data) {
                    item.select = false
                }
            }
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        }
        findViewById<ImageView>(R.id.iv_off_down)!!.setOnClickListener { dismiss() }
        // Three columns, so the 73 templates fill 24 full rows and a last row with one cell.
        val gridLayoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.recycler_view)!!.layoutManager = gridLayoutManager
        adapter = MarkSelectAdapter(context)
        findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = adapter
        // Single selection: every flag is reset before the tapped one is set. For example, tapping
        // position 4 selects type 5 and unselects any earlier choice. The listener receives that
        // same object with select already true.
        adapter!!.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
            for (item in adapter!!.data) {
                item.select = false
            }
            val mode = adapter!!.data[position]
            mode.select = true
            if (listener != null) {
                listener!!.onSelect(mode)
            }
            adapter!!.notifyDataSetChanged()
        }
        // Runs before the data is handed to the adapter, so the first bind already shows the
        // preselection; a preselected type of 12 marks position 11.
        for (mode in modes) {
            if (selectedMode != null && mode.type == selectedMode?.type) {
                mode.select = true
            }
        }
        adapter!!.setNewInstance(modes)
    }

    /**
     * onClear carries no template because the clear button deselects all of them.
     */
    interface MarkItemHandler {
        fun onSelect(mode: MarkMode?)
        fun onClear()
    }

    /**
     * Labels can repeat (types 19 and 22 share one, as do 29 and 38), so type, not label,
     * identifies a template; every entry starts unselected.
     */
    init {
        selectedMode = selectMode
        modes = ArrayList()
        modes.add(MarkMode(1, false, "好物种草", -1))
        modes.add(MarkMode(2, false, "春意盎然", -1))
        modes.add(MarkMode(3, false, "客服小兔", -1))
        modes.add(MarkMode(4, false, "文档记录", -1))
        modes.add(MarkMode(5, false, "工作打卡", -1))
        modes.add(MarkMode(6, false, "小猫信封", -1))
        modes.add(MarkMode(7, false, "元气满满", -1))
        modes.add(MarkMode(8, false, "蓝色面板", -1))
        modes.add(MarkMode(9, false, "未来可期", -1))
        modes.add(MarkMode(10, false, "枫叶满地", -1))
        modes.add(MarkMode(11, false, "世界环境日", -1))
        modes.add(MarkMode(12, false, "科技风", -1))
        modes.add(MarkMode(13, false, "黄色树叶", -1))
        modes.add(MarkMode(14, false, "萌萌哒", -1))
        modes.add(MarkMode(15, false, "读书日", -1))
        modes.add(MarkMode(16, false, "嗨起来", -1))
        modes.add(MarkMode(17, false, "粉色大眼框", -1))
        modes.add(MarkMode(18, false, "可爱彩虹框", -1))
        modes.add(MarkMode(19, false, "工程水印", -1))
        modes.add(MarkMode(20, false, "工程记录", -1))
        modes.add(MarkMode(21, false, "现场拍照", -1))
        modes.add(MarkMode(22, false, "工程水印", -1))
        modes.add(MarkMode(23, false, "建筑工程", -1))
        modes.add(MarkMode(24, false, "施工中", -1))
        modes.add(MarkMode(25, false, "北极考察", -1))
        modes.add(MarkMode(26, false, "新春开门红", -1))
        modes.add(MarkMode(27, false, "3·8妇女节", -1))
        modes.add(MarkMode(28, false, "端午安康", -1))
        modes.add(MarkMode(29, false, "生日快乐", -1))
        modes.add(MarkMode(30, false, "新年快乐", -1))
        modes.add(MarkMode(31, false, "粽享端午", -1))
        modes.add(MarkMode(32, false, "月满中秋", -1))
        modes.add(MarkMode(33, false, "欢度国庆", -1))
        modes.add(MarkMode(34, false, "爱在七夕", -1))
        modes.add(MarkMode(35, false, "万圣狂欢", -1))
        modes.add(MarkMode(36, false, "一起过圣诞", -1))
        modes.add(MarkMode(37, false, "中秋佳节", -1))
        modes.add(MarkMode(38, false, "生日快乐", -1))
        modes.add(MarkMode(39, false, "喜闹元宵", -1))
        modes.add(MarkMode(40, false, "考勤打卡1", -1))
        modes.add(MarkMode(41, false, "上班打卡", -1))
        modes.add(MarkMode(42, false, "下班打卡", -1))
        modes.add(MarkMode(43, false, "考勤打卡2", -1))
        modes.add(MarkMode(44, false, "考勤打卡3", -1))
        modes.add(MarkMode(45, false, "考勤打卡4", -1))
        modes.add(MarkMode(46, false, "时钟打卡", -1))
        modes.add(MarkMode(47, false, "考勤打卡5", -1))
        modes.add(MarkMode(48, false, "外勤打卡", -1))
        modes.add(MarkMode(49, false, "物业水印", -1))
        modes.add(MarkMode(50, false, "物业执勤", -1))
        modes.add(MarkMode(51, false, "环卫记录", -1))
        modes.add(MarkMode(52, false, "智慧环卫", -1))
        modes.add(MarkMode(53, false, "垃圾分类", -1))
        modes.add(MarkMode(54, false, "安心守护", -1))
        modes.add(MarkMode(55, false, "家政服务", -1))
        modes.add(MarkMode(56, false, "浪漫樱花林", -1))
        modes.add(MarkMode(57, false, "春暖花开", -1))
        modes.add(MarkMode(58, false, "秋收农忙", -1))
        modes.add(MarkMode(59, false, "梦幻小屋", -1))
        modes.add(MarkMode(60, false, "春日踏青", -1))
        modes.add(MarkMode(61, false, "冬日物语", -1))
        modes.add(MarkMode(62, false, "夏日狂欢", -1))
        modes.add(MarkMode(63, false, "夏日清凉", -1))
        modes.add(MarkMode(64, false, "拥抱春天", -1))
        modes.add(MarkMode(65, false, "店长推荐", -1))
        modes.add(MarkMode(66, false, "吃货达人", -1))
        modes.add(MarkMode(67, false, "美味汉堡", -1))
        modes.add(MarkMode(68, false, "有滋有味", -1))
        modes.add(MarkMode(69, false, "无美味不贪吃", -1))
        modes.add(MarkMode(70, false, "贪吃小鬼", -1))
        modes.add(MarkMode(71, false, "敲好吃", -1))
        modes.add(MarkMode(72, false, "味你而来", -1))
        modes.add(MarkMode(73, false, "今日推荐", -1))
    }
}
