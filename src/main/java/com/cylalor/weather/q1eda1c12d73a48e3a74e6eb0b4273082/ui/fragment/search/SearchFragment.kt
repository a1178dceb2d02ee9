/*
 * Drives the search page inside SearchActivity, reading its text box, edit mode and category
 * through host. Three lists share one row type and are switched by visibility: history while idle,
 * suggestions fetched after typing pauses, and results after submitSearch. History is stored in
 * SpUtil as one newline-joined string of at most 10 words, newest first. Each result row carries
 * its own open action; scene rows open a SelectRoleDialog fed with roles from the latest query.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.search

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.mainHandler
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.search.SearchQueryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.StoryListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentSearchBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemSearchBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.SearchActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.PlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square.CreatePlotChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.BindingAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square.SelectRoleDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.search.SearchViewModel

/**
 * 搜索页内容：空闲时显示搜索历史（可编辑删除），输入时显示联想词，提交后按当前分类显示结果。
 * 角色结果经聊天解锁进入单聊，多人场景先选角色（[SelectRoleDialog] + [SearchRoleTipListener]），剧情进入或创建房间。
 */
class SearchFragment : BaseFragment<FragmentSearchBinding, SearchViewModel>() {
    val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    /**
     * A list row holds a title, a subtitle and the action run on tap, so history, suggestions and
     * results can share one adapter.
     */
    private class Row(val name: String, val desc: String, val open: () -> Unit)

    private class RowAdapter : BindingAdapter<Row, ItemSearchBinding>(ItemSearchBinding::inflate) {
        override fun bind(binding: ItemSearchBinding, item: Row, position: Int) {
            binding.tvName.text = item.name
            binding.tvDesc.text = item.desc
            binding.root.setOnClickListener { item.open() }
        }
    }

    private val historyAdapter = RowAdapter()
    private val suggestAdapter = RowAdapter()
    private val resultAdapter = RowAdapter()
    /**
     * The last submitted text; the role dialog's refresh re-runs the query with it.
     */
    private var keyword = ""
    /**
     * Roles from the latest query, given to each new role dialog.
     */
    private var sceneRoles: List<AIDetailsData> = emptyList()
    /**
     * The open role dialog, if any, so that new query results reach it.
     */
    private var selectRoleDialog: SelectRoleDialog? = null
    /**
     * A single shared instance, so removeCallbacks can cancel a pending post.
     */
    private val suggestRunnable = Runnable { requestSuggest() }

    /**
     * requireActivity throws when the fragment is detached, and the cast fails if the host is not
     * a SearchActivity.
     */
    private val host get() = requireActivity() as SearchActivity

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSearchBinding =
        FragmentSearchBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<SearchViewModel> = SearchViewModel::class.java

