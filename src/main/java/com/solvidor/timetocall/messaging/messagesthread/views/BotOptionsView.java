/*
 * A LinearLayout that shows a bot message's options as tappable text views, with persistent
 * options in the end container and, when asked for, quick options in the right container. Each
 * showOptions call clears both containers and refills them from the given data. It then shows or
 * hides the start container, divider, end container and scroll view based on the option counts.
 * Each option object is stored as its view's tag, and a tap passes it to the listener given in the
 * most recent showOptions call.
 */
package com.solvidor.timetocall.messaging.messagesthread.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.netwotk.extraData.ExtraDataBotSMS;
import com.solvidor.messaging.netwotk.extraData.ExtraDataOption;

import app.databinding2.ScrollableTabsBinding;

import messages.ConversationListener;

public class BotOptionsView extends LinearLayout implements View.OnClickListener {

    /**
     * Stays null in the layout editor, because initBinding returns before inflating when
     * isInEditMode is true.
     */
    private ScrollableTabsBinding binding;
    /**
     * Replaced on each showOptions call; while it is null, taps are ignored.
     */
    private ConversationListener optionsListener;


    public BotOptionsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBinding(context, attrs);
    }

    public BotOptionsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBinding(context, attrs);
    }

    private void initBinding(Context context, AttributeSet attrs) {
        if (this.isInEditMode()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // view.
        binding = DataBindingUtil.inflate(inflater, R.layout.bot_options_layout, this, true);
    }

    public void showOptions(ExtraDataBotSMS extraDataBotSMS, boolean showQuickOptions, ConversationListener optionsListener) {
        this.optionsListener = optionsListener;

        // Clear previous options before adding persistent and quick ones.
        binding.rightContainer.removeAllViews();
        binding.endContainer.removeAllViews();

        ExtraDataOption[] persistentOptionsArray = extraDataBotSMS.getPersistentOptions();
        // When quick options are turned off they are never read, so their count below is 0 and the
        // scroll view is hidden.
        ExtraDataOption[] quickOptionsArray = (showQuickOptions) ? extraDataBotSMS.getQuickOptions() : null;
        addOptionViews(persistentOptionsArray, binding.endContainer, R.layout.bot_options_vertical_side_line, false);
        addOptionViews(quickOptionsArray, binding.rightContainer, R.layout.bot_options_horizontal_side_line, true);

        int persistentOptionsCount = (persistentOptionsArray == null) ? 0 : persistentOptionsArray.length;
        int quickOptionsCount = (quickOptionsArray == null) ? 0 : quickOptionsArray.length;
        // Example: 2 persistent and 0 quick options show the start and end containers but hide the
        // divider and scroll view. The divider appears only when both counts are above zero.
        binding.startContainer.setVisibility(toVisibility(persistentOptionsCount > 0 || quickOptionsCount > 0));
        binding.divider.setVisibility(toVisibility(persistentOptionsCount >  0 && quickOptionsCount > 0));
        binding.endContainer.setVisibility(toVisibility(persistentOptionsCount > 0));
        binding.scrollView.setVisibility(toVisibility(quickOptionsCount > 0));

    }

    /**
     * Converts a boolean value to a {@link View} visibility.
     * @param isVisible If the view should be visible.
     * @return If true, {@link View#VISIBLE}. Else; {@link View#GONE}
     */
    private int toVisibility(boolean isVisible) {
        return isVisible ? View.VISIBLE : View.GONE;
    }

    private void addOptionViews(@Nullable ExtraDataOption[] options, LinearLayout linearLayout, int sideLine, boolean isQuick) {
        if (options == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // A separator goes only between items. For 3 options the container gets view, line, view,
        // line, view.
        for (int i = 0, numberOfOptions = options.length; i < numberOfOptions; i++) {
            TextView view = (TextView) inflater.inflate(R.layout.bot_options_view, linearLayout, false);
            view.setText(options[i].getText());
            // Changes the option object itself, so the listener can tell which group a tapped
            // option came from.
            options[i].setIsQuickOption(isQuick);
            view.setTag(options[i]);
            linearLayout.addView(view);
            if (i + 1 != numberOfOptions) {
                // Not attached on inflation; the next line adds it to the target container.
                View line = inflater.inflate(sideLine, binding.rightContainer, false);
                linearLayout.addView(line);
            }
            view.setOnClickListener(this);
        }


    }

    @Override
    public void onClick(View view) {
        // Relies on every view that has this click listener carrying an ExtraDataOption tag set in
        // addOptionViews.
        ExtraDataOption option = (ExtraDataOption) view.getTag();
        if (optionsListener != null) {
            optionsListener.onExtraDataOptionSelected(option);
        }
    }
}
