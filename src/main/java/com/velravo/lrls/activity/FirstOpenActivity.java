/*
 * Runs the first-launch questionnaire: it marks first launch as done, then swaps a sex page, a
 * question page and an answer page in one frame. Callbacks set in fragmentListener carry data
 * between pages: the chosen sex and answers are forwarded into the answer page, and the back
 * callback returns to the sex page. showFragment also switches the bottom buttons, showing skip on
 * the first two pages and retest and confirm on the answer page. Skip and confirm both open
 * LoginActivity and finish this screen.
 */
package com.velravo.lrls.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.velravo.lrls.R;
import com.velravo.lrls.fragment.AnswerFragment;
import com.velravo.lrls.fragment.QuestionFragment;
import com.velravo.lrls.fragment.SexFragment;
import com.velravo.lrls.util.AppManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstOpenActivity extends AppCompatActivity {
    /**
     * Latest answers from the question page, handed to the answer page each time showFragment
     * shows it.
     */
    private Map<String, String> chooseMap = new HashMap<>();
    private QuestionFragment questionFragment = new QuestionFragment();//调查问卷页面
    private SexFragment sexFragment = new SexFragment();//性别页面
    private AnswerFragment answerFragment = new AnswerFragment();//答案页面
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private TextView again, sure, skip;//最下方的按钮
    /**
     * Label keywords joined with '#', filled through the GetLabel callback.
     */
    private StringBuffer keyWord = new StringBuffer("");//关键字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.fullScreen(this);
        setContentView(R.layout.activity_first_open);
        sp = getSharedPreferences("isFirstOpen", Context.MODE_PRIVATE);
        editor = sp.edit();
        // The flag is stored as false as soon as the screen is created, whether or not the user
        // finishes the questions. commit writes it synchronously.
        editor.putBoolean("isFirst", false);
        editor.commit();
        initView();
        showFragment(sexFragment);
        fragmentListener();
    }

    /**
     * 整个fragment的数据传输都在这里
     */
    public void fragmentListener() {
        sexFragment.setSexListener(new SexFragment.GetSex() {
            @Override
            public void getSex(String s) {
                // Sex is passed on before the question page is shown, so the answer page already
                // holds it when it appears later.
                answerFragment.setSex(s);
                showFragment(questionFragment);
            }
        });
        questionFragment.setChooseInfo(new QuestionFragment.ChooseInfo() {
            @Override
            public void showChoose(Map<String, String> map) {
                // Stored first so that showFragment, called next, hands the new answers to the
                // answer page.
                chooseMap = map;
                Gson gson = new Gson();
                String json = gson.toJson(map);
                showFragment(answerFragment);
            }
        });
        questionFragment.setIsBack(new QuestionFragment.IsBack() {
            @Override
            public void isBack(boolean b) {
                // Only a true value returns to the sex page; false does nothing.
                if (b) {
                    showFragment(sexFragment);
                }
            }
        });
        answerFragment.setLabelListener(new AnswerFragment.GetLabel() {
            @Override
            public void getLabel(List<String> list) {
                // Only lists with two or more labels are appended, joined by '#': ["a", "b", "c"]
                // adds "a#b#c". A single label is not appended.
                if (list != null && list.size() > 1) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        if (i == size - 1) {
                            keyWord.append(list.get(i));
                        } else {
                            keyWord.append(list.get(i) + "#");
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示fragment
     *
     * @param response
     */
    public void showFragment(Fragment response) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commit only schedules the replace, so the setChooseMap call below runs before the answer
        // page is attached.
        ft.replace(R.id.first_frame, response);
        ft.commit();
        // The answer page shows the retest and confirm buttons and hides skip. Every other page
        // does the reverse.
        if (response.equals(answerFragment)) {
            answerFragment.setChooseMap(chooseMap);
            again.setVisibility(View.VISIBLE);
            sure.setVisibility(View.VISIBLE);
            skip.setVisibility(View.GONE);
        } else {
            again.setVisibility(View.GONE);
            sure.setVisibility(View.GONE);
            skip.setVisibility(View.VISIBLE);
        }
    }

    public void initView() {
        again = (TextView) findViewById(R.id.first_again);
        skip = (TextView) findViewById(R.id.first_skip);
        sure = (TextView) findViewById(R.id.first_sure);
        again.setText("<< 不服！再测一次");
        again.setVisibility(View.GONE);
        sure.setVisibility(View.GONE);
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each bottom button logs an analytics event before acting. Retesting starts again
                // from the sex page.
                MobclickAgent.onEvent(FirstOpenActivity.this, "70004");
                showFragment(sexFragment);
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(FirstOpenActivity.this, "70003");
                Intent intent = new Intent(FirstOpenActivity.this, LoginActivity.class);
                startActivity(intent);
                // Skip leaves without asking the answer page for labels.
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(FirstOpenActivity.this, "70005");
                // Asks the answer page for its labels before leaving. Any labels it reports arrive
                // through the GetLabel callback set in fragmentListener.
                answerFragment.getLabelInfo();
                Intent intent = new Intent(FirstOpenActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking. The onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
