/*
 * Declares the V5 cosmetics endpoints as Retrofit suspend functions: the catalog query, the owned
 * inventory, purchase, equip and unequip. Each call sends its own request class as the body and
 * answers a Response wrapping the BaseResponse envelope. Equip and unequip both answer
 * CosmeticEquipData, so one model covers either change.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.cosmetic.CosmeticAssetData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.cosmetic.CosmeticCatalogData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.cosmetic.CosmeticEquipData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.cosmetic.CosmeticPurchaseData

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * V5化妆间接口
 */
interface CosmeticApiService {

    @POST("v5/cosmetic/catalog")
    suspend fun cosmeticCatalog(
        @Body request: CosmeticCatalogQueryRequest
    ): Response<BaseResponse<CosmeticCatalogData>>

    @POST("v5/cosmetic/inventory")
    suspend fun cosmeticInventory(
        @Body request: CosmeticInventoryQueryRequest
    ): Response<BaseResponse<List<CosmeticAssetData>>>

    /**
     * Purchase is a separate call from equip, and the two answer different models,
     * CosmeticPurchaseData and CosmeticEquipData.
     */
    @POST("v5/cosmetic/purchase")
    suspend fun cosmeticPurchase(
        @Body request: CosmeticPurchaseRequest
    ): Response<BaseResponse<CosmeticPurchaseData>>

    @POST("v5/cosmetic/equip")
    suspend fun cosmeticEquip(
        @Body request: CosmeticEquipRequest
    ): Response<BaseResponse<CosmeticEquipData>>

    /**
     * Unequip takes its own CosmeticUnequipRequest but answers the same CosmeticEquipData as
     * cosmeticEquip.
     */
    @POST("v5/cosmetic/unequip")
    suspend fun cosmeticUnequip(
        @Body request: CosmeticUnequipRequest
    ): Response<BaseResponse<CosmeticEquipData>>
}
