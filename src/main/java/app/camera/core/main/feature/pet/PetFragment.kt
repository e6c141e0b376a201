/*
 * Shows a paged list of pets for a dog tab (0) or a cat tab (1) and opens a detail screen when a
 * row is tapped. initFView wires the tabs, the refresh layout and the adapter, and every load then
 * goes through queryPetList. queryPetList launches a request on the main thread under the shared
 * job, writes the result into petList and the adapter, and then chains a non-primary request for
 * the following page. All of these paths share the page field: callers set or bump it before
 * calling, a successful primary load bumps it again, and failures step it back. Resetting page to
 * 1 cancels older requests, and onDestroyView cancels whatever is left.
 */
package app.camera.core.main.feature.pet

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding.view.RxView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.PetData
import com.milavan.hzsc.camera.feature.pet.PetDetailActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import ConfirmDialog.ConfirmDialog.ui.ui.base.base.BaseFragment
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.network.ApiFactory
import camera.app.pet.feature.detail.ui.PetAdapter
import com.milavan.hzsc.camera.utils.StatusBarUtils
import common.util.AppInfo.isNetworkAvailable
import app.camera.module.common.util.showToast

class PetFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Created in initFView; the !! uses elsewhere assume that has already happened.
     */
    var adapter: PetAdapter? = null
    /**
     * Set only by setTabSelected (0 or 1) and sent with each request to pick the pet class.
     */
    var currentTab: Int = 0

    /**
     * Holds the page the next request asks for, starting at 1; the chained follow-up load also
     * reads and bumps it.
     */
    var page: Int = 1
    var pageSize: Int = 10
    /**
     * Replaced by a new list on every successful response, and that new list is handed to the
     * adapter.
     */
    var petList = mutableListOf<PetData>()

    // Parent of every request still in flight, the chained follow-ups included.
    val job = SupervisorJob()

    override fun setLayoutResId(): Int {
        return 2131492939
    }

    override fun initFView() {
        StatusBarUtils.setTopPadding(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_top_title))
        // dark status bar icons
        requireActivity().window.let {
            // The or keeps the flags already set and only adds the light status bar one.
            it.decorView.systemUiVisibility = it.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        adapter = PetAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_pet_list).adapter = adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        // Load-more stays off until a response shows that more pages exist.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)

        setTabSelected(true)
        // repeated taps within 2 seconds are ignored
        RxView.clicks(requireView().findViewById<View>(R.id.v_tab_dog))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // A tap on the tab already shown does nothing; otherwise the tab switches and page
                // 1 is loaded, which cancels requests still running for the old tab.
                if (currentTab == 0) return@subscribe
                setTabSelected(true)
                page = 1
                queryPetList(true)
            }
        RxView.clicks(requireView().findViewById<View>(R.id.v_tab_cat))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                if (currentTab == 1) return@subscribe
                setTabSelected(false)
                page = 1
                queryPetList(true)
            }

        // Positions at or past the end of the data are ignored; the detail screen gets only the
        // pet's name, under "petName".
        adapter!!.setOnItemClickListener { _, _, position ->
            if (position < adapter!!.data.size) {
                val intent = Intent(requireActivity(), PetDetailActivity::class.java)
                startActivity(intent.putExtra("petName", adapter!!.data[position].name))
            }
        }
    }

    override fun initFData() {
        // Loads page 1 of tab 0 from the initial field values.
        queryPetList(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the requests still in flight, because their callbacks call requireView(), which
        // throws once the view is gone.
        job.cancelChildren()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page++
        queryPetList(true)
        // queryPetList only launches the request, so the spinner is closed before the response
        // arrives.
        refreshLayout.finishLoadMore()
    }

    /**
     * A refresh restarts at page 1, which cancels the requests still in flight and then replaces
     * the list.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        queryPetList(true)
        refreshLayout.finishRefresh()
    }

    fun queryPetList(primaryLoad: Boolean) {
        if (!isNetworkAvailable()) {
            showToast("当前网络错误，请检查网络")
            // No request is sent, so the next load asks for this page again.
            page--
            return
        }
        // A load from page 1 replaces the list, so no older request may still land in it.
        if (page == 1) job.cancelChildren()
        // Each call makes a new scope, but all of them share job as parent, so one cancelChildren
        // reaches every request.
        CoroutineScope(Dispatchers.Main + job).launch {
            try {
                val api = ApiFactory(4).service
                val result = api.petsByClass("YOUR_APP_KEY", currentTab, page, pageSize)
                // Only status 0 with a result counts as success; anything else leaves the list and
                // page unchanged, shows no toast and chains no further load.
                if (result.status == 0 && result.result != null) {
                    // The list is replaced only when page 1 comes back from a primary load; a
                    // chained load always appends.
                    if (result.result!!.page == 1 && primaryLoad) {
                        petList.clear()
                        petList = result.result!!.list.toMutableList()
                        adapter!!.setNewInstance(petList)
                    } else {
                        petList.addAll(result.result!!.list.toMutableList())
                        // Duplicates by name are dropped, and distinctBy keeps the first
                        // occurrence, so existing rows win.
                        petList = petList.distinctBy { petData -> petData.name }.toMutableList()
                        adapter!!.setNewInstance(petList)
                    }
                    // With pageSize 10 and a total of 25, page 2 gives 20 <= 25 and keeps
                    // load-more on, while page 3 gives 30 > 25 and turns it off.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .setEnableLoadMore(page * pageSize <= result.result!!.total)
                    // load the following page right away as well
                    if (primaryLoad) {
                        page++
                        queryPetList(false)
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that it is not counted as a failed load.
                if (e is CancellationException) throw e
                // The failed page is asked for again by the next load.
                page--
                showToast("加载失败，请重试")
            }
        }
    }

    fun setTabSelected(isDogTab: Boolean) {
        val selParams =
            requireView().findViewById<ImageView>(R.id.iv_tab_sel).layoutParams as FrameLayout.LayoutParams
        // Converts 4 dp to whole pixels; at a density of 2.75 that gives 11 px.
        val offsetPx = (4 * resources.displayMetrics.density).toInt()
        // Gravity is reset first so the START or END of the previous tab is not carried over.
        selParams.gravity = Gravity.CENTER_VERTICAL
        if (isDogTab) {
            selParams.gravity = selParams.gravity or Gravity.START
            selParams.marginStart = offsetPx
            selParams.marginEnd = 0
        } else {
            selParams.gravity = selParams.gravity or Gravity.END
            selParams.marginStart = 0
            selParams.marginEnd = offsetPx
        }

        requireView().findViewById<ImageView>(R.id.iv_tab_sel).layoutParams = selParams
        if (isDogTab) {
            currentTab = 0
            requireView().findViewById<ImageView>(R.id.iv_tab_bg)
                .setImageResource(2131558668)
            requireView().findViewById<ImageView>(R.id.iv_tab_sel)
                .setImageResource(2131558671)
        } else {
            currentTab = 1
            requireView().findViewById<ImageView>(R.id.iv_tab_bg)
                .setImageResource(2131558670)
            requireView().findViewById<ImageView>(R.id.iv_tab_sel)
                .setImageResource(2131558669)
        }
    }
}
