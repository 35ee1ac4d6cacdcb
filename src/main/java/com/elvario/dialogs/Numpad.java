/*
 * A dialog fragment with a numeric button grid that edits either its own field or an EditText
 * supplied through setEditText. The field is seeded from defaultText and then from targetView, and
 * its text is selected so the first key press replaces it. The numClick listener dispatches
 * buttons by tag to delete, clear, close or enter, or inserts the label at the selection. On enter
 * the result goes to targetView and then to the listener's onEnter. Setters are read in
 * onCreateView, reCreate repeats most of that setup on the already built view, and onDestroy
 * undoes the hooks placed on a supplied EditText and calls onClose.
 */
package com.elvario.dialogs;

import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.elvario.R;
import com.elvario.utils.Tools;

/**
 * Number pad dialog. It edits its own field or a supplied EditText, and on enter writes the result
 * back to targetView and the listener.
 */
public class Numpad extends AppCompatDialogFragment {

    private GridLayout glNumpad;
    private EditText txtNumpad;
    /**
     * An external EditText that, when set, takes the place of the dialog's own txtNumpad field;
     * onDestroy clears the listeners placed on it.
     */
    private EditText mEditText;
    private View targetView;
    private String getType;
    /**
     * When true, onCreateView and reCreate show numEnter and numCarpim and hide numEnterCols.
     */
    private boolean carpiButton = false;
    private boolean passwordMode = false;
    /**
     * True by default; only a non-modal numpad gets the window gravity, transparency and touch
     * pass-through set in onCreateView and reCreate.
     */
    private boolean isModal = true;
    /**
     * Window gravity for the non-modal case; 0 or a negative value falls back to Gravity.RIGHT.
     */
    private int mGravity;

    View view;
    private String defaultText;

    public void setEditText(EditText editText) {
        this.mEditText = editText;
    }

    private static final String TAG = "Numpad";

    ImageButton numEnter;
    ImageButton numEnterCols;
    Button numCarpim;

    private OnNumpadListener onNumpadListener;

    public interface OnNumpadListener {
        void onEnter(String number);

        void onClose();
    }


