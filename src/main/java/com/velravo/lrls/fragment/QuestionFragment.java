/*
 * Runs both quiz questions in one view by swapping the title and option texts rather than
 * switching screens. step tracks the current question. A tap on an option stores its letter under
 * that step's key, then either moves to question two or sends a copy of both answers to the
 * ChooseInfo callback. Both callbacks must be set before the user taps, since they are called
 * without null checks.
 */
package com.velravo.lrls.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velravo.lrls.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 调查问卷页面: two questions, each answered "A", "B" or "C". When the second is answered the
 * answers go out through ChooseInfo as {"questionOne": x, "questionTwo": y}. Back on the first
 * question reports isBack(true); on the second it returns to the first (isBack(false)).
 */
public class QuestionFragment extends Fragment {
    private ChooseInfo chooseInfo;
    private IsBack isBack;
    /**
     * Answers collected so far, keyed questionOne and questionTwo; cleared each time the view is
     * created.
     */
    private Map<String, String> map = new HashMap<>();
    private TextView title, optionA, optionB, optionC;
    private int step = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        title = (TextView) view.findViewById(R.id.question_title);
        optionA = (TextView) view.findViewById(R.id.question_a);
        optionB = (TextView) view.findViewById(R.id.question_b);
        optionC = (TextView) view.findViewById(R.id.question_c);
        View.OnClickListener choose = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than optionA or optionB counts as "C", so only the three option
                // views should share this listener.
                String answer = v == optionA ? "A" : v == optionB ? "B" : "C";
                if (step == 1) {
                    map.put("questionOne", answer);
                    showStep(2);
                } else {
                    map.put("questionTwo", answer);
                    // A copy is passed, so later changes to this map, such as a re-answered
                    // question, do not alter what the receiver already holds.
                    chooseInfo.showChoose(new HashMap<>(map));
                }
            }
        };
        optionA.setOnClickListener(choose);
        optionB.setOnClickListener(choose);
        optionC.setOnClickListener(choose);
        view.findViewById(R.id.question_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before showStep resets step to 1; otherwise going back from question two
                // would also report true.
                boolean first = step == 1;
                if (!first) {
                    showStep(1);
                }
                isBack.isBack(first);
            }
        });
        map.clear();
        showStep(1);
        return view;
    }

    /**
     * The parameter shadows the field, and this.step is what the click handlers read.
     */
    private void showStep(int step) {
        this.step = step;
        boolean one = step == 1;
        title.setText(one ? R.string.question_one : R.string.question_two);
        optionA.setText(one ? R.string.question_one_a : R.string.question_two_a);
        optionB.setText(one ? R.string.question_one_b : R.string.question_two_b);
        optionC.setText(one ? R.string.question_one_c : R.string.question_two_c);
    }

    public void setChooseInfo(ChooseInfo chooseInfo) {
        this.chooseInfo = chooseInfo;
    }

    public void setIsBack(IsBack isBack) {
        this.isBack = isBack;
    }

    public interface ChooseInfo {
        void showChoose(Map<String, String> map);
    }

    public interface IsBack {
        void isBack(boolean b);
    }
}
