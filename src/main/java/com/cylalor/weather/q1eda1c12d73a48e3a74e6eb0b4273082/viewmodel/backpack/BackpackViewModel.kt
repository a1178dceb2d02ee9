/*
 * Handles avatar frames as one category of the cosmetic catalog in CosmeticRepository. The list
 * and unequip calls name the category with CATEGORY_AVATAR_FRAME, while equip and purchase name a
 * single item by id. Equip and unequip both fill equipResult, so an observer sees both outcomes in
 * one stream.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.backpack

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.backpack.AvatarFrameData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.cosmetic.CosmeticEquipData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.cosmetic.CosmeticPurchaseData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.CosmeticRepository

/**
 * 背包头像框：列表、装扮、取消装扮、心动币购买
 */
class BackpackViewModel : BaseViewModel() {
    private val cosmeticRepository by lazy { CosmeticRepository() }

    val avatarFrameListResult = MutableLiveData<List<AvatarFrameData>>()
    val equipResult = MutableLiveData<CosmeticEquipData>()
    val purchaseResult = MutableLiveData<CosmeticPurchaseData>()

    /**
     * Delivers only the catalog's items to avatarFrameListResult.
     */
    fun getAvatarFrameList() = request(avatarFrameListResult) { cosmeticRepository.cosmeticCatalog(CATEGORY_AVATAR_FRAME).items }

    fun equipAvatarFrame(id: Long) = request(equipResult) { cosmeticRepository.cosmeticEquip(id) }

    fun unequipAvatarFrame() = request(equipResult) { cosmeticRepository.cosmeticUnequip(CATEGORY_AVATAR_FRAME) }

    /**
     * requestId comes from the caller and is forwarded unchanged alongside the frame id.
     */
    fun purchaseAvatarFrame(id: Long, requestId: String) =
        request(purchaseResult) { cosmeticRepository.cosmeticPurchase(id, requestId) }

    companion object {
        private const val CATEGORY_AVATAR_FRAME = "AVATAR_FRAME"
    }
}
