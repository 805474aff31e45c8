/*
 * A notepad fragment whose editor fetches rhymes for a tapped word and inserts a picked rhyme into
 * the text. A tap reaches highlightRhymeAt through the editor's text click listener. It marks the
 * word with a background span and calls fetchRhymes, which shows the popup in a loading state and
 * then fills it with clickable spans from buildRhymeSpans. Each edit clears highlights, enables
 * Save and restarts a 7-second autosave on the shared handler, with autoSavePending tracking
 * whether that save is still owed. Saving goes through SaveHandler, and lyrics set before the view
 * exists wait in lyricsText.
 */
package com.zenratra.battleme.section.notepad

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Spanned
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetRhymesResponse
import com.zenratra.battleme.v2.rest.WebApiManager

import retrofit.RetrofitError
import retrofit.client.Response

import unnamed.AnalyticsTracker3
import unnamed.ApiCallback
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.NetworkUtil
import unnamed.RhymeSeparatorSpan
import unnamed.RhymesPopup
import unnamed.TextUtils2
import unnamed.ThemeColors
import unnamed.UiUtils
import androidx.core.graphics.ColorUtils

class NotepadWithRhymesFragment : BaseFragment() {

    /**
     * Holds lyrics passed to setLyrics so setupListeners can load them into the editor once the
     * view has been created.
     */
    private var lyricsText: String? = null
    private var saveCallback: SaveHandler? = null
    private val screenName: String? = null
    private var rhymePopup = RhymesPopup()
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * True from scheduleAutoSaveDelayed until saveLyrics runs; onDestroyView reads it to flush an
     * unsaved edit.
     */
    private var autoSavePending = false

    fun getEditorText() = view?.findViewById<NotepadEditText>(R.id.etNotepad)?.text?.toString()

    /**
     * Once the TextWatcher is attached, setText here counts as an edit, so it re-enables Save and
     * schedules an autosave.
     */
    fun setLyrics(lyrics: String?) {
        if (isAdded)
            view?.findViewById<NotepadEditText>(R.id.etNotepad)?.setText(lyrics)
        lyricsText = lyrics
    }

    fun setSaveCallback(callback: SaveHandler?) {
        saveCallback = callback
    }

    /**
     * Returning true means the save was accepted, and saveLyrics then shows the disabled "saved"
     * state.
     */
    fun interface SaveHandler {
        fun handleSave(lyrics: String?): Boolean
    }

    fun applyColorMode(colorMode: ThemeColors) {
        if (!isAdded) return
        view?.let {
            (it.background)?.setColorFilter(UiUtils.getColor(colorMode.backgroundColor), PorterDuff.Mode.SRC_ATOP)
        }
        val colorText = UiUtils.getColor(colorMode.textColor)
        requireView().findViewById<NotepadEditText>(R.id.etNotepad).setTextColor(colorText)
        // An alpha of 85 out of 255 draws the hint at about a third of the text colour's opacity.
        requireView().findViewById<NotepadEditText>(R.id.etNotepad).setHintTextColor(ColorUtils.setAlphaComponent(colorText, 85))
    }

    override fun getScreenName() = screenName

    fun showRhymesList(list: List<String>) {
        val spans = buildRhymeSpans(list)

        (view as? ViewGroup)?.apply {
            rhymePopup.showRhymes(this, spans)
        }
    }

    fun setSaveButtonEnabled(isEnabled: Boolean) {
        requireView().findViewById<TextView>(R.id.tvSaveLyrics).apply {
            this.isEnabled = isEnabled
            requireView().findViewById<TextView>(R.id.tvSaveLyrics).setText(if (isEnabled) R.string.save else R.string.saved)
        }

    }

