/*
 * Checks for an app update: the repository call runs on the IO dispatcher inside the base model's
 * launch; success feeds a LiveData for observers, anything else shows a toast.
 */
package com.jx.duoduo.ldx.vm

import androidx.lifecycle.MutableLiveData
import app.data.repository.MainRepository
import com.blankj.utilcode.util.ToastUtils
import com.jx.duoduo.ldx.bean.UpdateBean
import com.jx.duoduo.ldx.bean.UpdateRequest
import com.jx.duoduo.ldx.bean.base.ResultData
import com.jx.duoduo.ldx.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel(private val mainRepository: MainRepository): BaseViewModel() {

    val updateLiveData=MutableLiveData<UpdateBean>()

    fun getMainUpdate(body:UpdateRequest)= launch {
        val data:ResultData<UpdateBean> = withContext(Dispatchers.IO){
            mainRepository.getUpdate(body)
        }
        // Every non-Success result is a failed request, told as such rather than as being up to
        // date.
        if (data is ResultData.Success<UpdateBean>){
            // Assigning value needs the main thread, so this relies on launch resuming there after
            // withContext.
            updateLiveData.value=data.data
        }else{
            ToastUtils.showShort("检查更新失败，请稍后再试")
        }

    }

}
