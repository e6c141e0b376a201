/*
 * Hosts a bottom bar of five tabs that each show one fragment in a shared content frame, and asks
 * for agreement consent when the activity starts. initV first recovers any fragments the
 * FragmentManager already holds by tag, then selects the saved tab (or the home tab) and wires
 * each tab view's click to its handler. selectTab is the one path for switching: in a single
 * transaction it hides every known fragment, resets all five tab views to their unselected look,
 * then adds or shows the chosen fragment and highlights its tab. currentTab records that choice so
 * onSaveInstanceState can store it, and leaving needs two back presses within two seconds.
 */
package com.milavan.hzsc.camera.feature

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.gyf.immersionbar.ImmersionBar
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.base.QTBaseActivity
import com.milavan.hzsc.camera.feature.countdown.CountdownFragment
import com.milavan.hzsc.camera.feature.wallpaper.WallPagerFragment

import app.camera.core.main.feature.pet.PetFragment
import watermark.app.ui.main.home.fragment.HomeFragment
import app.camera.ui.main.home.tools.page.ToolsFragment
import ConfirmDialog.ConfirmDialog.ui.ui.base.dialog.AgreementDialog
import lib.base.core.common.util.SharedPrefsUtils

class MainActivity : QTBaseActivity() {

    /**
     * Time of the last back press in milliseconds; starting at 0 means the first press always
     * shows the prompt instead of finishing.
     */
    private var lastBackPressedTime = 0L
    /**
     * Each fragment field stays null until its tab is first opened or the fragment is found by
     * tag; selectTab treats null as "add a new one" and non-null as "show the existing one".
     */
    private var countdownFragment: CountdownFragment? = null
    private var homeFragment: HomeFragment? = null
    private var petFragment: PetFragment? = null
    private var wallpaperFragment: WallPagerFragment? = null
    private var imageEditFragment: ToolsFragment? = null
    /**
     * Set only by selectTab and saved in onSaveInstanceState, so it must always be one of the TAB_
     * constants.
     */
    private var currentTab = TAB_HOME
    override fun setLayoutId(): Int {
        return 2131493018
    }

    override fun initV(savedInstanceState: Bundle?) {

        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(2131034158).init()
        // After recreation the FragmentManager has already re-added the old fragments, so they are
        // looked up by tag; leaving a field null here would make selectTab add a second copy on
        // top of the restored one.
        homeFragment = supportFragmentManager.findFragmentByTag(TAG_HOME) as? HomeFragment
        imageEditFragment =
            supportFragmentManager.findFragmentByTag(TAG_IMAGE_EDIT) as? ToolsFragment
        wallpaperFragment =
            supportFragmentManager.findFragmentByTag(TAG_WALLPAPER) as? WallPagerFragment
        petFragment = supportFragmentManager.findFragmentByTag(TAG_PET) as? PetFragment
        countdownFragment =
            supportFragmentManager.findFragmentByTag(TAG_COUNTDOWN) as? CountdownFragment
        if (savedInstanceState != null) {
            val savedTab = savedInstanceState.getInt(STATE_TAB)
            // Any saved value outside 1..5 falls back to home; for example, a bundle without the
            // key gives getInt 0, which fails the range check and yields TAB_HOME.
            val validTab =
                savedTab.takeIf { it in TAB_HOME..TAB_COUNTDOWN } ?: TAB_HOME
            selectTab(validTab)
        } else {
            selectTab(TAB_HOME)
        }

        // 设置点击监听
        findViewById<LinearLayout>(R.id.tab_1).setOnClickListener {
            onTab1Click(it)
        }
        findViewById<LinearLayout>(R.id.tab_2).setOnClickListener {
            onTab2Click(it)
        }
        findViewById<LinearLayout>(R.id.tab_3).setOnClickListener {
            onTab3Click(it)
        }
        findViewById<LinearLayout>(R.id.tab_4).setOnClickListener {
            onTab4Click(it)
        }
        findViewById<LinearLayout>(R.id.tab_5).setOnClickListener {
            onTab5Click(it)
        }
    }

