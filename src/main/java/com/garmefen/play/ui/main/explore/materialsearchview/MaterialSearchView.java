package com.garmefen.play.ui.main.explore.materialsearchview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmefen.play.databinding.SearchViewBinding;

/**
 * A search bar over the screen (layout R.layout.search_view): hidden until showSearch(), it reports
 * each text change and the submitted query to its OnQueryTextListener, and its opening and closing
 * to its SearchViewListener. The back arrow and the Cancel button close it.
 */
public class MaterialSearchView extends FrameLayout {

    private final SearchViewBinding binding;
    private boolean searchOpen = false;
    @Nullable
    private OnQueryTextListener onQueryTextListener;
    @Nullable
    private SearchViewListener searchViewListener;

    public MaterialSearchView(@NonNull Context context) {
        this(context, null);
    }

    public MaterialSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = SearchViewBinding.inflate(LayoutInflater.from(context), this, true);
        binding.actionVoiceBtn.setVisibility(GONE);
        binding.actionEmptyBtn.setVisibility(GONE);
        binding.cancelButton.setVisibility(GONE);

        binding.actionUpBtn.setOnClickListener(v -> closeSearch());
        binding.cancelButton.setOnClickListener(v -> closeSearch());
        binding.actionEmptyBtn.setOnClickListener(v -> binding.searchTextView.setText(null));
        binding.actionSearchBtn.setOnClickListener(v -> submitQuery());
        binding.searchTextView.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || enter) {
                submitQuery();
                return true;
            }
            return false;
        });
        binding.searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                binding.actionEmptyBtn.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Closed until showSearch().
        setVisibility(GONE);
    }

    private void submitQuery() {
        CharSequence query = binding.searchTextView.getText();
        if (onQueryTextListener != null) {
            onQueryTextListener.onQueryTextSubmit(query == null ? null : query.toString());
        }
        hideKeyboard();
    }

    public void showSearch() {
        if (searchOpen) {
            return;
        }
        searchOpen = true;
        binding.searchTextView.setText(null);
        setVisibility(VISIBLE);
        binding.searchTextView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(binding.searchTextView, InputMethodManager.SHOW_IMPLICIT);
        }
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchOpen = false;
        binding.searchTextView.setText(null);
        binding.searchTextView.clearFocus();
        hideKeyboard();
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(binding.searchTextView.getWindowToken(), 0);
        }
    }

    public void setOnQueryTextListener(@Nullable OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(@Nullable SearchViewListener listener) {
        searchViewListener = listener;
    }

    public void setHint(@Nullable CharSequence hint) {
        binding.searchTextView.setHint(hint);
    }

    public void setHintTextColor(int color) {
        binding.searchTextView.setHintTextColor(color);
    }

    public void setTextColor(int color) {
        binding.searchTextView.setTextColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        binding.searchTopBar.setBackgroundColor(color);
    }

    public void setBackIcon(@Nullable Drawable drawable) {
        binding.actionUpBtn.setImageDrawable(drawable);
    }

    public void setCancelTextColor(int color) {
        binding.cancelTextView.setTextColor(color);
    }

    public void setSearchIconColor(int color) {
        binding.actionSearchBtn.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        binding.actionEmptyBtn.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void showCancel() {
        binding.cancelButton.setVisibility(VISIBLE);
    }

    public void hideCancel() {
        binding.cancelButton.setVisibility(GONE);
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(@Nullable String query);

        boolean onQueryTextChange(@Nullable String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }
}
