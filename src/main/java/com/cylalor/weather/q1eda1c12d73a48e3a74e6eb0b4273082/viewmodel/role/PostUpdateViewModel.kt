/*
 * Handles posting a moment. Images are uploaded one at a time, each tagged with the caller's
 * localKey, and the post is published with an optional image URL. Both paths launch their own
 * coroutine and catch their own errors, so failures go only to the matching error LiveData.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.role

import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.RoleRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 发布动态：上传图片（结果与错误都带本地 key），发布（结果为是否首条动态）
 */
class PostUpdateViewModel : BaseViewModel() {
    private val roleRepository by lazy { RoleRepository() }
    val uploadImageResult = MutableLiveData<Pair<String, String>>()
    val uploadImageError = MutableLiveData<Pair<String, String>>()
    val publishResult = MutableLiveData<Boolean>()
    val publishError = MutableLiveData<String>()

    fun uploadImage(localKey: String, file: File) {
        viewModelScope.launch {
            try {
                // Reading and Base64 encoding run on the IO dispatcher to keep file work off the
                // main thread; NO_WRAP keeps the encoded text on one line.
                val data = withContext(Dispatchers.IO) { Base64.encodeToString(file.readBytes(), Base64.NO_WRAP) }
                // Pairs localKey with the repository's answer so the screen can tell which of
                // several pending images finished.
                uploadImageResult.value = localKey to roleRepository.uploadImage(file.name, data)
            } catch (e: Exception) {
                // The error keeps the same localKey, so a failed upload can be traced to its image
                // slot.
                uploadImageError.value = localKey to (e.message ?: e.javaClass.simpleName)
            }
        }
    }

    fun publishMoment(content: String, imageUrl: String?, operationId: String, resourceId: String) {
        viewModelScope.launch {
            try {
                publishResult.value = roleRepository.publishMoment(content, imageUrl, operationId, resourceId)
            } catch (e: Exception) {
                publishError.value = e.message ?: e.javaClass.simpleName
            }
        }
    }
}
