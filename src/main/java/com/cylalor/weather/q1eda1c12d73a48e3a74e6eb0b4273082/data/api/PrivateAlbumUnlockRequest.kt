/*
 * Groups an aiId and an albumId, both Int, with a String operationId.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

data class PrivateAlbumUnlockRequest(val aiId: Int, val albumId: Int, val operationId: String)
