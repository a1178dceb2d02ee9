/*
 * Runs search for a chosen SearchCategory. Both methods send the keyword and the category's code,
 * not its display name, through ContentRepository and post the answer into their own LiveData.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.search

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.search.SearchQueryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.search.SearchSuggestData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository

/**
 * 搜索：输入中的联想词与按分类的搜索结果
 */
class SearchViewModel : BaseViewModel() {
    private val contentRepository by lazy { ContentRepository() }

    val searchSuggestResult = MutableLiveData<SearchSuggestData>()
    val searchQueryResult = MutableLiveData<SearchQueryData>()

    /**
     * Suggestions and results live in separate fields, so a late suggestion never overwrites a
     * shown result list.
     */
    fun searchSuggest(keyword: String, category: SearchCategory) =
        request(searchSuggestResult) { contentRepository.searchSuggest(keyword, category.code) }

    fun searchQuery(keyword: String, category: SearchCategory) =
        request(searchQueryResult) { contentRepository.searchQuery(keyword, category.code) }
}
