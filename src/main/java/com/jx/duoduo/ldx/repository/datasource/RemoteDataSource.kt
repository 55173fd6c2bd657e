/*
 * Checks for updates and submits feedback through a remote service, turning each response into
 * ResultData. A 200 code gives Success with the response data, and any other code gives Error
 * wrapping an IOException built from the server message.
 */
package com.jx.duoduo.ldx.repository.datasource

import com.jx.duoduo.ldx.bean.FeedbackBean
import com.jx.duoduo.ldx.bean.UpdateBean
import com.jx.duoduo.ldx.bean.UpdateRequest
import com.jx.duoduo.ldx.bean.base.ResultData
import com.jx.duoduo.ldx.net.ApiXCRetrofitClient
import com.jx.duoduo.ldx.util.safeApiCall
import java.io.IOException

class RemoteDataSource {
    private suspend fun requestUpdate(request: UpdateRequest): ResultData<UpdateBean> {

        val result = ApiXCRetrofitClient(1).service.getUpdate(request)

        // A 200 response with null data throws from the !! operator rather than returning Error.
        return if (result.code == 200) ResultData.Success(result.data!!)

        else ResultData.Error(IOException("Failed to " + result.message))


    }

    private suspend fun requestFeedback(bean: FeedbackBean): ResultData<String> {

        val result = ApiXCRetrofitClient(1).service.getFeedResult(bean)

        return if (result.code == 200) {
            ResultData.Success(result.data!!)
        } else {
            ResultData.Error(IOException("Failed to get feedback" + result.message))
        }


    }
    /**
     * Only these public wrappers reach the private requests, each passed to safeApiCall as a
     * suspend block.
     */
    suspend fun feedback(bean: FeedbackBean) = safeApiCall { requestFeedback(bean) }

    suspend fun getUpdateStatus(request: UpdateRequest) = safeApiCall { requestUpdate(request) }

}
