/*
 * A text view that takes soft-keyboard input through a custom input connection. When the keyboard
 * asks to delete surrounding text, the view first removes the character before the cursor itself,
 * or clears a selection that starts at position 0. It then lets the base connection run its own
 * delete. The "tab" label for the GO action is set in every constructor and again each time an
 * input connection is created.
 */
package com.garmedor.mouse.socket.client;

import android.content.Context;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

public class CCollaborateCustomView extends TextView {

    private int _inputType = InputType.TYPE_NULL;
    private int _imeOptions = EditorInfo.IME_ACTION_NEXT;
    public CCollaborateCustomView(Context context) {
        super(context);
        setImeActionLabel("tab", EditorInfo.IME_ACTION_GO);
    }

    public CCollaborateCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImeActionLabel("tab", EditorInfo.IME_ACTION_GO);
    }

    public CCollaborateCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setImeActionLabel("tab", EditorInfo.IME_ACTION_GO);
    }
    /**
     * Deletes the character just before the selection start. When the start is 0 or less, it falls
     * back to removeAll, so a backspace at the front only acts on a selected range.
     */
    private void handleEditTextDeleteEvent() {
        int cursorPos;
        if((cursorPos = getSelectionStart()-1) >= 0) {
            removeChar(cursorPos);
        } else {
            removeAll();
        }

    }
    /**
     * Clears the whole text only when a non-empty range is selected. For example, start 0 and end
     * 3 gives a count of 3 and empties the view, while a bare cursor gives 0 and leaves the text
     * alone.
     */
    private void removeAll() {
        int cursorPos = getSelectionStart();
        int count = getSelectionEnd()-cursorPos;
        if(count > 0) {
            setText("");
        }
    }
    /**
     * Rebuilds the text without the character at index, then puts the cursor back at index. For
     * example, "abc" with index 1 becomes "ac" with the cursor at 1; setText drops the old
     * selection, which is why it is set again.
     */
    private void removeChar(int index) {
        StringBuffer buffer = null;
        String value = getText().toString() ;
        buffer = new StringBuffer(value.length() - 1);
        buffer.append(value.substring(0, index)).append(value.substring(index + 1));
        setText(buffer.toString());
        CharSequence text = getText();
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, index);
        }
    }
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every keyboard delete runs the view's own removal first and then the base deletion, so
        // both act on the text.
        InputConnection conn = new CustomInputConnection(this, false){
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {

                handleEditTextDeleteEvent();

                return super.deleteSurroundingText(beforeLength, afterLength);
            }


        };
        // Assigning here replaces any imeOptions already in outAttrs with just the no-extract-UI
        // flag.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        setImeActionLabel("tab", EditorInfo.IME_ACTION_GO);
        return conn;
    }
}
