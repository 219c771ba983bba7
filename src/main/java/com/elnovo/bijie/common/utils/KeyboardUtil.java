/*
 * Wires a custom digit pad to one EditText. The constructor finds the ten digit buttons and the
 * back key in root and attaches listeners that append or trim text. showKeyboard hides the system
 * input method for that field.
 */
package com.elnovo.bijie.common.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.elnovo.bijie.R;

/**
 * 支付密码的数字键盘：布局(popupwindow_bank_key)里的数字键one~zero输入到EditText，
 * back删除最后一位；不用系统软键盘
 */
public class KeyboardUtil {

    private static final int[] DIGIT_IDS = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.zero};

    private Context context;
    private EditText editText;

    public KeyboardUtil(View root, Context context, final EditText editText) {
        this.context = context;
        this.editText = editText;
        for (int id : DIGIT_IDS) {
            // Each listener appends the button's own label, so the layout text decides which digit
            // is entered.
            final Button digit = (Button) root.findViewById(id);
            digit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.append(digit.getText());
                }
            });
        }
        root.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the last character; an empty field is left as it is.
                String str = editText.getText().toString();
                if (str.length() > 0) {
                    editText.setText(str.substring(0, str.length() - 1));
                }
            }
        });
    }

    /**
     * 收起系统软键盘，输入只走布局里的数字键盘
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token identifies which window's input method to hide.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
