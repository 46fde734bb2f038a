/*
 * Bottom sheet that lists security questions and returns the one the user taps. newInstance stores
 * the list and the current choice in the arguments, and onAttach takes the host context as
 * SecurityQuestionsListener. onCreateView builds the adapter with this sheet as its click
 * listener, and a tap is reported to the host before the sheet dismisses. Because the data lives
 * in the arguments, the list is rebuilt the same way after recreation.
 */
package com.solvidor.timetocall.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import java.util.ArrayList;
import java.util.List;

public class SecurityQuestionsBottomSheet extends BottomSheetDialogFragment implements SecurityQuestionsAdapter.QuestionClickListener {

    private SecurityQuestionsListener listener;

    private String getChosenQuestion() {
        // Returns null when newInstance got a null selection, which the adapter's equals check
        // cannot take.
        return getArguments().getString("chosenQuestionKey");
    }

    private List<String> getSecurityQuestions() {
        return getArguments().getStringArrayList("securityQuestionsKey");
    }

    public static SecurityQuestionsBottomSheet newInstance(ArrayList<String> questions, String selectedQuestion) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SecurityQuestionsBottomSheet:newInstance() invoked.");
        SecurityQuestionsBottomSheet securityQuestionsBottomSheet = new SecurityQuestionsBottomSheet();
        Bundle args = new Bundle();
        args.putStringArrayList("securityQuestionsKey", questions);
        args.putString("chosenQuestionKey", selectedQuestion);
        securityQuestionsBottomSheet.setArguments(args);
        return securityQuestionsBottomSheet;
    }

    @Override
    public void onQuestionClicked(String question) {
        // The host is told first, then the sheet closes; listener was set in onAttach.
        listener.onQuestionSelected(question);
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SecurityQuestionsBottomSheet:onAttach() invoked.");
        try {
            // Rethrown with a message naming the context, so a host that does not implement the
            // interface fails at attach time instead of at the first tap.
            listener = ((SecurityQuestionsListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SecurityQuestionsListener");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SecurityQuestionsBottomSheet:onCreateView() invoked.");
        List<String> questions = getSecurityQuestions();
        String selectedQuestion = getChosenQuestion();
        View v = inflater.inflate(R.layout.security_questions_bottom_sheet, container, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // A default LinearLayoutManager lays the rows out vertically, one question per row.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        SecurityQuestionsAdapter securityQuestionsAdapter = new SecurityQuestionsAdapter(questions, selectedQuestion, this);
        recyclerView.setAdapter(securityQuestionsAdapter);
        return v;
    }

    public interface SecurityQuestionsListener {
        void onQuestionSelected(String question);
    }
}
