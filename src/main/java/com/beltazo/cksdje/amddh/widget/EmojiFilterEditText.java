/*
 * An EditText that rejects pasted or multi-char input containing disallowed chars, such as
 * surrogate pairs. Every constructor installs one TextWatcher. Before each edit, the watcher
 * snapshots the text. After an insertion of two or more chars, it scans the inserted span with
 * containsEmoji. On a hit, it shows a toast, restores the snapshot and moves the caret to the end.
 */
package com.beltazo.cksdje.amddh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

@SuppressLint("AppCompatCustomView")
public class EmojiFilterEditText extends EditText {
    private Context context;

    /**
     * Set just before the restoring setText, so the nested watcher callbacks skip the snapshot and
     * the check; the next onTextChanged clears it.
     */
    private boolean ignoreChange;
    /**
     * Text as it stood before the current edit; this is what a rejected edit is restored to.
     */
    private String lastText;
    private int cursorPosition;


    public EmojiFilterEditText(Context context) {
        super(context);
        this.context = context;
        addTextWatcher();
    }

    public EmojiFilterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addTextWatcher();
    }

    public EmojiFilterEditText( Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        addTextWatcher();
    }

    public final void addTextWatcher() {
        //过滤表情符号
        addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            // Skipped during a restore, so lastText keeps the pre-edit text rather
                            // than the rejected one.
                            if (!ignoreChange) {
                                cursorPosition = getSelectionEnd();
                                lastText = s.toString();
                            }
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (ignoreChange) {
                                ignoreChange = false;
                                return;
                            }

                            // The count new characters start at start; this keeps subSequence
                            // within bounds.
                            if (start + count > s.length()) {
                                return;
                            }
                            // Only insertions of two or more chars are scanned; a character above
                            // U+FFFF arrives as two surrogate chars, so count is 2.
                            if (count >= 2) {
                                String input = s.subSequence(start, start + count).toString();
                                if (EmojiFilterEditText.containsEmoji(input)) {
                                    ignoreChange = true;
                                    Toast.makeText(context, "不支持输入表情符号", Toast.LENGTH_SHORT).show();
                                    // This re-enters the watcher; ignoreChange makes that pass
                                    // return early without re-checking.
                                    setText(lastText);
                                    Editable editable = getText();
                                    if (editable instanceof Spannable) {
                                        Selection.setSelection(editable, editable.length());
                                    }
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
    }

    /**
     * Rejects surrogate halves 0xD800 to 0xDFFF, 0xFFFE, 0xFFFF, and control chars 0x01 to 0x1F
     * other than tab, newline and carriage return.
     */
    public static boolean isAllowedChar(char c) {
        return c == 0x0 ||
                c == 0x9 ||                     // \t
                c == 0xA ||                     // \n
                c == 0xD ||                     // \r
                (c >= 0x20 && c <= 0xD7FF) ||
                (c >= 0xE000 && c <= 0xFFFD) ||
                (c >= 0x10000 && c <= 0x10FFFF);
    }

    /**
     * Returns true at the first rejected char and false for an empty string; for example, "a"
     * followed by a surrogate pair is true at index 1.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            if (!isAllowedChar(source.charAt(i))) {
                return true;
            }
        }

        return false;
    }
}
