/*
 * Keeps two in-memory caches of AI scripts for the whole process. save replaces the item list, and
 * items, hasCache and item read it. saveGenerated and generatedScript share one map, keyed by aid
 * and sceneType. renderTemplate fills the role-name placeholder in a template.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.harem.AiScriptItemData

object AiScriptManager {

    @Volatile
    private var scriptItems: List<AiScriptItemData> = emptyList()

    private val generatedScripts = mutableMapOf<String, String>()

    /**
     * Joins the two parts with a bar, so aid 5 with sceneType "chat" becomes "5|chat".
     */
    private fun generatedKey(aid: Int, sceneType: String): String = "$aid|$sceneType"

    fun generatedScript(aid: Int, sceneType: String): String? {
        return generatedScripts[generatedKey(aid, sceneType)]
    }

    fun saveGenerated(aid: Int, sceneType: String, content: String) {
        // Non-positive ids, blank scene types and blank content are dropped silently, so
        // generatedScript keeps returning any earlier value for that key.
        if (aid <= 0 || sceneType.isBlank() || content.isBlank()) return
        generatedScripts[generatedKey(aid, sceneType)] = content
    }

    fun items(): List<AiScriptItemData> = scriptItems

    fun hasCache(): Boolean = scriptItems.isNotEmpty()

    fun save(list: List<AiScriptItemData>?) {
        // A null or empty list leaves the previous cache in place, so once hasCache is true it
        // never goes back to false.
        if (list.isNullOrEmpty()) return
        scriptItems = list.sortedBy { it.sort }
    }

    fun item(sceneType: String): AiScriptItemData? {
        return scriptItems.firstOrNull { it.sceneType == sceneType }
    }

    fun renderTemplate(template: String, roleName: String): String {
        // A blank role name returns the template untouched, with the placeholder still in it.
        if (roleName.isBlank()) return template
        return template.replace("{{角色名}}", roleName)
    }
}
