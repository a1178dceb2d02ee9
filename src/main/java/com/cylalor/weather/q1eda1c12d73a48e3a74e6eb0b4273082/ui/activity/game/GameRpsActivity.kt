/*
 * Runs a best-of-rounds rock-paper-scissors game against a harem character through HaremViewModel.
 * initData asks for today's entry, and the entry observer starts a game only while remainingTimes
 * is above zero. The start result stores gameId and shows the move buttons. Every later move,
 * punish, chat, finish and abandon request carries that gameId, and each reply arrives through its
 * own LiveData observer, which decides whether the moves, the punish button or the finish request
 * comes next. Character lines go through showDialogText, which first stops the thinking indicator
 * that showThinking starts before each request; both run on uiHandler, which onDestroy clears.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.game

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityGameRpsBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.harem.HaremViewModel

/**
 * 猜拳（猜酒令）：和一位后宫角色三局两胜，输了的回合接受惩罚；角色的话逐字显示，等待回复时显示思考中
 */
class GameRpsActivity : BaseActivity<ActivityGameRpsBinding, HaremViewModel>() {
    companion object {
        /**
         * Maps the move codes that play sends, and the server's roleMove, to the labels shown in
         * the result text.
         */
        private val MOVE_NAMES = mapOf("ROCK" to "石头", "SCISSORS" to "剪刀", "PAPER" to "布")

        fun start(context: Context, aiId: Int, aiName: String) {
            context.startActivity(Intent(context, GameRpsActivity::class.java).putExtra("aiId", aiId).putExtra("aiName", aiName))
        }
    }

    val uiHandler = Handler(Looper.getMainLooper())
    var typewriterRunnable: Runnable? = null
    private var thinkingRunnable: Runnable? = null
    /**
     * Kept as a String because initData turns the int extra into text, so a missing extra becomes
     * "0".
     */
    private var aiId = ""
    private var aiName = ""
    /** 进行中的对局；空为未开局或已结束 */
    private var gameId = ""

    override fun getViewBinding() = ActivityGameRpsBinding.inflate(layoutInflater)

    override fun getViewModelClass() = HaremViewModel::class.java

    override fun initData() {
        aiId = intent.getIntExtra("aiId", 0).toString()
        aiName = intent.getStringExtra("aiName") ?: ""
        showThinking()
        viewModel.guessWineEntry(aiId)
    }

    override fun initObserver() {
        viewModel.guessWineEntryResult.observe(this) { entry ->
            showDialogText(entry.greeting ?: "")
            binding.tvScore.text = "今日剩余${entry.remainingTimes}局"
            // With no games left today the greeting and count still show, but no game starts, so
            // gameId stays empty and the move and chat buttons do nothing.
            if (entry.remainingTimes > 0) viewModel.guessWineStart(aiId)
        }
        viewModel.guessWineStartResult.observe(this) { game ->
            gameId = game.gameId
            binding.tvResult.text = "共${game.totalRounds}回合，请出拳"
            binding.llMoves.visibility = View.VISIBLE
        }
        viewModel.guessWinePlayResult.observe(this) { play ->
            val outcome = when (play.result) { "WIN" -> "你赢了"; "LOSE" -> "你输了"; else -> "平局" }
            binding.tvResult.text = "第${play.round}回合：${aiName}出${MOVE_NAMES[play.roleMove]}，$outcome"
            binding.tvScore.text = "比分 ${play.userScore}:${play.roleScore}"
            showDialogText(play.reply ?: "")
            binding.btnPunish.visibility = if (play.needPunish) View.VISIBLE else View.GONE
            // Moves stay hidden while a punishment is pending or the game is over; the punish
            // observer shows them again when the game goes on.
            binding.llMoves.visibility = if (play.needPunish || play.finished) View.GONE else View.VISIBLE
            // A finished game with a pending punishment is not closed here; the punish observer
            // sends the finish request after the punishment.
            if (play.finished && !play.needPunish) viewModel.guessWineFinish(gameId)
        }
        viewModel.guessWinePunishResult.observe(this) { punish ->
            showDialogText(punish.content ?: "")
            binding.btnPunish.visibility = View.GONE
            // Reads the last play result to tell whether the punished round ended the game: if it
            // did, the game is closed, otherwise the next move is offered.
            val finished = viewModel.guessWinePlayResult.value?.finished == true
            if (finished) viewModel.guessWineFinish(gameId) else binding.llMoves.visibility = View.VISIBLE
        }
        viewModel.guessWineChatResult.observe(this) { showDialogText(it.reply ?: "") }
        viewModel.guessWineFinishResult.observe(this) { result ->
            gameId = ""
            binding.llMoves.visibility = View.GONE
            binding.tvResult.text = "对局结束 ${result.userScore}:${result.roleScore}，受罚${result.punishCount}次"
            showDialogText(result.summary ?: "")
        }
        // The page closes only after the server confirms the abandon.
        viewModel.guessWineAbandonResult.observe(this) { finish() }
        viewModel.errorState.observe(this) { msg ->
            stopThinking()
            binding.tvResult.text = msg
        }
        viewModel.apiException.observe(this) {
            stopThinking()
            binding.tvResult.text = it.msg
        }
    }