    override fun initData() {
        super.initData()
        binding.rvHistory.layoutManager = LinearLayoutManager(requireContext())
        binding.rvHistory.adapter = historyAdapter
        binding.rvSuggest.layoutManager = LinearLayoutManager(requireContext())
        binding.rvSuggest.adapter = suggestAdapter
        binding.rvResult.layoutManager = LinearLayoutManager(requireContext())
        binding.rvResult.adapter = resultAdapter
        // The activity calls back here to return to the idle view or to redraw history after edit
        // mode changes.
        host.onRequestShowIdle = { showIdle() }
        host.onEditModeChanged = { renderHistory() }
        renderHistory()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.searchSuggestResult.observe(viewLifecycleOwner) { data ->
            // An answer for text the user has since changed or submitted is dropped.
            if (binding.rvResult.visibility == View.VISIBLE || host.getSearchText().trim().isEmpty()) return@observe
            // Tapping a suggestion puts it in the box and asks the host to search it.
            suggestAdapter.setData(data.words.map { word -> Row(word, "", { host.setSearchText(word); host.requestSearch(word) }) })
            // An empty answer hides the suggestion list, and history is hidden in either case.
            binding.rvSuggest.visibility = if (data.words.isEmpty()) View.GONE else View.VISIBLE
            binding.historyLayout.visibility = View.GONE
        }
        viewModel.searchQueryResult.observe(viewLifecycleOwner) { data ->
            sceneRoles = data.sceneRoles
            selectRoleDialog?.onRoleListUpdated(sceneRoles)
            val rows = toRows(data)
            resultAdapter.setData(rows)
            binding.rvResult.visibility = View.VISIBLE
            // Shows the empty text when no roles, scenes or stories came back.
            binding.tvEmpty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun initClick() {
        super.initClick()
        host.binding.etSearch.doAfterTextChanged {
            // Each change cancels the pending request, so a request is sent only after a pause of
            // SUGGEST_DELAY_MS. Typing a and then ab within 100 ms sends one request, for ab, 300
            // ms after the last key.
            mainHandler.removeCallbacks(suggestRunnable)
            // Blank input only hides suggestions; going back to history is left to the host's
            // onRequestShowIdle.
            if (it.isNullOrBlank()) {
                binding.rvSuggest.visibility = View.GONE
            } else {
                // Hiding the old results also lets suggestion answers pass the observer's
                // visibility check.
                binding.rvResult.visibility = View.GONE
                binding.tvEmpty.visibility = View.GONE
                mainHandler.postDelayed(suggestRunnable, SUGGEST_DELAY_MS)
            }
        }
        binding.tvEditHistory.setOnClickListener { host.setEditMode(!host.isEditMode()) }
    }

    /**
     * 按当前分类搜索 [text]，并记入搜索历史
     */
    fun submitSearch(text: String) {
        // Cancels a suggestion request queued by the last keystroke so that it cannot fire after
        // the search.
        mainHandler.removeCallbacks(suggestRunnable)
        keyword = text
        host.markSearched()
        host.setEditMode(false)
        // Moves text to the front without duplicates: with history b, a, c, searching a gives a,
        // b, c. saveHistory then keeps the first 10.
        saveHistory(listOf(text) + history().filter { it != text })
        binding.historyLayout.visibility = View.GONE
        binding.rvSuggest.visibility = View.GONE
        viewModel.searchQuery(text, host.getCurrentCategory())
    }

    private fun requestSuggest() {
        // Reads the box when the request fires, so it uses the latest text.
        val text = host.getSearchText().trim()
        if (text.isEmpty()) return
        viewModel.searchSuggest(text, host.getCurrentCategory())
    }

    private fun showIdle() {
        mainHandler.removeCallbacks(suggestRunnable)
        binding.rvResult.visibility = View.GONE
        binding.rvSuggest.visibility = View.GONE
        binding.tvEmpty.visibility = View.GONE
        renderHistory()
    }

    private fun renderHistory() {
        // Labels use the mode at render time. Each tap checks the mode again, so a tap after a
        // mode change acts on the current mode.
        val edit = host.isEditMode()
        val words = history()
        binding.tvEditHistory.text = if (edit) "完成" else "编辑"
        historyAdapter.setData(words.map { word ->
            Row(word, if (edit) "删除" else "", {
                if (host.isEditMode()) {
                    // List minus removes only the first match; entries are unique because
                    // submitSearch drops duplicates.
                    saveHistory(history() - word)
                    renderHistory()
                } else {
                    host.setSearchText(word)
                    host.requestSearch(word)
                }
            })
        })
        binding.historyLayout.visibility = if (words.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Splits the stored string on newlines and drops blank entries, so an empty stored value
     * yields an empty list.
     */
    private fun history(): List<String> =
        SpUtil.getStringOrEmpty(requireContext(), KEY_HISTORY).split("\n").filter { it.isNotBlank() }

    /**
     * Keeps only the first MAX_HISTORY words, which drops the oldest.
     */
    private fun saveHistory(words: List<String>) =
        SpUtil.putString(requireContext(), KEY_HISTORY, words.take(MAX_HISTORY).joinToString("\n"))

    private fun toRows(data: SearchQueryData): List<Row> =
        data.roles.map { Row(it.aiName.orEmpty(), it.introduction.orEmpty(), { openRole(it) }) } +
            data.scenes.map { Row(it.sceneName.orEmpty(), it.description.orEmpty(), { openScene(it) }) } +
            data.stories.map { Row(it.title.orEmpty(), it.description.orEmpty(), { openStory(it) }) }

    private fun openRole(role: AIDetailsData) {
        // The chat opens from the block passed to V5UnlockManager.unlock, with the role id as a
        // string under aiAdConfigId.
        V5UnlockManager.unlock(requireActivity(), V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER, role.id, role.id.toString(), AdTrigger.AI_ALL_FIRST_UNLOCK.value) {
            startActivity(Intent(requireContext(), MainChatActivity::class.java).putExtra("aiAdConfigId", role.id.toString()))
        }
    }

    private fun openScene(scene: MultiSceneData) {
        // The last character of sceneType picks the dialog: "2" a two-person scene, "3" a three-person one.
        val mode = when (scene.sceneType?.takeLast(1)) {
            "2" -> 0
            "3" -> 1
            else -> return
        }
        // Any other scene type has already returned without a dialog. The refresh block re-runs
        // the last query, and its result reaches this dialog through onRoleListUpdated.
        val dialog = SelectRoleDialog(requireActivity(), scene, sceneRoles, mode) {
            viewModel.searchQuery(keyword, host.getCurrentCategory())
        }
        // Set before show because SelectRoleDialog hands its ad view to the listener in onCreate.
        dialog.setTipListener(SearchRoleTipListener(this, dialog))
        // The identity check keeps an older dialog that is dismissed later from clearing the
        // reference to a newer one.
        dialog.setOnDismissListener { if (selectRoleDialog === dialog) selectRoleDialog = null }
        selectRoleDialog = dialog
        dialog.show()
    }

    private fun openStory(story: StoryListData) {
        // A non-zero roomId reopens that room; zero creates a new one from storyId.
        val intent = if (story.roomId != 0) {
            Intent(requireContext(), PlotChatActivity::class.java).putExtra("roomId", story.roomId.toString())
        } else {
            Intent(requireContext(), CreatePlotChatActivity::class.java).putExtra("storyId", story.storyId.toString())
        }
        startActivity(intent)
    }

    override fun onDestroyView() {
        // Drops any pending suggestion request so it does not run after the view is gone.
        mainHandler.removeCallbacks(suggestRunnable)
        super.onDestroyView()
    }

    companion object {
        private const val KEY_HISTORY = "search_history"
        private const val MAX_HISTORY = 10
        /**
         * The pause after the last keystroke before suggestions are requested.
         */
        private const val SUGGEST_DELAY_MS = 300L
    }
}
