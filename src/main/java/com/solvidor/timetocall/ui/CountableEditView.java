/*
 * Text input with a hint label and a countdown of remaining characters, configured from XML
 * attributes. Construction inflates the layout, reads the attributes, caps input with a length
 * filter, styles the hint (with a red asterisk when required) and applies the non-extended layout.
 * setEditMode switches between a collapsed label and a visible, focused field, resizing the
 * content area through setExtended; losing focus while the field is empty collapses it again. Each
 * text change updates the counter and publishes to hasText whether the trimmed text is non-empty,
 * which callers observe through observeHasText.
 */
package com.solvidor.timetocall.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.AttributeIds;
import app.logging.LoggerProvider;
import app.logging.Logger2;

public class CountableEditView extends ConstraintLayout {
    private String hintText;
    private boolean multiline;
    /**
     * Default cap of 24 characters, used for both the length filter and the counter when no
     * maxLength attribute is set.
     */
    private int maxLength = 24;
    private boolean required;
    private boolean wrapText;
    /**
     * Height in dp; zero means unset, and any non-zero value overrides the fixed heights in
     * setExtended.
     */
    private int heightDp;

    /**
     * Starts without a value, so observers hear nothing until the first text change.
     */
    private final MutableLiveData<Boolean> hasText = new MutableLiveData<>();

    private TextView counterView;

    protected TextView hintView;
    protected EditText editText;
    protected View rootView;
    protected ConstraintLayout contentLayout;
    private Context context;

    public CountableEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Initialize context
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        this.rootView = inflater.inflate(R.layout.countable_edit_view_layout, this);
        this.hintView = this.rootView.findViewById(R.id.countable_edit_view_hint);
        this.counterView = this.rootView.findViewById(R.id.countable_edit_view_hint_counter);
        this.editText = this.rootView.findViewById(R.id.countable_edit_view_edit_text);
        this.contentLayout = this.rootView.findViewById(R.id.countable_edit_view_layout);

        // The case values are positions in AttributeIds.countableEditViewAttrs. Only attributes present in XML
        // are visited, so an absent maxLength keeps its field default of 24.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, AttributeIds.countableEditViewAttrs);
        int attributeCounts = styledAttributes.getIndexCount();
        for (int i = 0; i < attributeCounts; ++i) {
            int resourceId = styledAttributes.getIndex(i);
            switch (resourceId) {
                case R.styleable.CountableEditView_heightDp:
                    this.heightDp = styledAttributes.getInteger(resourceId, 80);
                    break;
                case R.styleable.CountableEditView_wrapText:
                    this.wrapText = styledAttributes.getBoolean(resourceId, false);
                    break;
                case R.styleable.CountableEditView_hintText:
                    this.hintText = styledAttributes.getString(resourceId);
                    break;
                case R.styleable.CountableEditView_multiline:
                    this.multiline = styledAttributes.getBoolean(resourceId, false);
                    break;
                case R.styleable.CountableEditView_required:
                    this.required = styledAttributes.getBoolean(resourceId, false);
                    break;
                case R.styleable.CountableEditView_maxLength:
                    this.maxLength = styledAttributes.getInt(resourceId, 24);
                    break;
                default:
            }
        }
        styledAttributes.recycle();

        // The counter shows remaining characters, so it starts at the full limit.
        this.counterView.setText(String.valueOf(this.maxLength));
        this.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxLength) });
        // Wrapped text allows at most two lines, but a set heightDp raises this to eight when
        // setExtended runs below.
        if (this.wrapText) {
            this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            this.editText.setMaxLines(2);
        }
        // Required fields get the hint followed by a red asterisk, applied as a span over that one
        // character.
        if (this.required) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(this.hintText);
            SpannableString spannableString = new SpannableString("*");
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
            stringBuilder.append(spannableString);
            this.hintView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        } else this.hintView.setText(this.hintText);

        this.editText.addTextChangedListener(textWatcher);
        this.editText.setOnFocusChangeListener(focusListener);
        // Starts in the non-extended layout, which has the larger top padding.
        this.setExtended(false);
    }

    /**
     * Sets the content height and top padding: multiline uses 80dp with 8dp padding when extended
     * or 12dp otherwise, single line uses 54dp with 8dp or 16dp. For example, single line and not
     * extended at density 2 gives a 108px height and 32px padding.
     */
    protected void setExtended(boolean extended) {
        int padding = 0;
        ViewGroup.LayoutParams layoutParams = this.contentLayout.getLayoutParams();
        if (this.multiline) {
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
            padding = extended ? 8 : 12;
        } else {
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, getResources().getDisplayMetrics());
            padding = extended ? 8 : 16;
        }

        // A set heightDp replaces either height and allows up to eight lines.
        if (this.heightDp != 0) {
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.heightDp, getResources().getDisplayMetrics());
            this.editText.setMaxLines(8);
        }

        // Padding is held in dp until here and converted by density, truncating; 12dp at density
        // 1.5 becomes 18px.
        padding = (int) (padding * context.getResources().getDisplayMetrics().density);
        this.contentLayout.setPadding(0, padding, 0, 0);
        this.contentLayout.setLayoutParams(layoutParams);
    }

    protected View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Collapses only when focus leaves an empty field, so typed text stays visible.
            if (!hasFocus && editText.getText().length() == 0) {
                setEditMode(false);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CountableEditView:onTextChanged() invoked. charSequence: " + charSequence);
            // Remaining count: with maxLength 24 and five characters typed, the counter shows 19;
            // the length filter keeps it from going negative.
            counterView.setText(String.valueOf(maxLength - charSequence.length()));
            // Whitespace-only text counts as empty, so three spaces publish false.
            if (charSequence.toString().trim().length() > 0) hasText.setValue(true);
            else hasText.setValue(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Entering edit mode shows and enables the field, shrinks the hint to 14sp, extends the
     * layout, takes focus and asks for the keyboard; leaving hides and disables the field and
     * restores the hint to 16sp.
     */
    public void setEditMode(boolean edit) {
        int hintTextSize = edit ? 14 : 16;
        this.editText.setVisibility(edit ? View.VISIBLE : View.GONE);
        this.hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) hintTextSize);
        this.setExtended(edit);
        if (edit) {
            this.editText.setEnabled(true);
            this.editText.setFocusableInTouchMode(true);
            this.editText.setFocusable(true);
            this.editText.requestFocus();
            ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.editText, InputMethodManager.SHOW_IMPLICIT);
        } else this.editText.setEnabled(false);
    }

    public String getText() {
        return this.editText.getText().toString();
    }

    /**
     * The observer is tied to the owner's lifecycle and receives the trimmed non-empty state after
     * each text change.
     */
    public void observeHasText(LifecycleOwner lifecycleOwner, Observer<Boolean> observer) {
        hasText.observe(lifecycleOwner, observer);
    }

    /**
     * Setting text this way also runs the text watcher, updating the counter and hasText.
     */
    public void setEditTextText(String text) {
        this.editText.setText(text);
    }
}