    override fun initClick() {
        binding.btnRock.setOnClickListener { play("ROCK") }
        binding.btnScissors.setOnClickListener { play("SCISSORS") }
        binding.btnPaper.setOnClickListener { play("PAPER") }
        binding.btnPunish.setOnClickListener {
            showThinking()
            viewModel.guessWinePunish(gameId)
        }
        binding.btnSend.setOnClickListener {
            val content = binding.etChat.text.toString().trim()
            // Blank input or no running game sends nothing and keeps the typed text.
            if (content.isEmpty() || gameId.isEmpty()) return@setOnClickListener
            binding.etChat.setText("")
            showThinking()
            viewModel.guessWineChat(gameId, content)
        }
        // Leaving mid-game gives the game up; the page closes once the server has it.
        binding.back.setOnClickListener { if (gameId.isEmpty()) finish() else viewModel.guessWineAbandon(gameId) }
    }

    private fun play(move: String) {
        // Ignores taps before a game starts or after it ends.
        if (gameId.isEmpty()) return
        // Hides the moves until the play result decides whether another move is allowed, so one
        // round cannot be sent twice.
        binding.llMoves.visibility = View.GONE
        binding.tvResult.text = "你出${MOVE_NAMES[move]}"
        showThinking()
        viewModel.guessWinePlay(gameId, move)
    }

    /**
     * For example, with aiName "角色" and dots 3 this returns "角色思考中...".
     */
    fun thinkingText(dots: Int): CharSequence = "${aiName}思考中" + ".".repeat(dots)

    fun scrollDialogToBottom() {
        binding.svDialog.fullScroll(View.FOCUS_DOWN)
    }

    private fun showThinking() {
        // Stops any earlier indicator first so only one thinking runnable is queued on uiHandler.
        stopThinking()
        thinkingRunnable = ThinkingRunnable(this).also { uiHandler.post(it) }
    }

    private fun stopThinking() {
        thinkingRunnable?.let { uiHandler.removeCallbacks(it) }
        thinkingRunnable = null
    }

    private fun showDialogText(text: String) {
        stopThinking()
        // Cancels the previous line's runnable so two texts never type into the dialog at once. An
        // empty text still stops the thinking indicator and the old text's typing.
        typewriterRunnable?.let { uiHandler.removeCallbacks(it) }
        if (text.isEmpty()) return
        typewriterRunnable = DialogTextRunnable(this, text).also { uiHandler.post(it) }
    }

    override fun onDestroy() {
        // Drops every queued runnable on uiHandler, thinking and typing alike, so none runs after
        // the activity is destroyed.
        uiHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
