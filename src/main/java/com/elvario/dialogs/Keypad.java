/*
 * A dialog fragment that shows a grid of keypad buttons at the bottom of the screen and types into
 * an EditText chosen when its view is built. The caller sets the target view, text-pad mode,
 * modality and listener before showing, since onCreateView reads them once. In direct mode every
 * key press edits the caller's EditText itself. In text-pad mode the dialog's own field is edited
 * and only copied back on enter. The numClick listener dispatches each button by its tag to the
 * delete, clear, close or enter actions, or inserts the button's label at the selection.
 */
package com.elvario.dialogs;

import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.elvario.R;

public class Keypad extends AppCompatDialogFragment {
    private final static String TAG = "Keypad";

    /**
     * The field that every key press edits; onCreateView sets it to the caller's EditText or to
     * txtKeypad, and numClick, setText and deleteText all go through it.
     */
    private EditText mActiveView;
    private View mView;
    private EditText mTxtKeypad;
    private OnKeyPadListener mOnKeyPadListener;
    /**
     * When true, edits go to the dialog's own txtKeypad and reach the caller's view only on enter;
     * when false the caller's view is edited live.
     */
    private boolean isTextPadShow = false;
    /**
     * False by default, so unless the caller asks otherwise the keypad leaves the screen behind it
     * undimmed and touchable.
     */
    private boolean mModal = false;

    private GridLayout mGridLayout;

    public void setModal(boolean modal){this.mModal = modal;}

    public interface OnKeyPadListener {
        void onEnter(String number);
    }

    public Keypad() {
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, R.style.AppThemeDialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A keypad restored after its screen is recreated, for example on rotation, has lost its
        // target view and listener, which only the screen that showed it can set, so it closes.
        if (savedInstanceState != null)
            dismiss();
    }

    public void setOnKeyPadListener(Keypad.OnKeyPadListener onKeyPadListener) {
        mOnKeyPadListener = onKeyPadListener;
    }

    public void setTextPadShow(boolean textPadShow) {
        isTextPadShow = textPadShow;
    }

    /**
     * onCreateView and the enter action cast this view to EditText, so it has to be an EditText
     * whenever it is set.
     */
    public void setView(View view) {
        mView = view;
    }

    public View getSettedView() {
        return mView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_keypad, container);
        getDialog().setCancelable(true);

        // A transparent window background and bottom gravity make the keypad appear as a strip
        // along the bottom edge rather than as a framed dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // Without dimming and with FLAG_NOT_TOUCH_MODAL, touches outside the keypad window go to
        // the windows behind it, so the user can still tap other fields while the keypad stays
        // open.
        if (!mModal) {
            getDialog().getWindow().setDimAmount(0.0f);
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        getDialog().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        WindowManager.LayoutParams wndLayoutParams = getDialog().getWindow().getAttributes();
        wndLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wndLayoutParams.format = PixelFormat.TRANSLUCENT;
        // Full width so the grid spans the screen; the soft input mode asks the system to keep the
        // input method shown while this window has focus.
        wndLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        getDialog().getWindow().setAttributes(wndLayoutParams);

        mGridLayout = rootView.findViewById(R.id.glKeypad);
        mGridLayout.setUseDefaultMargins(false);
        mGridLayout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        mGridLayout.setRowOrderPreserved(false);

        mTxtKeypad = rootView.findViewById(R.id.txtKeypad);

        // Each child of the grid except the EditText is wired to numClick; a child must be a
        // Button or an ImageButton for the casts here.
        final int count = mGridLayout.getChildCount();

        for (int i = 0; i < count; i++) {

            if (mGridLayout.getChildAt(i) instanceof EditText)
                continue;

            View view;

            if (mGridLayout.getChildAt(i) instanceof Button)
                view = (Button) mGridLayout.getChildAt(i);
            else
                view = (ImageButton) mGridLayout.getChildAt(i);

            view.setOnClickListener(numClick);

        }

        // In direct mode the caller's view is edited in place; in text-pad mode the own field is
        // shown and seeded with the caller's text.
        if (!isTextPadShow) {
            mActiveView = (EditText) mView;
        } else {
            mActiveView = mTxtKeypad;
            mActiveView.setVisibility(View.VISIBLE);
            if (mView != null) {
                mTxtKeypad.setText(((EditText) mView).getText());
                // Selecting all means the first digit typed replaces the copied text rather than
                // appending to it.
                mTxtKeypad.selectAll();
            }
        }

        return rootView;
    }

    public View.OnClickListener numClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Buttons are told apart by their tag string; any button without one of the four tags
            // is treated as a character key.
            if (view.getTag() != null && view.getTag().equals("delete")) {

                deleteText();

            } else if (view.getTag() != null && view.getTag().equals("clear")) {
                mActiveView.setText("");
            } else if (view.getTag() != null && view.getTag().equals("close")) {
                getDialog().cancel();
            } else if (view.getTag() != null && view.getTag().equals("enter")) {

                String text = mActiveView.getText().toString();

                if (TextUtils.isEmpty(text))
                    text = "";

                // Only text-pad mode needs this copy back, because in direct mode the caller's
                // view already holds the edited text.
                if (isTextPadShow)
                    if (mView != null) {
                        ((EditText) mView).setText(text);
                    }

                // The listener gets the text before the dialog closes; an empty field is reported
                // as an empty string.
                if (mOnKeyPadListener != null)
                    mOnKeyPadListener.onEnter(text);

                getDialog().cancel();

            } else {
                // Character keys must be Buttons, since their label text is what gets inserted.
                String value = ((Button) view).getText().toString();
                setText(value);
            }

        }
    };

    /**
     * Inserts value at the caret or over the selection. For example, with "123" and the caret at
     * 1, pressing "9" gives "1923" with the caret at 2; with 0..2 selected it gives "93" with the
     * caret at 1.
     */
    private void setText(String value) {

        int startSelection = mActiveView.getSelectionStart();
        int endSelection = mActiveView.getSelectionEnd();

        // A caret at the end takes the append path, which leaves the caret after the new text on
        // its own.
        if (startSelection == mActiveView.getText().toString().length()) {
            mActiveView.getText().append(value);
        } else if (endSelection == startSelection) {

            StringBuilder stringBuilder = new StringBuilder(mActiveView.getText().toString());

            stringBuilder.insert(startSelection, value);

            mActiveView.setText(stringBuilder.toString());

            // The caret moves one place past the insert point, just after a single inserted
            // character.
            mActiveView.setSelection(startSelection + 1);

        } else {

            StringBuilder stringBuilder = new StringBuilder(mActiveView.getText().toString());

            stringBuilder.replace(startSelection, endSelection, value);

            mActiveView.setText(stringBuilder.toString());

            mActiveView.setSelection(startSelection + 1);

        }

    }

    /**
     * getDialog is null before the view is created and after the fragment is destroyed, so the
     * null check makes close callable at any time.
     */
    public void close() {
        if (getDialog() != null)
            getDialog().cancel();
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * Seçime göre silme işlemi yapar.
     */
    private void deleteText() {

        int startSelection = mActiveView.getSelectionStart();
        int endSelection = mActiveView.getSelectionEnd();

        // A selected range is removed whole; with no selection the character before the caret
        // goes, e.g. "123" with the caret at 2 becomes "13". At position 0 with nothing selected,
        // end is 0 and nothing is deleted.
        if (startSelection == 0 || startSelection != endSelection) {

            if (endSelection > 0)
                mActiveView.getText().delete(startSelection, endSelection);

        } else {

            mActiveView.getText().delete(startSelection - 1, endSelection);

        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }


    @Override
    public void onPause() {
        super.onPause();
    }


}
