/*
 * Text field that switches three sibling views in its FrameLayout parent (a clear button, a voice
 * button and a progress bar) so that the one matching the current text is shown and the other two
 * are hidden. It also starts speech recognition from the voice button. initSearchView must run
 * after the view is attached to its parent. Until then the three fields stay null and every show
 * and hide call does nothing. Text watchers are also kept in a local list so that
 * clearTextChangedListeners can remove all of them at once.
 */
package sb.view.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import sb.R;
import sb.view.menu.MainActivityMenu;

public class JSLSearchView extends TextInputEditText {

    private Context context;
    private ImageView close, voice;
    private ProgressBar load;
    /**
     * Mirrors the watchers registered through addTextChangedListener; it is null until the first
     * one is added and is reset to null by clearTextChangedListeners.
     */
    private ArrayList<TextWatcher> mListeners = null;

    public JSLSearchView(Context ctx) {
        super(ctx);
        this.initComponents(ctx);
    }

    public JSLSearchView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.initComponents(ctx);
    }

    public JSLSearchView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        this.initComponents(ctx);
    }

    private void initComponents(Context context) {
        this.context = context;
    }

    public void initSearchView(Activity activity) {
        // The cast needs the parent to be a FrameLayout, or a ClassCastException is thrown; the
        // parent must also hold the close and voice ids, because their click listeners are set
        // without null checks.
        FrameLayout container = (FrameLayout) this.getParent();
        if (container != null) {
            this.close = container.findViewById(R.id.close);
            this.voice = container.findViewById(R.id.voice);
            this.load = container.findViewById(R.id.search_progress_bar);

            // Clearing the text fires onTextChanged with an empty string, which switches the icons
            // back to the voice button.
            this.close.setOnClickListener(v -> this.setText(""));

            this.addRecognitionListner(activity);
        }
    }

    public void hideClose() {
        // Each hide acts only on a VISIBLE view and each show only on a GONE one, so a view that
        // is INVISIBLE is left untouched by both.
        if (this.close != null && this.close.getVisibility() == VISIBLE) {
            this.close.setVisibility(GONE);
        }
    }

    public void showClose() {
        // The other two icons are hidden only when close actually changes from GONE to VISIBLE, so
        // calling showClose while close is already visible changes nothing.
        if (this.close != null && this.close.getVisibility() == GONE) {
            this.close.setVisibility(VISIBLE);
            this.hideLoad();
            this.hideVoice();
        }
    }

    public void hideLoad() {
        if (this.load != null && this.load.getVisibility() == VISIBLE) {
            this.load.setVisibility(GONE);
        }
    }

    public void showLoad() {
        if (this.load != null && this.load.getVisibility() == GONE) {
            this.load.setVisibility(VISIBLE);
            this.hideClose();
            this.hideVoice();
        }
    }

    public void hideVoice() {
        if (this.voice != null && this.voice.getVisibility() == VISIBLE) {
            this.voice.setVisibility(GONE);
        }
    }

    public void showVoice() {
        if (this.voice != null && this.voice.getVisibility() == GONE) {
            this.voice.setVisibility(VISIBLE);
            this.hideLoad();
            this.hideClose();
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (mListeners != null) {
            // Only the first matching entry is removed, so a watcher added twice needs two
            // removals to leave the list; the super call still runs even for a watcher that was
            // never tracked.
            int i = mListeners.indexOf(watcher);
            if (i >= 0) {
                mListeners.remove(i);
            }
        }
        super.removeTextChangedListener(watcher);
    }

    public void clearTextChangedListeners() {
        if (mListeners != null) {
            for (TextWatcher watcher : mListeners) {
                // super is called directly so that the overridden removeTextChangedListener does
                // not change mListeners while it is being iterated, which would throw
                // ConcurrentModificationException.
                super.removeTextChangedListener(watcher);
            }
            mListeners.clear();
            mListeners = null;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Empty text shows the voice icon, one or two characters show the clear icon, and three or
        // more show the progress bar; for example, typing "ab" shows close and "abc" shows load.
        if (text.toString().equals("")) {
            this.showVoice();
        } else if (text.length() > 2) {
            this.showLoad();
        } else {
            this.showClose();
        }
    }

    public void startVoiceRecognition(Activity activity) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Estou te ouvindo...");
        // The recognizer result comes back to the activity's onActivityResult under
        // MainActivityMenu.VOICE_REQUEST_CODE, so that activity must handle that code.
        activity.startActivityForResult(intent, MainActivityMenu.VOICE_REQUEST_CODE);
    }

    private void addRecognitionListner(Activity activity) {
        this.voice.setOnClickListener(view -> {
            this.hideKeyboard();
            this.startVoiceRecognition(activity);
        });
    }

    public void hideKeyboard() {
        // Uses the context saved at construction; when the view is not attached, its window token
        // is null and there is no window to act on.
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // onVisibilityChanged also fires when an ancestor changes visibility, so hiding a screen
        // that holds this field closes the keyboard too.
        if (visibility == GONE || visibility == INVISIBLE) {
            this.hideKeyboard();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput takes no window token; it acts on the input state of the currently
            // focused window.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs before super while the window token is still valid.
        this.hideKeyboard();
        super.onDetachedFromWindow();
    }
}
