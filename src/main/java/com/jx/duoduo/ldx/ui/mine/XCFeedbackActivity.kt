/*
 * Checks the typed feedback, sends it through the injected FeedbackRepository on an IO thread, and
 * writes either the returned text or a fixed failure message into tv_result. The submit button
 * stays disabled while a request is pending and is enabled again when it returns. The coroutine
 * scope belongs to this activity, so onDestroy cancels any call still running.
 */
package com.jx.duoduo.ldx.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.data.repository.FeedbackRepository
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.bean.FeedbackBean
import com.jx.duoduo.ldx.bean.base.ResultData
import com.jx.duoduo.ldx.ui.base.BaseActivity
import com.jx.duoduo.ldx.util.StatusBarUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/** Feedback: the text (and an optional contact) goes to the server; its answer is shown below. */
class XCFeedbackActivity : BaseActivity() {
    private val repository: FeedbackRepository by inject()
    /**
     * MainScope resumes on the main thread, so the view updates after withContext need no further
     * thread switch.
     */
    private val scope = MainScope()

    override fun setLayoutId(): Int = R.layout.activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<View>(R.id.rl_top)!!)
        StatusBarUtil.darkMode(this, true)
        findViewById<View>(R.id.iv_back)!!.setOnClickListener { finish() }
    }

    override fun initData() {
        val submit = findViewById<TextView>(R.id.tv_submit)!!
        submit.setOnClickListener {
            val content = findViewById<EditText>(R.id.et_content)!!.text.toString().trim()
            // Because of trim, whitespace-only input counts as empty and is refused with a toast
            // before any request.
            if (content.isEmpty()) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val bean = FeedbackBean()
            bean.content = content
            bean.contact = findViewById<EditText>(R.id.et_contact)!!.text.toString().trim()
            // Blocks further taps while the request is in flight.
            submit.isEnabled = false
            scope.launch {
                val result = withContext(Dispatchers.IO) { repository.feedback(bean) }
                findViewById<TextView>(R.id.tv_result)!!.text =
                    if (result is ResultData.Success) result.data else "提交失败，请稍后再试"
                submit.isEnabled = true
            }
        }
    }

    override fun onDestroy() {
        // Cancelling means the coroutine does not resume to touch the views of a destroyed screen.
        scope.cancel()
        super.onDestroy()
    }
}
