/*
 * Shows a horizontal row of video columns and, below it, a two-column grid of videos for the
 * selected column, paged with pull-to-refresh and load-more. initView sets up both adapters, the
 * retry button and the refresh listener, and must run before initData, which checks the network
 * and loads the columns; the first column is then selected and its first page requested. Column
 * taps, refresh and load-more each set page or subId, then go through toRefreshGetData to
 * getDataList, which either replaces or extends videoList. A missing connection, timeout or SSL
 * handshake error hides the list and shows the no-network panel. An event-bus message redraws the
 * grid.
 */
package com.jx.duoduo.ldx.ui.home

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.adapter.VideoXCListAdapter
import com.jx.duoduo.ldx.adapter.VideoXCSubAdapter
import com.jx.duoduo.ldx.bean.MessageWrap
import com.jx.duoduo.ldx.bean.VideoListBean
import com.jx.duoduo.ldx.bean.VideoSubBean
import com.jx.duoduo.ldx.net.ApiXCRetrofitClient
import com.jx.duoduo.ldx.phonecall.VideoListActivity
import com.jx.duoduo.ldx.ui.base.BaseFragment
import com.jx.duoduo.ldx.util.RxUtils
import com.jx.duoduo.ldx.util.StatusBarUtil
import com.jx.duoduo.ldx.util.isInternetAvailable
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment(){


    /**
     * Coroutine for the column request, kept so onDestroyView can cancel it.
     */
    private var colsJob: Job?=null
    /**
     * Stays null until the first column response arrives, and the column tap handler reads it with
     * !!.
     */
    private var videoSub:MutableList<VideoSubBean.DataDTO.ColsDTO>?=null
    private var listJob: Job?=null
    /**
     * Holds every page loaded so far for the current column. It is also the list given to the
     * adapter and passed to VideoListActivity.
     */
    private var videoList:MutableList<VideoListBean.DataDTO> = arrayListOf()
    /**
     * Id of the selected column, sent as "id" in each list request.
     */
    private var subId:String?=null
    /**
     * Zero means the next list response replaces the grid. Any higher value means the response is
     * appended.
     */
    private var page:Int = 0
    private var videoXCSubAdapter:VideoXCSubAdapter?=null
    private var videoXCListAdapter:VideoXCListAdapter?=null
    override fun setLayoutResId(): Int = R.layout.fragment_home


    private fun getData() {
        //主要处理分类数据，等待分类数据更新完毕后，获取对应列表
        colsJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // Asks for up to 20 columns in one page (px 0, ps 20). tc is a fresh 32-character
                // hex string on each call, because the dashes are stripped from a random UUID.
                val params = mutableMapOf<String, Any>()
                params["a"] = "YOUR_APP_ID"
                params["id"] = "318109"
                params["px"] = 0
                params["ps"] = 20
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val videoBean =
                    ApiXCRetrofitClient(2).getService().getVideoSub(params)
                if (videoBean.data?.cols != null) {
                    var colsData: MutableList<VideoSubBean.DataDTO.ColsDTO> = videoBean.data!!.cols
                    // The loop walks the original cols, while minus builds a new list without the
                    // matching entry. So removing a column never changes the list being iterated,
                    // and every column with that name is dropped.
                    for (dto in videoBean.data!!.cols) {
                        if (dto.name == "美女") {
                            colsData = (colsData - dto) as MutableList<VideoSubBean.DataDTO.ColsDTO>
                        }
                    }
                    videoSub = colsData
                    // The first remaining column starts selected, so its flag drives the highlight
                    // in the column adapter.
                    videoSub!![0].selected = true
                    subId = videoSub!![0].id
                    // The first column is selected again, so its list starts at page 0.
                    page = 0
                    LogUtils.d("subid " + videoSub!![0].id)
                    videoXCSubAdapter?.setNewInstance(videoSub)
                    //分类数据整理完毕，获取列表
                    getDataList()

                    // The handler is set again on every column load. It marks only the tapped
                    // column as selected, resets to page 0 and reloads the list.
                    videoXCSubAdapter?.setOnItemClickListener { baseQuickAdapter, view, position ->
                        subId = videoSub!![position].id
                        videoSub!!.forEach {
                            it.selected = (it.id == subId)
                        }
                        LogUtils.d("subid click " + subId)
                        page = 0
                        // Stops a load-more spinner that may still be running for the old column,
                        // since that request is about to be cancelled.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        toRefreshGetData()
                        videoXCSubAdapter?.notifyDataSetChanged()
                    }
                }


            } catch (e: Exception) {
                // Only these two exception types swap in the no-network panel. Other failures
                // leave the screen as it was.
                if (e is TimeoutException || e is SSLHandshakeException) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                }
            }
        }
    }

    private fun getDataList() {
        //对应折分类下的视频列表
        // A list still loading for an earlier column, page or refresh is cancelled, so its late
        // answer cannot replace this one.
        listJob?.cancel()
        listJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = mutableMapOf<String, Any>()
                params["a"] = "YOUR_APP_ID"
                params["id"] = subId!!
                // px is a page index, not an item offset: page goes up by 1 per load-more, so the
                // third page sends px=2 with ps=10.
                params["px"] = page
                params["ps"] = 10
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val videoListBean =
                    ApiXCRetrofitClient(2).getService().getVideoList(params)

                // The indicator is stopped before the null check below, so an empty response still
                // ends the refresh or load-more.
                if (page == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                // A null data field ends the update here. Load-more stays as it was and the grid
                // is unchanged.
                val videoListData: MutableList<VideoListBean.DataDTO> = videoListBean.data ?: return@launch

                // A short page is taken as the last one. For example, 7 items returned disables
                // load-more, and a full 10 enables it again.
                if (videoListData.size < 10) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                }
                if (page == 0) {
                    // A refresh or a new column replaces the list object and scrolls the grid back
                    // to the top.
                    videoList = videoListData
                    videoXCListAdapter?.setNewInstance(videoList)
                    requireView().findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                } else {
                    // Later pages are appended to the same list, which is then handed to the
                    // adapter again.
                    videoList.addAll(videoListData)
                    videoXCListAdapter?.setList(videoList)
                }
                // The listener is set again after each load. It passes the current page so the
                // opened list knows which page was loaded last.
                videoXCListAdapter!!.setOnItemClickListener { baseQuickAdapter, view, position ->
                    VideoListActivity.start(activity!!,videoList,position,subId,page)
                }

            } catch (e: CancellationException) {
                // A cancelled list leaves the view alone: a newer list owns it, or it is gone.
                throw e
            } catch (e: Exception) {
                // The spinner is stopped on failure too, so a failed request does not leave the
                // refresh or load-more indicator running. A failed load-more steps the page back,
                // so the next one asks for the same page again.
                if (page == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    // page was raised before the request. For example, a failed page 3 goes back
                    // to 2, so the next load-more asks for 3 again.
                    page -= 1
                }
                if (e is TimeoutException || e is SSLHandshakeException) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The toast defaults to off. Only the retry button passes true, so the first automatic load
     * fails silently when offline.
     */
    private fun toGetData(toast: Boolean? = false) {
        if (isInternetAvailable()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (toast!!) Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reloads only the list for the current subId and page, keeping the loaded columns.
     */
    private fun toRefreshGetData() {
        if (isInternetAvailable()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getDataList()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
        }
    }

    override fun initData() {
        toGetData()
    }

    override fun initView() {
        // Registered here and unregistered in onDestroyView, so onEvent is only delivered while
        // the view exists.
        EventBus.getDefault().register(this)
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_home_top))
        requireView().findViewById<RecyclerView>(R.id.rcv_sub).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        videoXCSubAdapter = VideoXCSubAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_sub).adapter = videoXCSubAdapter
        // Two-column vertical grid for the videos, while the columns above scroll horizontally.
        requireView().findViewById<RecyclerView>(R.id.rcv_video).layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        videoXCListAdapter = VideoXCListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_video).adapter = videoXCListAdapter
        // The retry button reloads the columns as well as the list, and shows a toast if the
        // network is still down.
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_try_again), object : RxUtils.OnEvent {
            override fun onEventClick() {
                toGetData(true)
            }
        })


        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request. getDataList steps it back if the request
                // fails.
                page += 1
                toRefreshGetData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-to-refresh restarts the current column at page 0, so its response
                // replaces the grid.
                page = 0
                toRefreshGetData()
            }
        })
    }


    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        // Both jobs are cancelled before the view goes away, so their remaining steps do not call
        // requireView on a destroyed view.
        colsJob?.cancel()
        listJob?.cancel()
        super.onDestroyView()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        // Only this message is handled. It redraws the grid with the same data and does not reload
        // it.
        if (event.message == "setCallPhone") {
            LogUtils.d("update list ${event.message}")
            videoXCListAdapter?.notifyDataSetChanged()
        }
    }
}
