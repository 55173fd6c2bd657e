/*
 * Passes feedback submissions on to a RemoteDataSource, one suspend call each, and keeps no state
 * of its own.
 */
package app.data.repository

import com.jx.duoduo.ldx.repository.datasource.RemoteDataSource
import com.jx.duoduo.ldx.bean.FeedbackBean
import com.jx.duoduo.ldx.bean.base.ResultData

class FeedbackRepository(private val feedbackRemoteDataSource: RemoteDataSource) {

    /**
     * apply hands back the data source's own ResultData, so the caller gets exactly what the
     * remote call produced.
     */
    suspend fun feedback(bean: FeedbackBean): ResultData<String> = feedbackRemoteDataSource.feedback(bean).apply {
        if (this is ResultData.Success) {
        }
    }
}
