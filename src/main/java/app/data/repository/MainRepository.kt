/*
 * Asks a RemoteDataSource for update status with an UpdateRequest and returns its
 * ResultData<UpdateBean>; nothing is kept between calls.
 */
package app.data.repository

import com.jx.duoduo.ldx.repository.datasource.RemoteDataSource
import com.jx.duoduo.ldx.bean.UpdateBean
import com.jx.duoduo.ldx.bean.UpdateRequest
import com.jx.duoduo.ldx.bean.base.ResultData

class MainRepository(private val mainDatasource: RemoteDataSource) {

    /**
     * Must be called from a coroutine; Success and every other ResultData variant come back
     * unchanged.
     */
    suspend fun getUpdate(request: UpdateRequest): ResultData<UpdateBean> = mainDatasource.getUpdateStatus(request).apply {
        if (this is ResultData.Success) {
        }
    }
}
