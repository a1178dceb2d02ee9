package com.bumptech.glide

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.glide.FjGlideModule

/**
 * What Glide's annotation processor generates for @GlideModule FjGlideModule (the processor does not run in
 * this Maven build). Glide looks this class up by name and hands its options to FjGlideModule.
 */
@Suppress("unused")
internal class GeneratedAppGlideModuleImpl(@Suppress("UNUSED_PARAMETER") context: Context) : GeneratedAppGlideModule() {
    private val appGlideModule = FjGlideModule()

    override fun applyOptions(context: Context, builder: GlideBuilder) = appGlideModule.applyOptions(context, builder)

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) =
        appGlideModule.registerComponents(context, glide, registry)

    override fun isManifestParsingEnabled() = appGlideModule.isManifestParsingEnabled

    override fun getExcludedModuleClasses(): Set<Class<*>> = emptySet()
}
