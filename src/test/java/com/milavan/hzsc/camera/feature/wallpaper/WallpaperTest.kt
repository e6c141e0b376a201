/*
 * Walks the wallpapers tab from the app's start. A category tile opens a list of 8 wallpapers from
 * the local server, and a wallpaper in that list opens the set screen, which downloads the picture
 * and sets it as the system wallpaper. The set screen's current wallpaper is read from the static
 * WallpaperSetActivity.wallPaperBean. main and list are filled by wallpaperTab and openSetScreen
 * and must be set before the helpers that follow the next started screen. setUp grants external
 * storage read and write up front.
 */
package com.milavan.hzsc.camera.feature.wallpaper

import android.Manifest
import android.app.Application
import android.app.WallpaperManager
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.TabTestSupport
import com.milavan.hzsc.camera.feature.MainActivity
import com.milavan.hzsc.camera.feature.TabTestSupport.followStarted
import com.milavan.hzsc.camera.feature.TabTestSupport.startAt
import com.milavan.hzsc.camera.feature.TabTestSupport.lastToast
import com.milavan.hzsc.camera.feature.TabTestSupport.network
import com.milavan.hzsc.camera.feature.TabTestSupport.passThrottle
import com.milavan.hzsc.camera.feature.TabTestSupport.waitUntil
import com.milavan.hzsc.camera.feature.wallpaper.download.DownloadHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    private lateinit var server: StandInServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        System.setProperty("app.server", server.url())
        TabTestSupport.useTestClock()
        network(true)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("app.server")
        TabTestSupport.resetClock()
    }

    private lateinit var main: MainActivity

    /** The app started at the wallpapers tab (3); the visible wallpaper fragment's views. */
    private fun wallpaperTab(): View {
        main = startAt(3).get()
        return main.supportFragmentManager.fragments.single { it is WallPagerFragment && !it.isHidden }.requireView()
    }

    /**
     * Checks the new screen against its tile: the type extra and the title are the category name,
     * and the first of 8 rows points to wallpaper/<parentId>/1.png on the server. The idle lets
     * the list load before its count is read.
     */
    private fun openCategory(tab: View, tile: Int, name: String, parentId: Int): WallpaperListActivity {
        tab.findViewById<View>(tile).performClick()
        val screen = followStarted(main).get() as WallpaperListActivity
        assertEquals(name, screen.intent.getStringExtra("wallpaper_type"))
        TabTestSupport.idle()
        assertEquals(name, screen.findViewById<TextView>(R.id.tv_title).text.toString())
        val adapter = screen.findViewById<RecyclerView>(R.id.rv_wallpaper).adapter as WallpaperListAdapter
        assertEquals(8, adapter.itemCount)
        assertEquals(server.url() + "wallpaper/$parentId/1.png", adapter.data[0].url)
        return screen
    }

    @Test
    fun categoryTilesListTheirWallpapers() {
        val tab = wallpaperTab()
        val screen = openCategory(tab, R.id.iv_katong, "卡通动漫", 1)
        val list = screen.findViewById<RecyclerView>(R.id.rv_wallpaper)
        // positions 4 and 7 are the tall ones of the mosaic
        val density = screen.resources.displayMetrics.density
        // Each position is scrolled in first, because findViewHolderForAdapterPosition returns
        // null for rows that aren't laid out.
        for (position in 3..7) {
            list.scrollToPosition(position)
            TabTestSupport.idle()
            val height = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.iv_wallpaper).layoutParams.height
            // Heights are set in dp, so the expected pixels are density × 415 or density × 200,
            // with a 1 px tolerance for rounding.
            assertEquals("height at $position", if (position == 4 || position == 7) 415f * density else 200f * density, height.toFloat(), 1f)
        }
        list.scrollToPosition(0)
        TabTestSupport.idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_wallpaper).performClick()
        assertEquals(WallpaperSetActivity::class.java.name, followStarted(screen).get().javaClass.name)
        assertEquals(server.url() + "wallpaper/1/1.png", WallpaperSetActivity.wallPaperBean!!.url)

        // The same tab still opens a second category after the first.
        openCategory(tab, R.id.iv_flower, "花花世界", 3)
    }

    private lateinit var list: WallpaperListActivity

    /** Taps wallpaper [id] of the 日月星辰 list and opens the set screen it starts. */
    private fun openWallpaper(id: Int): WallpaperSetActivity {
        val rv = list.findViewById<RecyclerView>(R.id.rv_wallpaper)
        // Ids are 1-based and adapter positions are 0-based.
        rv.scrollToPosition(id - 1)
        TabTestSupport.idle()
        // Run before the tap so that the guard against repeated taps doesn't swallow it.
        passThrottle()
        rv.findViewHolderForAdapterPosition(id - 1)!!.itemView.findViewById<View>(R.id.iv_wallpaper).performClick()
        val screen = followStarted(list).get() as WallpaperSetActivity
        assertEquals(server.url() + "wallpaper/2/$id.png", WallpaperSetActivity.wallPaperBean!!.url)
        return screen
    }

    /** From the start: wallpapers tab, the 日月星辰 tile, then wallpaper [id]. */
    private fun openSetScreen(id: Int): WallpaperSetActivity {
        list = openCategory(wallpaperTab(), R.id.iv_sun_moon, "日月星辰", 2)
        return openWallpaper(id)
    }

    private fun download(screen: WallpaperSetActivity) {
        val button = screen.findViewById<View>(R.id.ll_tv_download)
        button.performClick()
        // The button hides once the download completes, which is the signal to wait for.
        waitUntil("download") { button.visibility == View.GONE }
    }

    @Test
    fun downloadSavesThePictureAndAnAlbumCopy() {
        val screen = openSetScreen(5)
        download(screen)
        assertEquals("保存成功", lastToast())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_download).visibility)
        assertEquals("100%", screen.findViewById<TextView>(R.id.tv_load_percent).text.toString())
        val url = WallpaperSetActivity.wallPaperBean!!.url!!
        val file = File(DownloadHelper.getPhotoSavePath(url))
        // The saved file matches the server's bytes, and no .tmp file is left beside it.
        assertEquals(URL(url).readBytes().toList(), file.readBytes().toList())
        assertTrue(!File(file.path + ".tmp").exists())
        // single fails unless exactly one insert targeted external images: the album copy, filed
        // under DCIM and the app's name.
        val albumInsert = shadowOf(app.contentResolver).insertStatements.single { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }
        assertEquals("DCIM/" + app.getString(R.string.app_name), albumInsert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // already downloaded: asked again it says so, and the screen opened again hides the button
        passThrottle()
        screen.findViewById<View>(R.id.ll_tv_download).performClick()
        assertEquals("已下载", lastToast())
        // Reopening the same wallpaper finds the saved file and hides the button.
        assertEquals(View.GONE, openWallpaper(5).findViewById<View>(R.id.ll_tv_download).visibility)
    }

    @Test
    fun setNeedsTheDownloadThenSetsTheWallpaper() {
        val screen = openSetScreen(6)
        // Before any download, setting only shows a toast.
        screen.findViewById<View>(R.id.tv_set).performClick()
        assertEquals("请下载后再来设置哦", lastToast())
        download(screen)
        passThrottle()
        screen.findViewById<View>(R.id.tv_set).performClick()
        // Setting finishes the screen, after which the shadow WallpaperManager holds a system
        // bitmap.
        waitUntil("wallpaper set") { screen.isFinishing }
        assertEquals("设置成功", lastToast())
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM))
    }

    @Test
    fun noNetworkRefusesTheDownload() {
        val screen = openSetScreen(7)
        // Turned off after the screen opened, so only the download sees it.
        network(false)
        screen.findViewById<View>(R.id.ll_tv_download).performClick()
        assertEquals("网络连接异常！", lastToast())
        // Idle passes let any stray download work run before the test confirms that nothing
        // changed.
        repeat(10) { TabTestSupport.idle() }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_tv_download).visibility)
        assertTrue(!File(DownloadHelper.getPhotoSavePath(WallpaperSetActivity.wallPaperBean!!.url!!)).exists())
    }
}