    /**
     * Disabling leaves the tap hint, delete and save controls INVISIBLE so they keep their space.
     * The top action container becomes GONE only when editing is disabled and hideActions is true.
     */
    fun setEditingEnabled(isEnabled: Boolean, hideActions: Boolean = false) {
        requireView().findViewById<NotepadEditText>(R.id.etNotepad).isFocusable = isEnabled
        requireView().findViewById<NotepadEditText>(R.id.etNotepad).isFocusableInTouchMode = isEnabled
        requireView().findViewById<NotepadEditText>(R.id.etNotepad).hint = if (isEnabled) TextUtils2.getString2(R.string.notepad_hint) else ""
        requireView().findViewById<TextView>(R.id.tvRhymeTapHint).visibility = if (isEnabled) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.ivDeleteAll).visibility = if (isEnabled) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tvSaveLyrics).visibility = if (isEnabled) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.containerActionsTop).visibility =
            if (!isEnabled && hideActions) View.GONE else View.VISIBLE
    }

    /**
     * Clicking a rhyme appends b at the end of the line that follows the caret's line, or on a new
     * last line if there is none.
     */
    inner class RhymeClickSpan(private val b: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            AnalyticsTracker3.trackNotepadRhymePicked()

            val start = requireView().findViewById<NotepadEditText>(R.id.etNotepad).selectionStart

            // Поиск конца строки
            val nlCandidate = requireView().findViewById<NotepadEditText>(R.id.etNotepad).text.indexOf("\n", start)
            val insertion: String
            val insertIndex: Int
            val cursorShift: Int
            // No newline follows the caret, so the rhyme starts a new line at the end of the text.
            // For "hello" this gives "hello\n rap" with the caret at 6, just after the newline.
            if (nlCandidate == -1) {
                insertion = "\n " + b
                insertIndex = requireView().findViewById<NotepadEditText>(R.id.etNotepad).length()
                cursorShift = 1
            } else {
                // Найдем конец следующей строки
                val nextNlCandidate = requireView().findViewById<NotepadEditText>(R.id.etNotepad).text.indexOf("\n", nlCandidate + 1)
                // For "a\nb c\nd" with the caret at 0, the first newline is at 1 and the next at
                // 5, so the insertion index is 5.
                insertIndex = if (nextNlCandidate == -1) {
                    requireView().findViewById<NotepadEditText>(R.id.etNotepad).length()
                } else nextNlCandidate
                // If the end of that line is already whitespace, including an empty line whose
                // preceding character is '\n', one space is enough and the caret stays at the
                // insertion index. Otherwise two spaces are added and the caret lands after the
                // first one.
                if (requireView().findViewById<NotepadEditText>(R.id.etNotepad).text.getOrNull(insertIndex - 1)?.isWhitespace() == true) {
                    insertion = " " + b
                    cursorShift = 0
                } else {
                    insertion = "  " + b
                    cursorShift = 1
                }
            }
            // The insert passes through the TextWatcher, which already clears highlights, enables
            // Save and schedules an autosave.
            requireView().findViewById<NotepadEditText>(R.id.etNotepad).text?.insert(insertIndex, insertion)
            requireView().findViewById<NotepadEditText>(R.id.etNotepad).setSelection(insertIndex + cursorShift)
            clearHighlights()
        }

        /**
         * Left empty so the rhyme text keeps the default paint instead of the link colour and
         * underline that ClickableSpan applies.
         */
        override fun updateDrawState(ds: TextPaint) {}
    }

    private fun setupListeners() {
        requireView().findViewById<NotepadEditText>(R.id.etNotepad).setOnTextClickListener { start -> highlightRhymeAt(start) }
        // The stored lyrics are loaded before the TextWatcher is added, so the initial text
        // neither enables Save nor schedules an autosave.
        requireView().findViewById<NotepadEditText>(R.id.etNotepad)?.setText(lyricsText)
        requireView().findViewById<NotepadEditText>(R.id.etNotepad).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                clearHighlights()
                setSaveButtonEnabled(true)
                scheduleAutoSaveDelayed()
            }
        })
        rhymePopup.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Closing the popup resets the editor's transformation method and strips the
                // background spans that marked the tapped word.
                requireView().findViewById<NotepadEditText>(R.id.etNotepad).transformationMethod = null
                requireView().findViewById<NotepadEditText>(R.id.etNotepad).text.also { text ->
                    // Убрать покраску инпута
                    val spans = text.getSpans(0, text.length, BackgroundColorSpan::class.java)
                    spans?.forEach {
                        text.removeSpan(it)
                    }
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tvSaveLyrics).setOnClickListener() { saveLyrics() }

        requireView().findViewById<ImageView>(R.id.ivDeleteAll).setOnClickListener() { confirmDeleteAll() }
    }

    fun hideRhymes() = clearHighlights()

    fun clearHighlightsDefault() = clearHighlights()

    private fun confirmDeleteAll() {
        // Deletion is offered only when there is text. Clearing goes through the TextWatcher, so
        // it enables Save and schedules an autosave.
        if (requireView().findViewById<NotepadEditText>(R.id.etNotepad).text.isNotEmpty()) {
            DialogHelper.showResAlertNegative(activity,
                R.string.notepad_delete_all_text_warn,
                R.string.delete,
                R.string.cancel,
                object : DialogCallback() {
                    override fun onConfirm(isPositive: Boolean) {
                        requireView().findViewById<NotepadEditText>(R.id.etNotepad).text.clear()
                    }
                })
        }
    }

    private fun saveLyrics() {
        // Cancels any queued autosave so a manual save is not followed by a duplicate. With no
        // callback, or one that returns false, the button stays enabled.
        handler.removeCallbacksAndMessages(null)
        autoSavePending = false
        if (saveCallback?.handleSave(getEditorText()) == true) setSaveButtonEnabled(false)
    }

    private fun highlightRhymeAt(position: Int) {
        requireView().findViewById<NotepadEditText>(R.id.etNotepad).text?.apply {
            // A tap past the last character or on a line break only clears highlights and hides
            // the popup.
            if (position >= this.length || this[position] == '\n') {
                clearHighlights()
                return
            }
            // Границы слова под курсором
            val start = (position - 1 downTo 0).firstOrNull { this[it].isWhitespace() }?.let { it + 1 } ?: 0
            val end = (position until length).firstOrNull { this[it].isWhitespace() } ?: length
            if (end - start > 0) {
                // The old highlight is removed without closing the popup, because fetchRhymes
                // reuses it in a loading state.
                clearHighlights(false)
                setSpan(
                    BackgroundColorSpan(UiUtils.getColor(R.color.gold_default_50)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                fetchRhymes(subSequence(start, end).toString())
            }
        }

    }

    /**
     * Очистка всех подсветок
     *
     * @param hidePopup true - скрыть еще и окно с рифмами
     */
    fun clearHighlights(hidePopup: Boolean = true): Boolean {
        requireView().findViewById<NotepadEditText>(R.id.etNotepad).text?.let { text ->
            // Убрать покраску инпута
            val spans = text.getSpans(0, text.length, BackgroundColorSpan::class.java)
            spans?.forEach {
                try {
                    text.removeSpan(it)
                } catch (ignored: Exception) {
                }
            }
        }
        return hidePopup && rhymePopup.hidePopup()
    }


    /**
     * Joins the rhymes with '|' and spans each rhyme and separator. For ["a","bc"] the text is
     * "a|bc", with rhyme spans 0..1 and 2..4 and a separator span at 1..2. An empty list yields an
     * empty string with no spans.
     */
    private fun buildRhymeSpans(list: List<String>) = SpannableString(list.joinToString("|")).apply {
        var index = 0
        var start = 0
        list.forEach { rhyme ->
            setSpan(createRhymeSpan(rhyme), start, start + rhyme.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start += rhyme.length
            // Разделитель между рифмами
            if (index < list.size - 1) {
                // The pre-increment moves start past the separator, so the next rhyme span begins
                // after it.
                setSpan(RhymeSeparatorSpan(), start, ++start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            index++
        }
    }

    fun createRhymeSpan(s: String) = RhymeClickSpan(s)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.layout_notepad_with_rhymes, container, false)
    }

    override fun onDestroyView() {
        // A pending autosave is written first so an edit made within the last 7 seconds is not
        // lost.
        if (autoSavePending) saveLyrics()
        super.onDestroyView()
        requireView().findViewById<NotepadEditText>(R.id.etNotepad).text.clearSpans()
        requireView().findViewById<NotepadEditText>(R.id.etNotepad).setOnTextClickListener(null)
        // With the callback cleared, any later saveLyrics call returns without saving.
        saveCallback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }


    /**
     * Each edit cancels the previous timer, so saving happens 7000 ms after the last change. For
     * example, edits at 0 s and 5 s save once at 12 s.
     */
    private fun scheduleAutoSaveDelayed() {
        handler.removeCallbacksAndMessages(null)
        autoSavePending = true
        handler.postDelayed({ saveLyrics() }, 7000L)
    }

    private fun fetchRhymes(word: String) {
        // Показать спиннер
        (view as? ViewGroup)?.apply {
            // The popup shows a spinner until onRequestFinished turns loading off. A null result
            // shows nothing more.
            rhymePopup.showRhymes(this, isLoading = true)
            WebApiManager.getApi().getRhymes(word, 30, object : ApiCallback<GetRhymesResponse>() {
                override fun onRequestFinished(success: Boolean) {
                    rhymePopup.setLoading(false)
                }

                override fun onSuccess2(response: GetRhymesResponse?, retrofitResponse: Response) {
                    response?.result?.also {
                        showRhymesList(it)
                    }
                }

                override fun onError(errorResponse: ErrorResponse?, error: RetrofitError?) {

                    (view as? ViewGroup)?.apply {
                        // Without a network connection a generic network message is shown;
                        // otherwise the server's userMsg is shown, which may be null.
                        rhymePopup.showRhymes(this,
                            emptyMessage = if (!NetworkUtil.isNetworkAvailable()) TextUtils2.getString2(R.string.error_network) else errorResponse?.userMsg)
                    }
                }

            })
        }
    }
}
