/*
 * Runs a search screen: a top bar with an edit field, a category dropdown and a search/cancel
 * button, above one SearchFragment that performs the searches. Every bar action ends in
 * requestSearch or applyCategoryAndMaybeResearch, which find the fragment by its tag and call
 * submitSearch on it. Other code drives the bar through the public methods markSearched,
 * setSearchText, setEditMode and the two callback properties. The hasSearched flag is shared by
 * the button, the text watcher and cancel. It sets the button label in renderTopBar and decides
 * whether a tap submits or cancels.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivitySearchBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.PageEventTrack
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.TrackPage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.search.SearchFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.search.SearchCategory
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.search.SearchViewModel

class SearchActivity : BaseActivity<ActivitySearchBinding, SearchViewModel>() {

    /**
     * Set only while the dropdown is showing. The dismiss listener clears it, so the next tap on
     * the selector builds a new popup.
     */
    private var categoryPopupWindow: PopupWindow? = null
    private var currentCategory = SearchCategory.POPULARITY
    /**
     * Set by markSearched and cleared when the field is emptied or the search is cancelled. While
     * it is true the action button reads cancel.
     */
    private var hasSearched = false
    /**
     * Changed only through setEditMode, which ignores repeated values, so onEditModeChanged fires
     * only on a real change.
     */
    private var isEditMode = false

    var onEditModeChanged: ((Boolean) -> Unit)? = null
    var onRequestShowIdle: (() -> Unit)? = null

    override fun getViewBinding(): ActivitySearchBinding {
        return ActivitySearchBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SearchViewModel> {
        return SearchViewModel::class.java
    }

    override fun initData() {
        super.initData()
        // A missing source extra gives an empty extra.
        val source = intent.getStringExtra(EXTRA_SOURCE).orEmpty()
        // Logs the page view. A launch with SOURCE_HOME gives the extra "source=home"; a blank
        // source gives an empty extra.
        PageEventTrack.track(
            page = TrackPage.SEARCH,
            trigger = BehaviorTrigger.PAGE_EVENT_SEARCH_PAGE_VIEW,
            behaviorType = "userInto",
            extra = if (source.isNotBlank()) "source=$source" else ""
        )
        // After recreation the fragment manager restores the tagged fragment, so adding only when
        // it is absent keeps a single SearchFragment in the frame. commitAllowingStateLoss lets
        // the add go through even after state has been saved.
        if (supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.frame, SearchFragment(), TAG_FRAGMENT)
                .commitAllowingStateLoss()
        }
    }

    override fun initClick() {
        super.initClick()
        binding.ivBack.setOnClickListener { finish() }

        // The same button submits before a search and cancels after one, depending on hasSearched.
        binding.btnSearchAction.setOnClickListener {
            if (hasSearched) {
                cancelSearchAndBackToIdle()
            } else {
                submitSearchFromBar()
            }
        }

        binding.llCategorySelector.setOnClickListener {
            showCategoryPopup()
        }

        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            // The clear icon shows only while there is text. Emptying the field after a search, by
            // typing or by the clear icon, returns to idle without a cancel tap. It keeps focus
            // and edit mode as they are.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.ivClearSearch.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (s.isNullOrEmpty() && hasSearched) {
                    hasSearched = false
                    onRequestShowIdle?.invoke()
                    renderTopBar()
                }
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        // setText("") runs the watcher above, which handles the idle return. Focus and the
        // keyboard are restored so the user can type again at once.
        binding.ivClearSearch.setOnClickListener {
            binding.etSearch.setText("")
            binding.etSearch.requestFocus()
            binding.etSearch.setSelection(0)
            showKeyboard()
        }

        // Only the keyboard's search action is consumed. Any other action returns false so the
        // system handles it as usual.
        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearchFromBar()
                true
            } else {
                false
            }
        }
    }

    /**
     * Entering edit mode drops focus and hides the keyboard before listeners hear of it. Leaving
     * edit mode only notifies them.
     */
    fun setEditMode(edit: Boolean) {
        if (isEditMode == edit) return
        isEditMode = edit
        if (edit) {
            binding.etSearch.clearFocus()
            hideKeyboard()
        }
        onEditModeChanged?.invoke(edit)
    }

    /**
     * Switches the bar into its searched state, so the action button becomes cancel.
     */
    fun markSearched() {
        hasSearched = true
        renderTopBar()
    }

    /**
     * The caret goes after the text, for example "rain" selects position 4. Setting the text also
     * runs the text watcher.
     */
    fun setSearchText(keyword: String) {
        binding.etSearch.setText(keyword)
        binding.etSearch.setSelection(keyword.length)
    }

    fun getSearchText(): String = binding.etSearch.text?.toString().orEmpty()

    /**
     * A blank or whitespace-only field does not search. It focuses the field and opens the
     * keyboard instead.
     */
    private fun submitSearchFromBar() {
        val keyword = getSearchText().trim()
        if (keyword.isEmpty()) {
            binding.etSearch.requestFocus()
            showKeyboard()
            return
        }
        requestSearch(keyword)
    }

    /**
     * Trims again so callers may pass raw text. It does nothing when the text is blank or no
     * SearchFragment is attached under the tag. The keyboard is hidden only after a search is
     * actually submitted.
     */
    fun requestSearch(keyword: String) {
        val text = keyword.trim()
        if (text.isEmpty()) return
        val fragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as? SearchFragment ?: return
        fragment.submitSearch(text)
        hideKeyboard()
    }

    /**
     * setEditMode(false) notifies the edit-mode listener only if edit mode was on. The listener
     * hears of idle last, after the bar's text, focus and label are already reset.
     */
    private fun cancelSearchAndBackToIdle() {
        binding.etSearch.setText("")
        binding.etSearch.clearFocus()
        hideKeyboard()
        setEditMode(false)
        hasSearched = false
        renderTopBar()
        onRequestShowIdle?.invoke()
    }

    private fun renderTopBar() {
        // The label reads cancel after a search and search otherwise.
        binding.btnSearchAction.text = if (hasSearched) "取消" else "搜索"
    }

    private fun showCategoryPopup() {
        // A second tap on the selector closes the open dropdown instead of stacking another.
        if (categoryPopupWindow?.isShowing == true) {
            categoryPopupWindow?.dismiss()
            return
        }
        // The popup is inflated with no parent and measured UNSPECIFIED, so the window takes the
        // content's own size.
        val contentView = LayoutInflater.from(this).inflate(R.layout.popup_search_category, null)
        val popPopularity = contentView.findViewById<TextView>(R.id.llCategoryPopPopularity)!!
        val popMultiScene = contentView.findViewById<TextView>(R.id.llCategoryPopMultiScene)!!
        val popPlotStory = contentView.findViewById<TextView>(R.id.llCategoryPopPlotStory)!!

        // Each row is marked before listeners are attached. Only the row for currentCategory gets
        // the check mark.
        applyCategoryRowState(popPopularity, SearchCategory.POPULARITY)
        applyCategoryRowState(popMultiScene, SearchCategory.MULTI_SCENE)
        applyCategoryRowState(popPlotStory, SearchCategory.PLOT_STORY)

        // The popup closes first, so a tap always dismisses it, even when the chosen category is
        // already current.
        popPopularity.setOnClickListener {
            categoryPopupWindow?.dismiss()
            applyCategoryAndMaybeResearch(SearchCategory.POPULARITY)
        }
        popMultiScene.setOnClickListener {
            categoryPopupWindow?.dismiss()
            applyCategoryAndMaybeResearch(SearchCategory.MULTI_SCENE)
        }
        popPlotStory.setOnClickListener {
            categoryPopupWindow?.dismiss()
            applyCategoryAndMaybeResearch(SearchCategory.PLOT_STORY)
        }

        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The window is not focusable, but outside touches plus a background drawable let a tap
        // elsewhere dismiss it. It opens 6 px below the selector.
        categoryPopupWindow = PopupWindow(
            contentView,
            contentView.measuredWidth,
            contentView.measuredHeight,
            false
        ).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            showAsDropDown(binding.llCategorySelector, 0, 6)
            setOnDismissListener { categoryPopupWindow = null }
        }
    }

    /**
     * The selected category shows as its display name followed by "  ✓", for example "Name  ✓".
     * The others show the plain name.
     */
    private fun applyCategoryRowState(row: TextView, category: SearchCategory) {
        if (category == currentCategory) {
            row.text = "${category.displayName}  ✓"
            row.setTextColor(resources.getColor(R.color.white, theme))
        } else {
            row.text = category.displayName
            row.setTextColor(resources.getColor(R.color.white, theme))
        }
    }

    /**
     * Choosing the current category does nothing. Otherwise the label updates, and the current
     * keyword is searched again only when the field is not blank. Unlike requestSearch, the
     * keyboard is left as it is.
     */
    private fun applyCategoryAndMaybeResearch(category: SearchCategory) {
        if (currentCategory == category) return
        currentCategory = category
        binding.tvCategory.text = category.displayName
        val keyword = getSearchText().trim()
        if (keyword.isEmpty()) return
        val fragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as? SearchFragment
        fragment?.submitSearch(keyword)
    }

    private fun showKeyboard() {
        // Returns quietly if the input service is not available. SHOW_IMPLICIT asks for the
        // keyboard as a non-explicit request.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.showSoftInput(binding.etSearch, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // Uses the field's window token, so the call only has effect while the field is attached.
        imm.hideSoftInputFromWindow(binding.etSearch.windowToken, 0)
    }

    /**
     * Read-only access to the selected category and the edit-mode flag.
     */
    fun getCurrentCategory(): SearchCategory = currentCategory
    fun isEditMode(): Boolean = isEditMode

    companion object {
        private const val TAG_FRAGMENT = "SearchFragment"

        /**
         * Key read in initData for page-view tracking. The SOURCE_ values are what launchers may
         * put under it.
         */
        const val EXTRA_SOURCE = "source"
        const val SOURCE_HOME = "home"
        const val SOURCE_ANNOUNCEMENT = "announcement"
    }
}
