/*
 * Lets the user write a post of trimmed text plus at most one image, uploads the image as soon as
 * it is picked, and publishes once an unlock step succeeds. A picked image is checked and cached,
 * replaces the contents of imageList, and is handed to the view model for upload. Upload results
 * and errors come back through observers that find the entry by its uri string. A publish request
 * is validated, passes through V5UnlockManager.unlock, and then calls the view model; its result
 * either returns the post to the caller and finishes, or re-enables the button. updatePublishState
 * is re-run after every change to the text, the images or isPublishing, so the button always
 * matches that state.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.QiniuUploader
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityPostUpdateBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.PageEventTrack
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.TrackPage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.role.PostImage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.role.PostImageAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.role.PostUpdateViewModel

class PostUpdateActivity : BaseActivity<ActivityPostUpdateBinding, PostUpdateViewModel>() {

    /**
     * Stays null until setupImageGrid runs from initData, so earlier `?.` notify calls do nothing.
     */
    private var imageAdapter: PostImageAdapter? = null
    /**
     * The adapter gets this same list instance, so changes here followed by a notify call are what
     * the grid shows; reassigning the reference would detach the grid.
     */
    private val imageList = mutableListOf<PostImage>()
    /**
     * Set to true only in publishMoment and cleared only by the publish result and error
     * observers, which blocks a second publish while one is in flight.
     */
    private var isPublishing = false

    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@registerForActivityResult
        val context = this
        // The size is checked before caching, so an oversized file is never copied; a cancelled
        // picker delivers a null uri and returns earlier.
        if (!QiniuUploader.isImageSizeValid(context, uri)) {
            ToastUtil.showMessage("单张图片不能超过5MB")
            return@registerForActivityResult
        }
        val cacheFile = QiniuUploader.prepareUploadFile(context, uri)
        if (cacheFile == null) {
            ToastUtil.showMessage("图片处理失败")
            return@registerForActivityResult
        }
        // Clearing before adding keeps at most one image, so a new pick replaces any earlier one,
        // even one still uploading.
        imageList.clear()
        imageList.add(PostImage(uri = uri))
        imageAdapter?.notifyDataSetChanged()
        // uri.toString() is the key that the upload observers later match through indexOfImage.
        viewModel.uploadImage(uri.toString(), cacheFile)
        updatePublishState()
    }

    override fun getViewBinding(): ActivityPostUpdateBinding {
        return ActivityPostUpdateBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<PostUpdateViewModel> {
        return PostUpdateViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.uploadImageResult.observe(this, { pair ->
            val localKey = pair.first
            val imageUrl = pair.second
            val index = indexOfImage(localKey)
            // The entry may have been deleted or replaced while the upload ran; a negative index
            // means the result no longer belongs to any shown image and is dropped.
            if (index < 0) return@observe
            val image = imageList[index]
            image.url = imageUrl
            image.uploading = false
            image.failed = false
            imageAdapter?.notifyItemChanged(index)
            updatePublishState()
        })
        viewModel.uploadImageError.observe(this, { pair ->
            val localKey = pair.first
            val msg = pair.second
            val index = indexOfImage(localKey)
            if (index < 0) return@observe
            val image = imageList[index]
            image.uploading = false
            image.failed = true
            imageAdapter?.notifyItemChanged(index)
            updatePublishState()
            ToastUtil.showMessage("图片上传失败：$msg")
        })
        viewModel.publishResult.observe(this, { isFirstMoment ->
            dismissLoadingDialog()
            PageEventTrack.track(TrackPage.MOMENTS, BehaviorTrigger.PAGE_EVENT_MOMENTS_PUBLISH, behaviorType = "other", extra = "has_image;object（自己/AI）")
            isPublishing = false
            // Content and image url are read again here, at publish time, and returned to the
            // caller instead of being taken from the view model.
            val content = binding.etContent.text?.toString()?.trim().orEmpty()
            val imageUrl = imageList.firstOrNull()?.url
            val result = Intent().apply {
                putExtra(EXTRA_CONTENT, content)
                // Only the first image's url is sent, as one string, and it is empty when there is
                // no image or no url yet.
                putExtra(EXTRA_IMAGE_URLS, imageUrl.orEmpty())
                putExtra(EXTRA_IS_FIRST_MOMENT, isFirstMoment)
            }
            setResult(Activity.RESULT_OK, result)
            ToastUtil.showMessage("发布成功")
            finish()
        })
        viewModel.publishError.observe(this, { msg ->
            dismissLoadingDialog()
            // isPublishing must be cleared before updatePublishState, or the button would stay
            // disabled after a failure.
            isPublishing = false
            updatePublishState()
            ToastUtil.showMessage("发布失败：$msg")
        })
    }

    override fun initData() {
        super.initData()
        FontManager.applyFont(binding.title, 2)
        setupImageGrid()
        updatePublishState()
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.tvPublish.setOnClickListener { requestPublish() }
        binding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updatePublishState()
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    private fun setupImageGrid() {
        val context = this
        // The first callback handles a tap on the add tile, and the second receives the position
        // to delete.
        imageAdapter = PostImageAdapter(context, imageList, {
            checkPermissionAndPick()
        }, { position ->
            deleteImage(position)
        })
        binding.rvImages.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = imageAdapter
            itemAnimator = null
        }
    }

    private fun checkPermissionAndPick() {
        // A null adapter counts the same as a full grid, so picking is refused.
        if (imageAdapter?.canAddMore() != true) {
            ToastUtil.showMessage("只能上传1张图片")
            return
        }
        try {
            pickImageLauncher.launch("image/*")
        } catch (e: Exception) {
            ToastUtil.showMessage("打开相册失败，请稍后再试")
        }
    }

    private fun deleteImage(position: Int) {
        // A stale position from the adapter is ignored rather than allowed to throw.
        if (position !in imageList.indices) return
        imageList.removeAt(position)
        imageAdapter?.notifyItemRemoved(position)
        updatePublishState()
    }

    private fun updatePublishState() {
        val text = binding.etContent.text?.toString()?.trim().orEmpty()
        val anyUploadingOrFailed = imageList.any { it.uploading || it.failed }
        // For example, whitespace-only text with no images trims to empty and disables the button;
        // text "hi" with one image still uploading also disables it.
        val enabled = !(text.isEmpty() && imageList.isEmpty()) && !anyUploadingOrFailed && !isPublishing
        binding.tvPublish.isEnabled = enabled
        binding.tvPublish.alpha = if (enabled) 1f else 0.5f
    }

    private fun requestPublish() {
        if (isPublishing) return
        if (!checkPublishInput()) return
        // The timestamp-based id is used as the resourceId for both the unlock and the publish,
        // tying the two calls to one operation.
        val opId = "moments-publish:" + System.currentTimeMillis()
        // publishMoment runs only inside onUnlocked, and lastOperationId is read when that
        // callback fires, not when the unlock starts.
        V5UnlockManager.unlock(
            activity = this,
            point = V5UnlockPoint.AI_V5_MOMENTS_PUBLISH,
            resourceId = opId,
            adTrigger = AdTrigger.AI_FRIEND_MOMENTS_UNLOCK.value,
            onUnlocked = {
                publishMoment(
                    operationId = V5UnlockManager.lastOperationId,
                    resourceId = opId
                )
            }
        )
    }

    /**
     * Checks the same conditions as updatePublishState, in the order empty, uploading, failed, and
     * shows a message for the first one that fails.
     */
    private fun checkPublishInput(): Boolean {
        val content = binding.etContent.text?.toString()?.trim().orEmpty()
        if (content.isEmpty() && imageList.isEmpty()) {
            ToastUtil.showMessage("说点什么或添加图片吧")
            return false
        }
        if (imageList.any { it.uploading }) {
            ToastUtil.showMessage("图片上传中，请稍候")
            return false
        }
        if (imageList.any { it.failed }) {
            ToastUtil.showMessage("有图片上传失败，请删除后重试")
            return false
        }
        return true
    }

    private fun publishMoment(operationId: String, resourceId: String) {
        // This is checked again because the unlock callback arrives later and may come after a
        // publish has already started.
        if (isPublishing) return
        val content = binding.etContent.text?.toString()?.trim().orEmpty()
        // An empty url is treated as no image and sent as null.
        val imageUrl = imageList.firstOrNull()?.url?.takeIf { it.isNotEmpty() }
        isPublishing = true
        updatePublishState()
        showLoadingDialog()
        viewModel.publishMoment(content, imageUrl, operationId, resourceId)
    }

    private fun indexOfImage(localKey: String): Int {
        // Returns -1 when no entry's uri string matches the key, and the observers rely on that.
        return imageList.indexOfFirst { it.uri.toString() == localKey }
    }

    /**
     * These are keys for the result Intent that publishResult sends back to the caller.
     */
    companion object {
        const val EXTRA_CONTENT = "content"
        const val EXTRA_AI_ID = "aiId"
        const val EXTRA_IMAGE_URLS = "imageUrls"
        const val EXTRA_IS_FIRST_MOMENT = "isFirstMoment"
    }
}