    override fun initD() {
        // The consent dialog shows at each start until agreement_status is true. Agreeing stores
        // it; declining closes the dialog and the basic functions stay usable.
        val sp = SharedPrefsUtils.getSharedPreferences("app_config").sp
        // The default of false means a fresh install, with nothing stored yet, shows the dialog.
        if (!sp.getBoolean("agreement_status", false)) {
            val dialog = AgreementDialog(this)
            dialog.setOwnerActivity(this)
            dialog.listener = object : AgreementDialog.OnAgreementListener {
                override fun onAgree() = sp.edit().putBoolean("agreement_status", true).apply()
                override fun onDisagree() = dialog.dismiss()
            }
            dialog.show()
        }
    }

    override fun onBackPressed() {
        val t1 = System.currentTimeMillis()
        // Worked case: last press at 0 and a press at 10000 gives 10000 > 2000, so the toast shows
        // and the time becomes 10000; a press at 11500 gives 1500, which finishes; a press at
        // 13000 instead gives 3000 and only prompts again.
        if (t1 - lastBackPressedTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressedTime = t1
        } else {
            // The default back handling is not called, so finish() is the only way this override
            // leaves the activity.
            finish()
        }
    }

    private val handler = Handler()
    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in initV, where it is range-checked before use.
        outState.putInt(STATE_TAB, currentTab)
    }

    /**
     * Shows the fragment for tabIndex and updates all five tab views to match, creating the
     * fragment on its first visit.
     */
    private fun selectTab(tabIndex: Int) {
        currentTab = tabIndex
        // Every hide plus the one add or show go into this transaction, so they take effect
        // together at the single commit at the end.
        val transaction = supportFragmentManager.beginTransaction()
        homeFragment?.let { transaction.hide(it) }
        imageEditFragment?.let { transaction.hide(it) }
        wallpaperFragment?.let { transaction.hide(it) }
        petFragment?.let { transaction.hide(it) }
        countdownFragment?.let { transaction.hide(it) }

        // 取消所有Tab选中状态
        findViewById<LinearLayout>(R.id.tab_1).isSelected = false
        findViewById<LinearLayout>(R.id.tab_2).isSelected = false
        findViewById<LinearLayout>(R.id.tab_3).isSelected = false
        findViewById<LinearLayout>(R.id.tab_4).isSelected = false
        findViewById<LinearLayout>(R.id.tab_5).isSelected = false

        // 设置所有Tab为未选中状态的图标和文本颜色
        findViewById<ImageView>(R.id.iv_1).setImageResource(2131558474)
        findViewById<ImageView>(R.id.iv_2).setImageResource(2131558705)
        findViewById<ImageView>(R.id.iv_3).setImageResource(2131558709)
        findViewById<ImageView>(R.id.iv_4).setImageResource(2131558707)
        findViewById<ImageView>(R.id.iv_5).setImageResource(2131558703)

        val normalColor = ContextCompat.getColor(this, 2131034199)
        findViewById<TextView>(R.id.tv_1).setTextColor(normalColor)
        findViewById<TextView>(R.id.tv_2).setTextColor(normalColor)
        findViewById<TextView>(R.id.tv_3).setTextColor(normalColor)
        findViewById<TextView>(R.id.tv_4).setTextColor(normalColor)
        findViewById<TextView>(R.id.tv_5).setTextColor(normalColor)

        // 显示选中的Fragment并设置Tab选中状态
        when (tabIndex) {
            TAB_HOME -> { // 首页
                ImmersionBar.with(this).statusBarDarkFont(true).init()
                // The first visit creates the fragment and adds it with its tag so initV can find
                // it after recreation; later visits only show it, so it keeps its state between
                // switches.
                if (homeFragment == null) {
                    homeFragment = HomeFragment()
                    transaction.add(R.id.content_frame, homeFragment!!, TAG_HOME)
                } else {
                    transaction.show(homeFragment!!)
                }
                findViewById<TextView>(R.id.tv_1).setTextColor(getColor(2131034160))
                findViewById<ImageView>(R.id.iv_1).setImageResource(2131558475)
                findViewById<LinearLayout>(R.id.tab_1).isSelected = true
            }

            TAB_IMAGE_EDIT -> { // 图片编辑
                ImmersionBar.with(this).statusBarDarkFont(true).init()
                if (imageEditFragment == null) {
                    imageEditFragment = ToolsFragment()
                    transaction.add(R.id.content_frame, imageEditFragment!!, TAG_IMAGE_EDIT)
                } else {
                    transaction.show(imageEditFragment!!)
                }
                findViewById<TextView>(R.id.tv_2).setTextColor(getColor(2131034160))
                findViewById<ImageView>(R.id.iv_2).setImageResource(2131558706)
                findViewById<LinearLayout>(R.id.tab_2).isSelected = true
            }

            TAB_WALLPAPER -> { // 壁纸
                ImmersionBar.with(this).statusBarDarkFont(true).init()
                if (wallpaperFragment == null) {
                    wallpaperFragment = WallPagerFragment()
                    transaction.add(R.id.content_frame, wallpaperFragment!!, TAG_WALLPAPER)
                } else {
                    transaction.show(wallpaperFragment!!)
                }
                findViewById<TextView>(R.id.tv_3).setTextColor(getColor(2131034160))
                findViewById<ImageView>(R.id.iv_3).setImageResource(2131558710)
                findViewById<LinearLayout>(R.id.tab_3).isSelected = true
            }

            TAB_PET -> { // 宠物
                // Only the pet tab turns the dark status bar font off; every other tab turns it
                // on, so each branch sets the font again rather than relying on the previous tab.
                ImmersionBar.with(this).statusBarDarkFont(false).init()
                if (petFragment == null) {
                    petFragment = PetFragment()
                    transaction.add(R.id.content_frame, petFragment!!, TAG_PET)
                } else {
                    transaction.show(petFragment!!)
                }
                findViewById<TextView>(R.id.tv_4).setTextColor(getColor(2131034160))
                findViewById<ImageView>(R.id.iv_4).setImageResource(2131558708)
                findViewById<LinearLayout>(R.id.tab_4).isSelected = true
            }

            TAB_COUNTDOWN -> { // 倒计时
                ImmersionBar.with(this).statusBarDarkFont(true).init()
                if (countdownFragment == null) {
                    countdownFragment = CountdownFragment()
                    transaction.add(R.id.content_frame, countdownFragment!!, TAG_COUNTDOWN)
                } else {
                    transaction.show(countdownFragment!!)
                }
                findViewById<TextView>(R.id.tv_5).setTextColor(getColor(2131034160))
                findViewById<ImageView>(R.id.iv_5).setImageResource(2131558704)
                findViewById<LinearLayout>(R.id.tab_5).isSelected = true
            }
        }

        transaction.commit()
    }

    //region Tab点击监听方法
    private fun onTab1Click(view: View) {
        // 如果已经选中，直接返回
        if (findViewById<LinearLayout>(R.id.tab_1).isSelected) {
            return
        }
        selectTab(TAB_HOME)
    }

    private fun onTab2Click(view: View) {
        // 如果已经选中，直接返回
        if (findViewById<LinearLayout>(R.id.tab_2).isSelected) {
            return
        }
        selectTab(TAB_IMAGE_EDIT)
    }

    private fun onTab3Click(view: View) {
        // 如果已经选中，直接返回
        if (findViewById<LinearLayout>(R.id.tab_3).isSelected) {
            return
        }
        selectTab(TAB_WALLPAPER)
    }

    private fun onTab4Click(view: View) {
        // 如果已经选中，直接返回
        if (findViewById<LinearLayout>(R.id.tab_4).isSelected) {
            return
        }
        selectTab(TAB_PET)
    }

    private fun onTab5Click(view: View) {
        // 如果已经选中，直接返回
        if (findViewById<LinearLayout>(R.id.tab_5).isSelected) {
            return
        }
        selectTab(TAB_COUNTDOWN)
    }
    //endregion

    private companion object {
        /**
         * Bundle key for currentTab; it is written in onSaveInstanceState and read in initV.
         */
        private const val STATE_TAB = "state_main_tab"

        /**
         * Each tag is used both when adding the fragment and in findFragmentByTag, so the two uses
         * must stay the same string.
         */
        private const val TAG_HOME = "tag_home"

        private const val TAG_IMAGE_EDIT = "tag_image_edit"

        private const val TAG_WALLPAPER = "tag_wallpaper"

        private const val TAG_PET = "tag_pet"

        private const val TAG_COUNTDOWN = "tag_countdown"

        /**
         * The tab numbers run from 1 to 5 without gaps because initV validates a restored value
         * with the range TAB_HOME..TAB_COUNTDOWN; a new tab placed outside that range would fall
         * back to home after recreation.
         */
        private const val TAB_HOME = 1

        private const val TAB_IMAGE_EDIT = 2

        private const val TAB_WALLPAPER = 3

        private const val TAB_PET = 4

        private const val TAB_COUNTDOWN = 5
    }
}
