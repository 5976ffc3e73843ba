/*
 * Keeps a clear control on an auth form in step with the input text and passes every text change
 * on to the fragment; only onTextChanged does work.
 */
package meltefen;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

public class AuthTextWatcher implements TextWatcher {

    public final AuthFillInfoFragment fragment;

    public AuthTextWatcher(AuthFillInfoFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Hide the view while the input is empty
        if (TextUtils.isEmpty(s)) {
            // TextUtils.isEmpty is true for null and for zero-length text; INVISIBLE hides the
            // control but keeps its layout space.
            AuthFillInfoFragment.getClearView(fragment).setVisibility(View.INVISIBLE);
        } else {
            AuthFillInfoFragment.getClearView(fragment).setVisibility(View.VISIBLE);
        }

        // Runs after the visibility update on every change, including when the text becomes empty.
        fragment.onInputChanged(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
