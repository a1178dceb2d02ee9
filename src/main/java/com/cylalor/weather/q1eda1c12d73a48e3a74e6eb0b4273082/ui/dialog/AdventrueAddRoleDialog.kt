/*
 * A full-screen dialog for picking AI roles and friends for an adventure team, with one list that
 * switches between two tabs. The constructor carries the ids already picked and the required flag
 * and count limit for each side; these seed the two adapters before any data arrives. Opening the
 * dialog shows empty lists, then two coroutines fetch roles and friends and refresh whichever tab
 * is showing. Confirm checks the picks against the rules and hands them to `tipListener`. Any
 * other dismissal reports `close()` instead.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.IntimacyConfigUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.InviteUserData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.MessageRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SignRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.InviteActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.role.AdventureSelectAdapter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The `...Required` flags and `...Limit` counts are applied per side in `checkSelectCount`. A
 * limit of 0 means "no count rule" for that side.
 */
class AdventrueAddRoleDialog(
    context: Context,
    private val selectedRoleIds: List<String> = emptyList(),
    private val selectedFriendIds: List<String> = emptyList(),
    private val aiRequired: Boolean = false,
    private val aiLimit: Int = 0,
    private val friendRequired: Boolean = false,
    private val friendLimit: Int = 0
) :
    Dialog(context, R.style.FullScreenDialog) {

    private lateinit var recyclerView: RecyclerView
    private lateinit var roleIv: ImageView
    private lateinit var friendIv: ImageView
    private lateinit var emptyLl: View
    private lateinit var emptyTip: TextView
    private lateinit var roleEmptyTip: TextView
    private lateinit var btnConfirm: TextView

    /**
     * 0 is the AI role tab and 1 is the friend tab. `switchTab`, `updateList`, `isFriendEmpty` and
     * the load callbacks all branch on this value.
     */
    private var currentTab = 0
    /**
     * Set only after a successful confirm, so that `dismiss` can tell a confirm apart from a
     * cancel.
     */
    private var hasConfirmed = false

    /**
     * Lazy so that `context` is ready when it is built. Unlike the friend rows, each role row
     * shows an extra line of intimacy text.
     */
    private val roleAdapter by lazy {
        AdventureSelectAdapter<AIDetailsData>(
            context,
            R.layout.item_friend_add_role,
            idOf = { it.id.toString() },
            avatarOf = { it.avatar },
            nickOf = { it.aiName },
            extraOf = { item -> buildIntimacyText(item.intimacyValue) })
    }
    private val friendAdapter by lazy {
        AdventureSelectAdapter<InviteUserData>(
            context,
            R.layout.item_add_role,
            idOf = { it.userId.toString() },
            avatarOf = { it.avatar },
            nickOf = { it.nickname }
        )
    }

    /**
     * Cancelled in `dismiss`, so in-flight loads stop touching views once the dialog is gone.
     * `SupervisorJob` keeps one failed child from cancelling the other load.
     */
    private val dialogScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    var tipListener: TipListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_adventrue_add_role)
        init()
    }

    private fun init() {
        recyclerView = requireViewById(R.id.recyclerView)
        roleIv = requireViewById(R.id.role_iv)
        friendIv = requireViewById(R.id.friend_iv)
        emptyLl = requireViewById(R.id.empty_ll)
        emptyTip = requireViewById(R.id.emptyTip)
        roleEmptyTip = requireViewById(R.id.roleEmptyTip)
        btnConfirm = requireViewById(R.id.btnConfirm)

        recyclerView.layoutManager = LinearLayoutManager(context)

        // Preselection is by id string, set before any rows exist, so the adapter must match ids
        // against data that arrives later.
        roleAdapter.setSelectedIds(selectedRoleIds)
        friendAdapter.setSelectedIds(selectedFriendIds)

        roleAdapter.setMaxSelect(aiLimit)
        friendAdapter.setMaxSelect(friendLimit)

        roleAdapter.setOnSelectLimitListener { limit ->
            ToastUtil.showMessage(limitTip(limit, aiRequired, "AI角色"))
        }

        friendAdapter.setOnSelectLimitListener { limit ->
            ToastUtil.showMessage(limitTip(limit, friendRequired, "好友"))
        }

        roleIv.setOnClickListener { switchTab(0) }
        friendIv.setOnClickListener { switchTab(1) }
        requireViewById<View>(R.id.close).setOnClickListener { dismiss() }
        emptyTip.setOnClickListener {
            dismiss()
            context.startActivity(Intent(context, InviteActivity::class.java))
        }

        btnConfirm.setOnClickListener { onConfirmClick() }

        // Runs before the data arrives, so the role tab starts on its empty tip until the first
        // load finishes.
        updateList()
        loadData()
    }

    /**
     * The checks run in priority order. First, an empty friend tab turns the button into an invite
     * shortcut. Second, a required but empty friend list also goes to invite, whatever tab is
     * showing. Third, nothing picked at all gives a toast. Last come the per-side count checks.
     * Only when all of these pass is the listener called.
     */
    private fun onConfirmClick() {
        if (isFriendEmpty()) {
            dismiss()
            context.startActivity(Intent(context, InviteActivity::class.java))
            return
        }

        val selectedRoles = roleAdapter.getSelectedItems()
        val selectedFriends = friendAdapter.getSelectedItems()

        if (friendRequired && friendAdapter.itemCount == 0) {
            dismiss()
            context.startActivity(Intent(context, InviteActivity::class.java))
            return
        }

        if (selectedRoles.isEmpty() && selectedFriends.isEmpty()) {
            ToastUtil.showMessage("请先选择伙伴")
            return
        }

        if (!checkSelectCount(selectedRoles.size, aiRequired, aiLimit, "AI角色")) return
        if (!checkSelectCount(selectedFriends.size, friendRequired, friendLimit, "好友")) return

        // Must be set before `dismiss()`, or the overridden `dismiss` would also fire `close()`
        // after `onConfirm`.
        hasConfirmed = true

        tipListener?.onConfirm(selectedRoles, selectedFriends)
        dismiss()
    }

    private fun limitTip(limit: Int, required: Boolean, name: String): String {
        return "请选择$limit 位$name 组成冒险小队~"
    }

    /**
     * Worked cases. Required with limit 3 and count 2 hits the first branch. Required with limit 0
     * and count 0 hits the second. Not required with limit 2 and count 3 hits the third. Not
     * required with limit 0 passes any count. Every failure shows a toast and returns false.
     */
    private fun checkSelectCount(count: Int, required: Boolean, limit: Int, name: String): Boolean {
        return when {
            required && limit > 0 && count != limit -> {
                ToastUtil.showMessage("请选择$limit 位$name 组成冒险小队~")
                false
            }

            required && count == 0 -> {
                ToastUtil.showMessage("请选择$limit 位$name 组成冒险小队~")
                false
            }

            !required && limit > 0 && count > limit -> {
                ToastUtil.showMessage("请选择$limit 位$name 组成冒险小队~")
                false
            }

            else -> true
        }
    }

    /**
     * True only while the friend tab is showing. An empty friend list on the role tab does not
     * count.
     */
    private fun isFriendEmpty(): Boolean {
        return currentTab == 1 && friendAdapter.itemCount == 0
    }

    /**
     * Re-selecting the current tab does nothing. Otherwise the two tab icons swap to their
     * selected or unselected images, and the list is rebuilt.
     */
    private fun switchTab(tab: Int) {
        if (currentTab == tab) return
        currentTab = tab

        roleIv.setImageResource(
            if (tab == 0) R.drawable.ic_adventrue_select_role_true
            else R.drawable.ic_adventrue_select_role
        )

        friendIv.setImageResource(
            if (tab == 1) R.drawable.ic_adventrue_select_friend_true
            else R.drawable.ic_adventrue_select_friend
        )

        updateList()
    }

    /**
     * Swaps the shared RecyclerView's adapter. Each tab has its own empty view: `roleEmptyTip` for
     * roles, and `emptyLl` (which holds the invite tip) for friends. The other tab's empty view is
     * always hidden, so the two never show together.
     */
    private fun updateList() {
        if (currentTab == 0) {
            recyclerView.adapter = roleAdapter
            val empty = roleAdapter.itemCount == 0
            recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
            roleEmptyTip.visibility = if (empty) View.VISIBLE else View.GONE
            emptyLl.visibility = View.GONE
        } else {
            recyclerView.adapter = friendAdapter
            val empty = friendAdapter.itemCount == 0
            recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
            roleEmptyTip.visibility = View.GONE
            emptyLl.visibility = if (empty) View.VISIBLE else View.GONE
        }
        updateConfirmButton()
    }

    /**
     * The label depends on `isFriendEmpty`, the same test `onConfirmClick` uses first, so the
     * label and the click action stay in step.
     */
    private fun updateConfirmButton() {
        btnConfirm.text = if (isFriendEmpty()) "立即邀请" else "确定选择"
    }

    /**
     * The two loads run at the same time and finish in any order. Each refreshes the screen only
     * if its own tab is still showing. The other tab is refreshed later by `switchTab`, because
     * `updateList` reads the adapter's item count then.
     */
    private fun loadData() {
        dialogScope.launch {
            try {
                val list = withContext(Dispatchers.IO) {
                    MessageRepository().singleUnlockedRoles()
                }
                roleAdapter.setData(list)
            } catch (e: Exception) {
                // Cancellation is rethrown so that `dialogScope.cancel()` really stops the
                // coroutine. Other errors are printed, and the adapter keeps whatever rows it had.
                if (e is CancellationException) throw e
                e.printStackTrace()
            }

            if (currentTab == 0) {
                updateList()
            }
        }

        dialogScope.launch {
            try {
                val data = withContext(Dispatchers.IO) {
                    SignRepository().inviteFriends()
                }
                friendAdapter.setData(data.friends)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                e.printStackTrace()
            }

            if (currentTab == 1) {
                updateList()
            }
        }
    }

    /**
     * Shows the configured level name when one exists. Otherwise it falls back to the raw value,
     * so a value of 120 with no matching config shows the number 120.
     */
    private fun buildIntimacyText(intimacyValue: Int): String {
        val intimacyLevel = IntimacyConfigUtil.getIntimacyConfig(intimacyValue)?.name
        return if (intimacyLevel.isNullOrEmpty()) {
            "亲密度：$intimacyValue"
        } else {
            "亲密度：LV.$intimacyLevel"
        }
    }

    /**
     * Scope cancellation comes first, so no late load result updates views after dismissal. Every
     * dismissal except a confirm, including the invite redirects and the close button, ends in
     * `close()`.
     */
    override fun dismiss() {
        dialogScope.cancel()
        super.dismiss()
        if (!hasConfirmed) {
            tipListener?.close()
        }
    }

    /**
     * Exactly one of the two callbacks fires per dismissal, provided the listener is set.
     */
    interface TipListener {
        fun onConfirm(
            roles: List<AIDetailsData>,
            friends: List<InviteUserData>
        )

        fun close()
    }
}
