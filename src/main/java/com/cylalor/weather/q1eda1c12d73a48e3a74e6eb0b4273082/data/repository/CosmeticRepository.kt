/*
 * Thin wrapper over the cosmetic endpoints of CosmeticApiService. Each suspend method builds the
 * matching request object from its arguments and runs the call inside the inherited execute block,
 * returning whatever execute yields. The service proxy is created once, on first use, and is then
 * shared by every method of the same repository instance.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.CosmeticApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.CosmeticCatalogQueryRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.CosmeticEquipRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.CosmeticPurchaseRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.CosmeticUnequipRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig

/**
 * 装扮（头像框）：目录、购买、装扮与取消装扮
 */
class CosmeticRepository : BaseRepository() {

    /**
     * Built by RetrofitConfig only when the first call is made; Kotlin's default lazy is
     * synchronized, so concurrent first calls still get one instance.
     */
    private val apiService by lazy {
        RetrofitConfig.createService(CosmeticApiService::class.java)
    }

    suspend fun cosmeticCatalog(category: String) = execute { apiService.cosmeticCatalog(CosmeticCatalogQueryRequest(category)) }

    suspend fun cosmeticEquip(assetId: Long) = execute { apiService.cosmeticEquip(CosmeticEquipRequest(assetId)) }

    /**
     * Unequip is keyed by category, while equip is keyed by a single asset id.
     */
    suspend fun cosmeticUnequip(category: String) = execute { apiService.cosmeticUnequip(CosmeticUnequipRequest(category)) }

    suspend fun cosmeticPurchase(assetId: Long, requestId: String) =
        execute { apiService.cosmeticPurchase(CosmeticPurchaseRequest(assetId, requestId)) }
}
