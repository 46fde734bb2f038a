/*
 * Shows a list of security-question strings, puts a check mark on the row equal to the selected
 * question, and reports a tapped question to its listener. The adapter never changes the selection
 * itself; the listener decides what happens next.
 */
package com.solvidor.timetocall.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import java.util.List;

public class SecurityQuestionsAdapter extends RecyclerView.Adapter<SecurityQuestionViewHolder> {

    private List<String> questions;
    private String selectedQuestion;
    private QuestionClickListener listener;

    /*package*/ SecurityQuestionsAdapter(List<String> questions, @NonNull String selectedQuestion, QuestionClickListener listener) {
        // selectedQuestion must not be null, because each bind calls equals on it.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SecurityQuestionsAdapter:SecurityQuestionsAdapter() invoked.");
        this.questions = questions;
        this.listener = listener;
        this.selectedQuestion = selectedQuestion;
    }

    private void onItemClick(String question, View view) {
        listener.onQuestionClicked(question);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public void onBindViewHolder(SecurityQuestionViewHolder holder, int position) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SecurityQuestionsAdapter:onBindViewHolder() invoked.");
        String question = questions.get(position);
        holder.getQuestionText().setText(question);

        // The click listener is reset on each bind because holders are recycled across positions.
        // The lambda captures this position's question text.
        holder.itemView.setOnClickListener(view -> onItemClick(question, view));
        // INVISIBLE keeps the check mark's space, so unchecked rows stay aligned. Rows with
        // identical text would all be marked.
        holder.getCheckMark().setVisibility(selectedQuestion.equals(question) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public SecurityQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.security_questions_bottom_sheet_row, parent, false);
        return new SecurityQuestionViewHolder(view);
    }

    interface QuestionClickListener {
        void onQuestionClicked(String question);
    }
}
