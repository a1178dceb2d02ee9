/*
 * A day count, a start date stored as a String, and five percentage fields stored as whole Ints
 * that default to 0.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat

data class LoveRecordGenerateData(
    val acquaintanceDays: Int = 0,
    val startDate: String? = null,
    val compatibilityPercentage: Int = 0,
    val emotionalResonancePercentage: Int = 0,
    val communicationCompatibilityPercentage: Int = 0,
    val valueAlignmentPercentage: Int = 0,
    val futureExpectationPercentage: Int = 0
)
