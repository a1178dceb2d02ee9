package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.square

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.MyRoleListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.RoleRepository

/** 我的角色 */
class CreateViewModel : BaseViewModel() {
    private val roleRepository by lazy { RoleRepository() }
    val myRoleListResult = MutableLiveData<MutableList<MyRoleListData>?>()

    fun getMyRoleList() = request(myRoleListResult) { roleRepository.myRoleList().toMutableList() }
}
