/*
 * Stand-in for the real-name SDK's input screen (outside code, not had here): a Fragment whose view
 * holds the input field and its clear view ("Clear", a plain placeholder). The field reports its
 * changes through meltefen.AuthTextWatcher; tapping the clear view empties the field.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import meltefen.AuthTextWatcher;

public class AuthFillInfoFragment extends Fragment {
    private EditText input;
    private TextView clearView;
    private CharSequence currentInput = "";

    public static View getClearView(AuthFillInfoFragment fragment) {
        return fragment.clearView;
    }

    public CharSequence getCurrentInput() {
        return currentInput;
    }

    public void onInputChanged(CharSequence text) {
        currentInput = text == null ? "" : text.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        input = new EditText(getActivity());
        clearView = new TextView(getActivity());
        clearView.setText("Clear");
        clearView.setTextColor(Color.WHITE);
        clearView.setBackgroundColor(Color.DKGRAY);
        clearView.setVisibility(View.INVISIBLE);
        clearView.setOnClickListener(v -> input.setText(""));
        input.addTextChangedListener(new AuthTextWatcher(this));
        layout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(clearView);
        return layout;
    }
}
