/*
 * Turns the children of a GridLayout into an on-screen keypad for one EditText. Keys tagged
 * delete, clear, close, enter, up or down run that action, and any other Button inserts its own
 * text at the cursor. Create it, set the OnEnterListener if enter should report the value, then
 * call init, which attaches the one shared click listener to each key.
 */
package com.elvario.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;

public class NumpadIn {
    private GridLayout mGridLayout;
    private EditText mEditText;
    private Activity mActivity;

	private OnEnterListener mOnEnterListener;

    public void setOnEnterListener(OnEnterListener onEnterListener) {
        this.mOnEnterListener = onEnterListener;
    }

	public interface OnEnterListener{
		void OnEnter(String value);
	}

	
    public NumpadIn(GridLayout _gridLayout, EditText _editText, Activity _activity){
        mGridLayout = _gridLayout;
        mEditText = _editText;
        mActivity = _activity;
    }
    
    public void init(){
        mEditText.selectAll();
        int childCount = mGridLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// An EditText is not a Button, so without this skip it would reach the ImageButton
			// cast and throw ClassCastException. Every other child must be a Button or an
			// ImageButton.
			if (mGridLayout.getChildAt(i) instanceof EditText) {
				
			} else {
                if(mGridLayout.getChildAt(i) instanceof Button){
                    ((Button) mGridLayout.getChildAt(i)).setOnClickListener(numClick);
                } else{
                    ((ImageButton) mGridLayout.getChildAt(i)).setOnClickListener(numClick);
                }
				
			}
		}
	}

    public void arttir(EditText _miktar){
		// An empty field, as the clear key leaves it, counts as 0. Other text that is not an
		// integer makes the parse throw NumberFormatException.
		int adet = TextUtils.isEmpty(_miktar.getText()) ? 0 : Integer.valueOf(_miktar.getText().toString());
		adet = adet + 1;
		_miktar.setText(String.valueOf(adet));
	}

	public void eksilt(EditText _miktar){
		int adet = TextUtils.isEmpty(_miktar.getText()) ? 0 : Integer.valueOf(_miktar.getText().toString());
		// Never goes below 1: at 1, or with an empty field read as 0, the text is left as it is.
		if(adet > 1) {
			adet = adet - 1;
			_miktar.setText(String.valueOf(adet));
		}
	}
    
    private View.OnClickListener numClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            final View clicked;
            if(arg0 instanceof Button){
                clicked = (Button) arg0;
            }else{
                clicked = (ImageButton) arg0;
            }

            // Tags are checked in this order and each returns. A key with no tag or an unknown tag
            // falls through to text input.
            if (clicked.getTag() != null && clicked.getTag().equals("delete")) {
                deleteText();
                return;
            }

            if (clicked.getTag() != null && clicked.getTag().equals("clear")) {
                mEditText.setText("");
                return;
            }

            if (clicked.getTag() != null && clicked.getTag().equals("close")) {
                mActivity.finish();
                return;
            }
			
			// With no listener set, enter does nothing.
			if (clicked.getTag() != null && clicked.getTag().equals("enter")) {
                if (mOnEnterListener != null){
					mOnEnterListener.OnEnter(mEditText.getText().toString());
				}
				return;
			}
            
            if (clicked.getTag() != null && clicked.getTag().equals("up")) {
                arttir(mEditText);
                return;
            }
            if (clicked.getTag() != null && clicked.getTag().equals("down")) {
                eksilt(mEditText);
                return;
            }
            // Only a Button can reach this line; an ImageButton without one of the tags makes this
            // cast throw ClassCastException.
            setText(((Button) clicked).getText().toString());
        }
    };

    private void setText(String text){
		
        String yazi = mEditText.getText().toString();
        
        int bas = mEditText.getSelectionStart();
        int son =  mEditText.getSelectionEnd();
		
		if(bas == mEditText.getText().toString().length()){
			mEditText.getText().append(text);
		}else{
			// setText moves the cursor, so it is set again one place right of bas, just after a
			// one-character key. For example, "125" with the cursor after 1 and key 7 gives "1725"
			// with the cursor at 2.
			if(son == bas){//range yok cursor var
              StringBuilder mAmount = new StringBuilder(mEditText.getText().toString());
              mEditText.setText(mAmount.insert(bas, text).toString());
			  mEditText.setSelection(bas + 1); 
            }else{//range var
              StringBuilder mAmount = new StringBuilder(mEditText.getText().toString());
              // The selection is replaced by the key text: "125" with 1 to 3 selected and key 9
              // gives "19", with the cursor at 2.
              mEditText.setText(mAmount.replace(bas, son, text).toString());
			  mEditText.setSelection(bas + 1); 
			}
		}
        
        
    }
	
	private void deleteText(){
        int bas = mEditText.getSelectionStart();
        int son = mEditText.getSelectionEnd();
        
        // With no range, the character before the cursor is removed: cursor 2 in "125" gives "15".
        // A cursor at 0 with no range deletes nothing, since son is 0 too.
        if(bas != 0  && bas == son){//range yok cursor var
			mEditText.getText().delete(bas-1, son);
		}else{//range var
			if(son > 0){//range var
				mEditText.getText().delete(bas, son);
			}
		}
		
    }
	
}
