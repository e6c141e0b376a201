/*
 * Tests the pets tab's paged list and the pet detail screen over HTTP. Most tests use the shared
 * local server, whose dog list has 25 entries and whose cat list has 13, in pages of 10. The last
 * two tests queue canned pages on a MockWebServer, so answer order, repeats, delays and a failure
 * can be scripted. Requests carry type (0 for dogs, 1 for cats) and page. The app stops loading
 * more once page × 10 exceeds total. setUp swaps in the test clock and turns the network on;
 * tearDown restores the clock.
 */
package com.milavan.hzsc.camera.feature.pet

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.camera.core.main.feature.pet.PetFragment
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.PetData
import com.milavan.hzsc.camera.feature.MainActivity
import com.milavan.hzsc.camera.feature.TabTestSupport.followStarted
import com.milavan.hzsc.camera.feature.TabTestSupport.startAt
import com.milavan.hzsc.camera.feature.TabTestSupport.lastToast
import com.milavan.hzsc.camera.feature.TabTestSupport.network
import com.milavan.hzsc.camera.feature.TabTestSupport.waitUntil
import com.milavan.hzsc.camera.feature.TabTestSupport
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class PetTabTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        System.setProperty("app.server", server.url())
        TabTestSupport.useTestClock()
        network(true)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("app.server")
        TabTestSupport.resetClock()
    }

    /** The app started at the pets tab (4); the visible pet fragment's views. */
    private fun petTab(): Pair<MainActivity, View> {
        val main = startAt(4).get()
        // single fails the test unless exactly one visible PetFragment exists; hidden fragments
        // are skipped.
        val fragment = main.supportFragmentManager.fragments.single { it is PetFragment && !it.isHidden }
        return main to fragment.requireView()
    }

    @Suppress("UNCHECKED_CAST")
    private fun shown(list: RecyclerView): List<String> {
        // Names come from the adapter's data. The check below ties them to what is actually bound
        // in the first visible row.
        val rows = (list.adapter as BaseQuickAdapter<PetData, *>).data.map { it.name }
        // the first row on screen shows the first name
        if (rows.isNotEmpty()) assertEquals(rows[0], list.getChildAt(0).findViewById<TextView>(R.id.tvName).text.toString())
        return rows
    }

    @Test
    fun dogAndCatListsRefreshAndLoadMore() {
        val activity = petTab().second
        val list = activity.findViewById<RecyclerView>(R.id.rv_pet_list)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // the dog tab opens with pages 1 and 2
        waitUntil("two dog pages") { list.adapter!!.itemCount == 20 }
        // Two pages on open give 2 × 10 = 20 rows, in server order.
        assertEquals(listOf("金毛寻回犬", "拉布拉多犬"), shown(list).take(2))
        // load more appends page 3, the last 5 of 25; then 3 * 10 > 25 turns load more off
        assertTrue(refresh.autoLoadMore())
        waitUntil("page 3") { list.adapter!!.itemCount == 25 }
        assertEquals("雪纳瑞犬", shown(list).last())
        waitUntil("load more finished") { refresh.state == RefreshState.None }
        // Now false, because page 3 turned further loading off.
        assertFalse(refresh.autoLoadMore())
        // 猫 replaces the list with the cats
        activity.findViewById<View>(R.id.v_tab_cat).performClick()
        // Switching tabs replaces the rows rather than appending them, so the count drops from 25
        // to 13.
        waitUntil("cats") { shown(list).firstOrNull() == "英国短毛猫" && list.adapter!!.itemCount == 13 }
        // pull to refresh asks for page 1 again
        waitUntil("idle list") { refresh.state == RefreshState.None }
        // Triggered only after the list is idle, or autoRefresh would not start.
        assertTrue(refresh.autoRefresh())
        // Two cat page-1 requests: one from the tab switch and one from the refresh. The trailing
        // & keeps pages 10 to 19 from matching.
        waitUntil("refreshed") { server.requests.count { "type=1&page=1&" in it } == 2 }
        // Still 13, because a page-1 answer replaces the list instead of adding to it.
        waitUntil("cats again") { list.adapter!!.itemCount == 13 }
    }

    @Test
    fun tappingAPetShowsItsDetail() {
        val (main, tab) = petTab()
        val list = tab.findViewById<RecyclerView>(R.id.rv_pet_list)
        waitUntil("dogs") { list.adapter!!.itemCount == 20 }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = followStarted(main).get()
        assertTrue(detail is PetDetailActivity)
        assertEquals("拉布拉多犬", detail.intent.getStringExtra("petName"))
        waitUntil("detail") { detail.findViewById<TextView>(R.id.tv_pet_engname).text.isNotEmpty() }
        // Fetches the same record the detail screen asked for, using appkey k, and compares each
        // view with its field.
        val expected = JSONObject(URL(server.url() + "pet/query?appkey=k&name=" + URLEncoder.encode("拉布拉多犬", "UTF-8")).readText())
            .getJSONObject("result")
        assertEquals("拉布拉多犬", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        mapOf(R.id.tv_pet_name to "name", R.id.tv_pet_engname to "engname", R.id.tv_pet_nation to "nation",
            R.id.tv_pet_price to "price", R.id.tv_pet_life to "life", R.id.tv_pet_message to "message").forEach { (id, key) ->
            assertEquals(expected.getString(key), detail.findViewById<TextView>(id).text.toString())
        }
        // Ratings are integers in the answer and floats on the RatingBar.
        mapOf(R.id.rb_active to "active", R.id.rb_friendly to "friendly", R.id.rb_sticky to "sticky").forEach { (id, key) ->
            assertEquals(expected.getInt(key).toFloat(), detail.findViewById<RatingBar>(id).rating)
        }
    }

    @Test
    fun unknownPetShowsNothingAndNoNetworkToasts() {
        // A name with no record: after the query is answered, the fields stay empty.
        val intent = android.content.Intent().putExtra("petName", "不存在")
        val detail = Robolectric.buildActivity(PetDetailActivity::class.java, intent).setup().get()
        waitUntil("query answered") { server.requests.any { "pet/query" in it } }
        // Extra main-looper passes let any late UI update land before the check.
        repeat(5) { TabTestSupport.idle() }
        assertEquals("", detail.findViewById<TextView>(R.id.tv_pet_name).text.toString())

        network(false)
        // Opening and closing a socket on port 0 yields a port that nothing listens on, so any
        // request there fails to connect.
        val deadPort = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty("app.server", "http://localhost:$deadPort/")
        val activity = petTab().second
        // With the network reported off, the tab toasts at once. After 20 more passes it still
        // shows no rows.
        assertEquals("当前网络错误，请检查网络", lastToast())
        repeat(20) { TabTestSupport.idle() }
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.rv_pet_list).adapter!!.itemCount)
    }

    /**
     * Builds one list-page answer from the given names, with empty pictures, page size 10 and a
     * total that defaults to 11. With total 11, page 1 gives 10 ≤ 11, so loading goes on; page 2
     * gives 20 > 11, so it stops.
     */
    private fun page(n: Int, vararg names: String, total: Int = 11) = MockResponse().setBody(
        """{"status":0,"msg":"ok","result":{"list":[${names.joinToString(",") { "{\"name\":\"$it\",\"pic\":\"\"}" }}],"page":$n,"pagesize":10,"total":$total}}""")

    /** Pages are merged without repeating a name, and load more stops once page * 10 passes total. */
    @Test
    fun duplicateNamesDroppedAndPagingStops() {
        val mock = MockWebServer()
        // B appears on both pages, and the merged list keeps only one B.
        mock.enqueue(page(1, "A", "B"))
        mock.enqueue(page(2, "B", "C"))
        mock.start()
        System.setProperty("app.server", mock.url("/").toString())
        try {
            val activity = petTab().second
            val list = activity.findViewById<RecyclerView>(R.id.rv_pet_list)
            // Both pages are fetched on open: 4 names minus the repeat leave 3 rows.
            waitUntil("both pages") { mock.requestCount == 2 && list.adapter!!.itemCount == 3 }
            assertEquals(listOf("A", "B", "C"), shown(list))
            assertFalse(activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore())
        } finally {
            mock.shutdown()
        }
    }

    /** A switch to the cats drops the dogs' page still in flight; a failed page is told and asked for again. */
    @Test
    fun staleAnswerDroppedAndFailedPageRetried() {
        val mock = MockWebServer()
        // MockWebServer answers in queue order: dog pages 1 and 2, cat page 1, a failing cat page
        // 2, then its retry. A total of 30 keeps loading enabled after page 2, since 20 ≤ 30.
        mock.enqueue(page(1, "D1", total = 30))
        // The body of dog page 2 is held back 1 s, so it arrives after the switch to cats.
        mock.enqueue(page(2, "D2", total = 30).setBodyDelay(1, java.util.concurrent.TimeUnit.SECONDS))
        mock.enqueue(page(1, "C1", total = 30))
        mock.enqueue(MockResponse().setResponseCode(500))
        mock.enqueue(page(2, "C2", total = 30))
        mock.start()
        System.setProperty("app.server", mock.url("/").toString())
        try {
            val activity = petTab().second
            val list = activity.findViewById<RecyclerView>(R.id.rv_pet_list)
            waitUntil("dog page 2 asked") { mock.requestCount == 2 }
            activity.findViewById<View>(R.id.v_tab_cat).performClick()
            waitUntil("cat page 2 failed") { mock.requestCount == 4 && lastToast() == "加载失败，请重试" }
            // Long enough for the delayed dog page to arrive; it must not reach the cat list.
            Thread.sleep(1500)
            repeat(5) { TabTestSupport.idle() }
            assertEquals(listOf("C1"), shown(list))
            // The failed page left loading enabled, so load more asks for cat page 2 again.
            assertTrue(activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore())
            waitUntil("cat page 2") { shown(list) == listOf("C1", "C2") }
            // Each request as type&page, in order; the retry repeats 1&2.
            assertEquals(listOf("0&1", "0&2", "1&1", "1&2", "1&2"), (1..5).map { mock.takeRequest().requestUrl!!.let { "${it.queryParameter("type")}&${it.queryParameter("page")}" } })
        } finally {
            mock.shutdown()
        }
    }
}