    public Numpad() {
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, R.style.AppThemeDialog);
    }

    public void setCarpiButton(boolean carpiButton) {
        this.carpiButton = carpiButton;
    }

    public void setView(View view) {
        this.targetView = view;
    }

    public void setTypePassword(boolean pass) {
        this.passwordMode = pass;
    }

    public void setOnNumpadListener(OnNumpadListener onNumpadListener) {
        this.onNumpadListener = onNumpadListener;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dialog_numpad, container);
        getDialog().setCancelable(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        glNumpad = view.findViewById(R.id.glNumpad);
        txtNumpad = view.findViewById(R.id.txtNumpad);
        numEnter = view.findViewById(R.id.numEnter);
        numEnterCols = view.findViewById(R.id.numEnterCols);
        numCarpim = view.findViewById(R.id.numCarpim);

        // After the swap, txtNumpad names the supplied EditText, so every later step, including
        // all key handling, acts on the caller's field while the own field stays hidden.
        if(mEditText!=null) {
            txtNumpad.setVisibility(View.GONE);
            txtNumpad = mEditText;
        }

        // Applied before targetView's text, so a set targetView overrides defaultText.
        if(defaultText!=null){
            txtNumpad.setText(defaultText);
        }

        if (carpiButton) {
            numEnter.setVisibility(View.VISIBLE);
            numEnterCols.setVisibility(View.GONE);
            numCarpim.setVisibility(View.VISIBLE);
        }

        // Password mode masks the digits with the password transformation.
        if (passwordMode) {
            txtNumpad.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            txtNumpad.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        if (targetView != null) {
            if (targetView instanceof EditText)
                txtNumpad.setText(((EditText) targetView).getText().toString());
            else if (targetView instanceof TextView)
                txtNumpad.setText(((TextView) targetView).getText().toString());
        }

        // Each touch calls Tools.klavyeKapat; returning false lets the EditText still handle the
        // touch, so the caret can be placed by tapping.
        txtNumpad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.klavyeKapat(getContext(), v, 1);
                return false;
            }
        });

        txtNumpad.selectAll();

        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so selecting text shows no cut, copy or paste bar.
        txtNumpad.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        // Each child of the grid except the EditText is wired to numClick, and a child must be a
        // Button or an ImageButton for the casts here.
        int count = glNumpad.getChildCount();

        for (int i = 0; i < count; i++) {

            if (glNumpad.getChildAt(i) instanceof EditText)
                continue;

            View view;

            if (glNumpad.getChildAt(i) instanceof Button)
                view = (Button) glNumpad.getChildAt(i);
            else
                view = (ImageButton) glNumpad.getChildAt(i);

            view.setOnClickListener(numClick);

        }


        // Not dimming and setting FLAG_NOT_TOUCH_MODAL lets touches outside the numpad reach the
        // screen behind it.
        if (!isModal) {

            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

            if (mGravity > 0)
                getDialog().getWindow().setGravity(mGravity);
            else
                getDialog().getWindow().setGravity(Gravity.RIGHT);

            getDialog().getWindow().setDimAmount(0.0f);
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            getDialog().getWindow().setFormat(PixelFormat.TRANSLUCENT);
            WindowManager.LayoutParams wndLayoutParams = getDialog().getWindow().getAttributes();
            wndLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wndLayoutParams.format = PixelFormat.TRANSLUCENT;

            // The window's y offset is taken from the field's vertical scroll offset.
            int scrollY = txtNumpad.getScrollY();

            wndLayoutParams.y = scrollY;

            wndLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            getDialog().getWindow().setAttributes(wndLayoutParams);

        }

        return view;
    }

    /**
     * Repeats the field setup of onCreateView on the view it already built, so it may only be
     * called after onCreateView has run; defaultText and the touch and selection hooks are not
     * applied again here.
     */
    public void reCreate() {

        numEnter = view.findViewById(R.id.numEnter);
        numEnterCols = view.findViewById(R.id.numEnterCols);
        numCarpim = view.findViewById(R.id.numCarpim);

        glNumpad = view.findViewById(R.id.glNumpad);
        txtNumpad = view.findViewById(R.id.txtNumpad);

        if(mEditText!=null) {
            txtNumpad.setVisibility(View.GONE);
            txtNumpad = mEditText;
        }

        if (carpiButton) {
            numEnter.setVisibility(View.VISIBLE);
            numEnterCols.setVisibility(View.GONE);
            numCarpim.setVisibility(View.VISIBLE);
        }

        if (passwordMode) {
            txtNumpad.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            txtNumpad.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        if (targetView != null) {
            if (targetView instanceof EditText)
                txtNumpad.setText(((EditText) targetView).getText().toString());
            else if (targetView instanceof TextView)
                txtNumpad.setText(((TextView) targetView).getText().toString());
        }

        txtNumpad.selectAll();


        if (!isModal) {

            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

            if (mGravity > 0)
                getDialog().getWindow().setGravity(mGravity);
            else
                getDialog().getWindow().setGravity(Gravity.RIGHT);

            getDialog().getWindow().setDimAmount(0.0f);
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            getDialog().getWindow().setFormat(PixelFormat.TRANSLUCENT);
            WindowManager.LayoutParams wndLayoutParams = getDialog().getWindow().getAttributes();

            wndLayoutParams.format = PixelFormat.TRANSLUCENT;
            // The window is placed relative to the field's top within the view hierarchy, shifted
            // up by 100.
            int top = getRelativeTop(txtNumpad);
            wndLayoutParams.y = top - 100;
            wndLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            Log.d("top        :", String.valueOf(top));
            getDialog().getWindow().setAttributes(wndLayoutParams);

        }



    }

    /**
     * Adds up getTop along the parent chain until the parent is the root view, so the view has to
     * be attached. For example, a field at top 40 inside a layout at top 200 under the root gives
     * 240.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    public void setGravity(int mGravity) {
        this.mGravity = mGravity;
    }

    public void setModal(boolean modal) {
        this.isModal = modal;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // These hooks were installed on the caller's EditText in onCreateView, so they are removed
        // here to leave the field as it was.
        if (mEditText != null) {
            mEditText.setOnTouchListener(null);
            mEditText.setCustomSelectionActionModeCallback(null);
        }

        // onClose runs whenever the fragment is destroyed, however the dialog was closed,
        // including after an enter.
        if (onNumpadListener != null)
            onNumpadListener.onClose();

    }

    public View.OnClickListener numClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            View view;

            if (v instanceof Button)
                view = (Button) v;
            else
                view = (ImageButton) v;

            // Tags select the actions; a button without one of the four tags is a character key.
            if (view.getTag() != null && view.getTag().equals("delete")) {

                deleteText();

            } else if (view.getTag() != null && view.getTag().equals("clear")) {
                txtNumpad.setText("");
            } else if (view.getTag() != null && view.getTag().equals("close")) {
                getDialog().cancel();
            } else if (view.getTag() != null && view.getTag().equals("enter")) {

                String text = txtNumpad.getText().toString();

                // An empty field is entered as "1".
                if (TextUtils.isEmpty(text))
                    text = "1";

                if (targetView != null) {
                    if (targetView instanceof EditText)
                        ((EditText) targetView).setText(text);
                    else if (targetView instanceof TextView)
                        ((TextView) targetView).setText(text);
                }


                // The dialog is cancelled before the listener hears onEnter, and targetView has
                // already been updated by then.
                getDialog().cancel();

                if (onNumpadListener != null)
                    onNumpadListener.onEnter(text);

            } else {
                // Character keys must be Buttons, since their label text is what gets inserted.
                String value = ((Button) view).getText().toString();
                setText(value);
            }


        }
    };


    /**
     * Inserts value at the caret or over the selection, turning a decimal point into "0." when it
     * would otherwise start an empty field or replace a selection.
     */
    private void setText(String value) {

        txtNumpad.getText().toString();

        int startSelection = txtNumpad.getSelectionStart();
        int endSelection = txtNumpad.getSelectionEnd();


        if (startSelection == txtNumpad.getText().toString().length()) {

            // Example: on an empty field, "." is appended as "0.", so the result is "0.".
            if (txtNumpad.getText().length() == 0 && value.equalsIgnoreCase("."))
                value = "0.";

            txtNumpad.getText().append(value);
        } else if (endSelection == startSelection) {

            StringBuilder stringBuilder = new StringBuilder(txtNumpad.getText().toString());

            stringBuilder.insert(startSelection, value);

            txtNumpad.setText(stringBuilder.toString());

            txtNumpad.setSelection(startSelection + 1);

        } else {

            // max is how far the caret moves past the insert point. For example, with "12" fully
            // selected, "." replaces it with "0." and the caret goes to 2 instead of 1.
            int max = 1;

            if (value.equalsIgnoreCase(".")) {
                value = "0.";
                max = 2;
            }

            StringBuilder stringBuilder = new StringBuilder(txtNumpad.getText().toString());

            stringBuilder.replace(startSelection, endSelection, value);

            txtNumpad.setText(stringBuilder.toString());

            txtNumpad.setSelection(startSelection + max);
        }

    }

    /**
     * Seçime göre silme işlemi yapar.
     */
    private void deleteText() {

        int startSelection = txtNumpad.getSelectionStart();
        int endSelection = txtNumpad.getSelectionEnd();

        // A selected range is removed whole; with no selection the character before the caret
        // goes, e.g. "45" with the caret at 2 becomes "4". At position 0 with nothing selected,
        // nothing is deleted.
        if (startSelection == 0 || startSelection != endSelection) {

            if (endSelection > 0)
                txtNumpad.getText().delete(startSelection, endSelection);

        } else {

            txtNumpad.getText().delete(startSelection - 1, endSelection);

        }

    }

    /**
     * Read only in onCreateView, so it must be set before the dialog is shown. Text from targetView
     * replaces it.
     */
    public void setDefaultText(String number){
        defaultText = number;
    }

}
