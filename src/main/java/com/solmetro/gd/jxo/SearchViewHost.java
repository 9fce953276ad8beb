/*
 * Declares the operations through which code reads and changes a search view's state: its child
 * views, query text and hint, suggestion adapter, suggestion listener and rows, and voice and
 * search intents. It also exposes a drawable cache and switches for the iconified, submit, voice,
 * suggestion and query refinement states.
 */
package com.solmetro.gd.jxo;

import android.app.SearchableInfo;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SearchView;

import java.util.WeakHashMap;

public interface SearchViewHost {

    View getSubmitArea();
    ImageView getSearchIcon();
    boolean isIconified();
    void clearQuery();
    void setSubmitButtonVisible(boolean visible);
    View getVoiceButton();
    View getSearchEditFrame();
    View getSearchBar();
    /**
     * Maps String keys to Drawable constant states; WeakHashMap holds its keys weakly, so an entry
     * can vanish once its key is no longer strongly reachable, and callers must handle a missing
     * entry.
     */
    WeakHashMap<String, Drawable.ConstantState> getDrawableCache();
    boolean isVoiceEnabled();
    View getCloseButtonView();
    SearchableInfo getSearchableInfo();
    void setSearchEnabled(boolean enabled);
    int getMaxWidth();
    Intent getSearchIntent();
    void setSearchIntentEnabled(boolean enabled);
    void resetSearchState();
    CursorAdapter getSuggestionAdapter();
    void setSuggestionsEnabled(boolean enabled);
    CharSequence getQueryText();
    SearchView.OnSuggestionListener getSuggestionListener();
    void hideKeyboard();
    void setImeOptions(int imeOptions);
    void setQueryHint(CharSequence hint);
    void setIconified(boolean iconified);
    Runnable getFocusRunnable();
    void setInputType(int inputType);
    void addSuggestionEntry(int rowId, String text, String data);
    void setSuggestionAdapter(CursorAdapter adapter);
    void setQueryText(CharSequence query);
    void setQueryRefinementEnabled(boolean enabled);
    Intent getVoiceIntent();
    void setVoiceIntentEnabled(boolean enabled);
}
