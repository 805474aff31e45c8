/*
 * Debounces typing in an EditText into search requests, optionally searching only the text after a
 * trigger term that must match a pattern. The TextWatcher added in init feeds handleTextChanged,
 * which tracks the term's position in lastMatchIndex and decides whether a search is active. It
 * then posts searchRunnable after 500 ms, and each new change cancels the pending post first. The
 * runnable passes the text after the term to searchListener.onSearch.
 */
package unnamed

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.util.regex.Pattern

class SearchTextWatcher(private val mEtSearch: EditText) {
    /**
     * Handler() binds to the Looper of the thread that builds it, so the watcher must be created
     * on a thread that has one.
     */
    private val handler = Handler()

    var minLength: Int = 2

    var searchTerm: String? = null
        set(searchTerm) {
            field = searchTerm
            // Setting a non-empty term turns searching off until the term is typed. Clearing the
            // term turns searching on for the whole text.
            isSearching = searchTerm.isNullOrEmpty()
        }

    var searchPattern: String? = null

    private var isSearching: Boolean = true
    var searchListener: ISearchListener? = null
    private var lastMatchIndex: Int = -1

    private val searchRunnable = object : Runnable {
        override fun run() {
            val searchListener = searchListener ?: return
            val target = mEtSearch.text?.toString() ?: ""
            var cutTarget = target
            searchTerm?.let {
                if (isSearching) {
                    if (lastMatchIndex >= target.length) {
                        return
                    }
                    // Skips past the term: with the text hi @jo and the term @ at index 3, the
                    // listener gets jo.
                    cutTarget = target.substring(lastMatchIndex + it.length)
                }
            }
            searchListener?.onSearch(cutTarget)
        }
    }

    init {
        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                handleTextChanged(s ?: "", start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    fun handleTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val wasSearching = isSearching
        searchTerm?.let { searchTerm ->
            // The term being typed is the last one before the cursor; one typed after the term searched so far is
            // checked anew.
            val searchTermIndex = s.toString().lastIndexOf(searchTerm, start + count - 1)
            if ((!isSearching || searchTermIndex > lastMatchIndex) && searchPattern != null) {
                // The pattern is matched from one character before that term.
                if (start >= searchTermIndex && searchTermIndex > -1) {
                    val validText = s.toString().substring(Math.max(searchTermIndex - 1, 0))
                    isSearching = Pattern.compile(searchPattern!!).matcher(validText).find()
                }
                // The term's position is recorded even when it is not found, which leaves -1 and
                // makes the query the whole text.
                lastMatchIndex = searchTermIndex
            }
        }
        // Cancels any pending search, so only the last change within 500 ms triggers one.
        handler.removeCallbacksAndMessages(null)

        searchListener?.onSearchTextChanged(mEtSearch.text.toString())

        if (!isSearching) return
        var searchQueryLength = s.length
        if (lastMatchIndex != -1) {
            var needStop = true
            // The text must extend past the term, and any pattern must still match from the term
            // onward. Otherwise the template is cleared and searching stops.
            if (s.length > lastMatchIndex && (!wasSearching || s.length > (lastMatchIndex + (searchTerm?.length ?: 0)))) {
                if (searchPattern == null || s.length - lastMatchIndex <= (searchTerm?.length
                        ?: 0) || Pattern.compile(searchPattern!!).matcher(s.toString().substring(lastMatchIndex)).find()) {
                    needStop = false
                    // Counts the characters after the term: hi @jo with the term at index 3 gives
                    // 6 - 3 - 1 = 2, which meets the default minLength.
                    searchQueryLength = s.length - lastMatchIndex - (searchTerm?.length ?: 0)
                }
            }
            if (needStop) {
                (searchListener as? ISearchWithTemplateListener)?.onTemplateCleared()
                stopSearch()
                return
            }
        }
        // With no term, an empty box also posts a search, with an empty query.
        if (searchQueryLength >= this.minLength || this.searchTerm == null && searchQueryLength == 0) {
            handler.postDelayed(searchRunnable, 500)
        }
    }

    fun stopSearch() {
        isSearching = false
        handler.removeCallbacksAndMessages(null)
    }
}
