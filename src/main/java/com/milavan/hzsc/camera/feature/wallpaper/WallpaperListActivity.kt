/*
 * Lists the wallpapers of one category in a two-column staggered grid. initV wires the title, back
 * button, grid and the adapter's tap callback. initD then fills the adapter from loadWallpapers,
 * which reads the bundled wallpapers.json synchronously. The category string from the intent is
 * matched against the file's categories array, and its 1-based position is the parentId its
 * wallpapers carry.
 */
package com.milavan.hzsc.camera.feature.wallpaper

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.base.QTBaseActivity
import com.milavan.hzsc.camera.utils.StatusBarUtils
import org.json.JSONObject

/**
 * One wallpaper category ("wallpaper_type" extra, shown as the title): its wallpapers from
 * assets/wallpapers.json in a two-column mosaic; a tap opens WallpaperSetActivity.
 */
class WallpaperListActivity : QTBaseActivity() {

    private val adapter = WallpaperListAdapter()

    override fun setLayoutId(): Int = R.layout.activity_wallpaper_list

    override fun initV(savedInstanceState: Bundle?) {
        StatusBarUtils.setTopPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("wallpaper_type")
        val list = findViewById<RecyclerView>(R.id.rv_wallpaper)
        list.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        list.adapter = adapter
        // A tap opens WallpaperSetActivity with the tapped bean.
        adapter.then = { bean -> WallpaperSetActivity.actionStart(this, bean) }
    }

    override fun initD() {
        adapter.setNewInstance(loadWallpapers(intent.getStringExtra("wallpaper_type")))
    }

    /** The category's wallpapers; their picture host follows the app.server setting when it is set. */
    private fun loadWallpapers(type: String?): MutableList<WallPaperBean> {
        val data = JSONObject(assets.open("wallpapers.json").bufferedReader().use { it.readText() })
        // parentId is the matching index plus one, so the third category gives 3. A null or
        // unmatched type returns an empty list.
        val parentId = (0 until data.getJSONArray("categories").length())
            .firstOrNull { data.getJSONArray("categories").getString(it) == type }?.plus(1) ?: return mutableListOf()
        // When the app.server property is set, it replaces the DEFAULT_HOST prefix in each url.
        val server = System.getProperty("app.server")
        val wallpapers = data.getJSONArray("wallpapers")
        val list = mutableListOf<WallPaperBean>()
        for (i in 0 until wallpapers.length()) {
            val item = wallpapers.getJSONObject(i)
            // Only wallpapers whose parentId equals the category's position are kept.
            if (item.getInt("parentId") != parentId) continue
            var url = item.getString("url")
            if (server != null) url = url.replace(DEFAULT_HOST, server)
            list.add(WallPaperBean(parentId, item.getInt("id"), item.getString("name"), url))
        }
        return list
    }

    companion object {
        const val DEFAULT_HOST = "https://app-api.service.example/"
    }
}
