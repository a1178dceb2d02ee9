/*
 * Two-level tag tree: each parent owns a list of children, and every id defaults to 0.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square

/** 广场某一页的标签树：父标签与其子标签 */
data class PlazaTagOptionsTreeData(val parents: List<PlazaTagParentData> = emptyList())

/**
 * children defaults to empty, so a parent with no sub-tags still iterates safely.
 */
data class PlazaTagParentData(val id: Int = 0, val name: String? = null, val children: List<PlazaTagChildData> = emptyList())

data class PlazaTagChildData(val id: Int = 0, val name: String? = null)
