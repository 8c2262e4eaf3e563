/*
 * Shows a result screen built from two answer letters and lets the user pick from up to six
 * keyword labels fetched from the server. The host must call setSex and setChooseMap before the
 * view is created, and setLabelListener before getLabelInfo. onCreateView binds the views and
 * draws the sex icon, then showAnswer turns the two letters into a title, a text and a numeric
 * code, and getKeyWord posts that code to load labels into six fixed slots. Each slot's selection
 * lives only in its check image's visibility, which onClick toggles, refreshLabel clears and
 * getLabelInfo reads back to report the chosen texts through the GetLabel callback.
 */
package com.velravo.lrls.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.model.GetKeyWordInfo;
import com.velravo.lrls.model.LabelAnswer;
import com.velravo.lrls.util.Comment;
import com.velravo.lrls.util.HttpUtils;
import com.velravo.lrls.util.Md5Util;
import com.velravo.lrls.util.URLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class AnswerFragment extends Fragment implements View.OnClickListener {

    /**
     * The six check images mark selection, where VISIBLE means the matching label is chosen;
     * answerChange triggers a reload of labels and answerSex shows the sex icon.
     */
    private ImageView answerChange, answerSex, answerLabelImgOne, answerLabelImgTwo,
        answerLabelImgThree, answerLabelImgFour, answerLabelImgFive, answerLabelImgSix;

    /**
     * The six clickable label slots; a slot is GONE when the last response held fewer labels than
     * its position.
     */
    private FrameLayout answerLabelOne, answerLabelTwo, answerLabelThree, answerLabelFour,
                answerLabelFive, answerLabelSix;

    /**
     * Label texts paired by position with the slots and check images; their color flips between
     * black and white with selection.
     */
    private TextView answerTitle, answerInfo, answerLabelTextOne, answerLabelTextTwo,
        answerLabelTextThree, answerLabelTextFour, answerLabelTextFive, answerLabelTextSix;

    /**
     * Replaced by a new list on every getLabelInfo call, so it only holds the latest selection.
     */
    private List<String> labelList = new ArrayList<>();
    /**
     * Must be non-null before onCreateView, since showSex calls equals on it; only "boy" or "girl"
     * set an icon.
     */
    private String sexStr;
    /**
     * Expected to hold the keys "questionOne" and "questionTwo"; must be set before onCreateView
     * because showAnswer reads it there.
     */
    private Map<String, String> chooseMap;
    /**
     * 0 means no answer combination has matched yet, and getKeyWord sends nothing while it stays
     * 0.
     */
    private int code = 0;//关键字标签提取code
    private HttpUtils httpUtils = new HttpUtils();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_answer, null);

        // initView must run first, because showSex and showAnswer write into the views it looks
        // up, and showAnswer ends with a request whose response fills the same views.
        initView(view);
        showSex(sexStr);
        showAnswer(chooseMap);
        return view;
    }

    /**
     * Looks up every view by id and registers this fragment as click handler for the reload button
     * and the six slots; the check images and texts get no listener of their own, and onClick
     * handles only the slot and button ids.
     */
    public void initView(View view) {
        answerLabelOne = (FrameLayout) view.findViewById(R.id.answer_label_one);
        answerLabelTwo = (FrameLayout) view.findViewById(R.id.answer_label_two);
        answerLabelThree = (FrameLayout) view.findViewById(R.id.answer_label_three);
        answerLabelFour = (FrameLayout) view.findViewById(R.id.answer_label_four);
        answerLabelFive = (FrameLayout) view.findViewById(R.id.answer_label_five);
        answerLabelSix = (FrameLayout) view.findViewById(R.id.answer_label_six);

        answerLabelTextOne = (TextView) view.findViewById(R.id.answer_label_text_one);
        answerLabelTextTwo = (TextView) view.findViewById(R.id.answer_label_text_two);
        answerLabelTextThree = (TextView) view.findViewById(R.id.answer_label_text_three);
        answerLabelTextFour = (TextView) view.findViewById(R.id.answer_label_text_four);
        answerLabelTextFive = (TextView) view.findViewById(R.id.answer_label_text_five);
        answerLabelTextSix = (TextView) view.findViewById(R.id.answer_label_text_six);

        answerLabelImgOne = (ImageView) view.findViewById(R.id.answer_label_img_one);
        answerLabelImgTwo = (ImageView) view.findViewById(R.id.answer_label_img_two);
        answerLabelImgThree = (ImageView) view.findViewById(R.id.answer_label_img_three);
        answerLabelImgFour = (ImageView) view.findViewById(R.id.answer_label_img_four);
        answerLabelImgFive = (ImageView) view.findViewById(R.id.answer_label_img_five);
        answerLabelImgSix = (ImageView) view.findViewById(R.id.answer_label_img_six);

        answerTitle = (TextView) view.findViewById(R.id.answer_title);
        answerInfo = (TextView) view.findViewById(R.id.answer_info);
        answerSex = (ImageView) view.findViewById(R.id.answer_sex);
        answerChange = (ImageView) view.findViewById(R.id.answer_change);

        answerChange.setOnClickListener(this);
        answerLabelOne.setOnClickListener(this);
        answerLabelTwo.setOnClickListener(this);
        answerLabelThree.setOnClickListener(this);
        answerLabelFour.setOnClickListener(this);
        answerLabelFive.setOnClickListener(this);
        answerLabelSix.setOnClickListener(this);

    }

    /**
     * Routes by view id: the reload button fetches a fresh label set for the current code, and
     * each slot toggles its own selection. Toggling uses INVISIBLE rather than GONE, so the check
     * image keeps its space and the slot does not change size; white text marks a selected label
     * and black an unselected one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.answer_change:
                getKeyWord();
                break;
            case R.id.answer_label_one:
                // The image's visibility is the only record of selection, so this test both reads
                // and flips the state; getLabelInfo relies on the same test.
                if (answerLabelImgOne.getVisibility() == View.VISIBLE) {
                    answerLabelImgOne.setVisibility(View.INVISIBLE);
                    answerLabelTextOne.setTextColor(getContext().getResources().getColor(R.color.black));
                } else {
                    answerLabelImgOne.setVisibility(View.VISIBLE);
                    answerLabelTextOne.setTextColor(getContext().getResources().getColor(R.color.white));
                }
                break;
            case R.id.answer_label_two:
                if (answerLabelImgTwo.getVisibility() == View.VISIBLE) {
                    answerLabelImgTwo.setVisibility(View.INVISIBLE);
                    answerLabelTextTwo.setTextColor(getContext().getResources().getColor(R.color.black));
                } else {
                    answerLabelImgTwo.setVisibility(View.VISIBLE);
                    answerLabelTextTwo.setTextColor(getContext().getResources().getColor(R.color.white));
                }
                break;
            case R.id.answer_label_three:
                if (answerLabelImgThree.getVisibility() == View.VISIBLE) {
                    answerLabelImgThree.setVisibility(View.INVISIBLE);
                    answerLabelTextThree.setTextColor(getContext().getResources().getColor(R.color.black));
                } else {
                    answerLabelImgThree.setVisibility(View.VISIBLE);
                    answerLabelTextThree.setTextColor(getContext().getResources().getColor(R.color.white));
                }
                break;
            case R.id.answer_label_four:
                if (answerLabelImgFour.getVisibility() == View.VISIBLE) {
                    answerLabelImgFour.setVisibility(View.INVISIBLE);
                    answerLabelTextFour.setTextColor(getContext().getResources().getColor(R.color.black));
                } else {
                    answerLabelImgFour.setVisibility(View.VISIBLE);
                    answerLabelTextFour.setTextColor(getContext().getResources().getColor(R.color.white));
                }
                break;
            case R.id.answer_label_five:
                if (answerLabelImgFive.getVisibility() == View.VISIBLE) {
                    answerLabelImgFive.setVisibility(View.INVISIBLE);
                    answerLabelTextFive.setTextColor(getContext().getResources().getColor(R.color.black));
                } else {
                    answerLabelImgFive.setVisibility(View.VISIBLE);
                    answerLabelTextFive.setTextColor(getContext().getResources().getColor(R.color.white));
                }
                break;
            case R.id.answer_label_six:
                if (answerLabelImgSix.getVisibility() == View.VISIBLE) {
                    answerLabelImgSix.setVisibility(View.INVISIBLE);
                    answerLabelTextSix.setTextColor(getContext().getResources().getColor(R.color.black));
                } else {
                    answerLabelImgSix.setVisibility(View.VISIBLE);
                    answerLabelTextSix.setTextColor(getContext().getResources().getColor(R.color.white));
                }
                break;
        }
    }

    /**
     * Only stores the value; the icon is drawn from it in onCreateView, so calling this after the
     * view exists changes nothing until showSex is called.
     */
    public void setSex(String sex) {
        this.sexStr = sex;
    }

    /**
     * Any value other than "boy" or "girl" leaves the image as the layout defines it.
     */
    public void showSex(String sex) {
        if (sex.equals("boy")) {
            answerSex.setImageResource(R.mipmap.boy);
        } else if (sex.equals("girl")) {
            answerSex.setImageResource(R.mipmap.girl);
        }
    }

    //刷新文案
    public void refreshLabel(){
        // Resets every slot to unselected without touching label texts or slot visibility;
        // getKeyWord's success handler calls this before writing new texts, so no selection
        // carries over to a different label.
        answerLabelImgOne.setVisibility(View.INVISIBLE);
        answerLabelImgTwo.setVisibility(View.INVISIBLE);
        answerLabelImgThree.setVisibility(View.INVISIBLE);
        answerLabelImgFour.setVisibility(View.INVISIBLE);
        answerLabelImgFive.setVisibility(View.INVISIBLE);
        answerLabelImgSix.setVisibility(View.INVISIBLE);

        answerLabelTextOne.setTextColor(getContext().getResources().getColor(R.color.black));
        answerLabelTextTwo.setTextColor(getContext().getResources().getColor(R.color.black));
        answerLabelTextThree.setTextColor(getContext().getResources().getColor(R.color.black));
        answerLabelTextFour.setTextColor(getContext().getResources().getColor(R.color.black));
        answerLabelTextFive.setTextColor(getContext().getResources().getColor(R.color.black));
        answerLabelTextSix.setTextColor(getContext().getResources().getColor(R.color.black));
    }


    /**
     * Callback through which getLabelInfo hands the chosen label texts to the host.
     */
    public interface GetLabel {

        public void getLabel(List<String> labelList);
    }

    /**
     * Must be set through setLabelListener before getLabelInfo runs, which calls it without a null
     * check.
     */
    private GetLabel getLabel;

    public void setLabelListener(GetLabel getLabel) {
        this.getLabel = getLabel;
    }

    //获取所选文案
    public void getLabelInfo(){
        // Texts are collected in slot order one to six, e.g. slots two and five selected give a
        // two-element list holding text two then text five. Slots hidden by the last response had
        // their images reset by refreshLabel, so they are not counted.
        labelList = new ArrayList<>();
        if (answerLabelImgOne.getVisibility() == View.VISIBLE) {
            labelList.add(answerLabelTextOne.getText().toString());
        }
        if (answerLabelImgTwo.getVisibility() == View.VISIBLE) {
            labelList.add(answerLabelTextTwo.getText().toString());
        }
        if (answerLabelImgThree.getVisibility() == View.VISIBLE) {
            labelList.add(answerLabelTextThree.getText().toString());
        }
        if (answerLabelImgFour.getVisibility() == View.VISIBLE) {
            labelList.add(answerLabelTextFour.getText().toString());
        }
        if (answerLabelImgFive.getVisibility() == View.VISIBLE) {
            labelList.add(answerLabelTextFive.getText().toString());
        }
        if (answerLabelImgSix.getVisibility() == View.VISIBLE) {
            labelList.add(answerLabelTextSix.getText().toString());
        }
        // An empty list is passed as is when nothing is selected.
        getLabel.getLabel(labelList);
    }

    public void setChooseMap(Map<String, String> map) {
        this.chooseMap = map;
    }

    /**
     * A missing key gives null, and the concatenation in the other overload then yields text such
     * as "nullA" that matches no case.
     */
    public void showAnswer(Map<String, String> map) {
        String chooseOne = map.get("questionOne");
        String chooseTwo = map.get("questionTwo");
        showAnswer(chooseOne, chooseTwo);
    }

    /**
     * The two letters are joined and matched against the nine pairs of A, B and C; e.g. "C" and
     * "B" give "CB", which sets code 1 and the CB title and text. Any other string leaves code and
     * both texts as they were.
     */
    public void showAnswer(String chooseOne, String chooseTwo) {
        String choose = chooseOne + chooseTwo;

        // A switch on a String compares with equals, so matching is case sensitive: "ab" matches
        // nothing.
        switch (choose) {
            case "AA":
                code = 3;
                answerTitle.setText(LabelAnswer.ChooseAATitle);
                answerInfo.setText(LabelAnswer.ChooseAA);
                break;
            case "AB":
                code = 2;
                answerTitle.setText(LabelAnswer.ChooseABTitle);
                answerInfo.setText(LabelAnswer.ChooseAB);
                break;
            case "AC":
                code = 4;
                answerTitle.setText(LabelAnswer.ChooseACTitle);
                answerInfo.setText(LabelAnswer.ChooseAC);
                break;
            case "BA":
                code = 7;
                answerTitle.setText(LabelAnswer.ChooseBATitle);
                answerInfo.setText(LabelAnswer.ChooseBA);
                break;
            case "BB":
                code = 6;
                answerTitle.setText(LabelAnswer.ChooseBBTitle);
                answerInfo.setText(LabelAnswer.ChooseBB);
                break;
            case "BC":
                code = 5;
                answerTitle.setText(LabelAnswer.ChooseBCTitle);
                answerInfo.setText(LabelAnswer.ChooseBC);
                break;
            case "CA":
                code = 8;
                answerTitle.setText(LabelAnswer.ChooseCATitle);
                answerInfo.setText(LabelAnswer.ChooseCA);
                break;
            case "CB":
                code = 1;
                answerTitle.setText(LabelAnswer.ChooseCBTitle);
                answerInfo.setText(LabelAnswer.ChooseCB);
                break;
            case "CC":
                code = 9;
                answerTitle.setText(LabelAnswer.ChooseCCTitle);
                answerInfo.setText(LabelAnswer.ChooseCC);
                break;
        }
        // Labels are requested each time an answer is shown; getKeyWord returns at once while code
        // is still 0, so an unmatched first answer sends no request.
        getKeyWord();
    }

    /**
     * Posts the current code with a page size of 6, matching the six slots. The sign is computed
     * over timestamp and appKey only; pageSize and code are added to the request params afterwards
     * and are not part of the signed map.
     */
    public void getKeyWord() {
        if (code == 0) return;
        String url = URLUtils.getKeyWord();
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", MyApplication.getTime() + "");
        params.put("appKey", Comment.appkey);
        // Must follow the two puts, because the sign value is derived from the map contents at
        // this point.
        params.put("sign", Md5Util.sign(params, Comment.secret));
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("pageSize", 6);
        requestParams.put("code", code);
        httpUtils.setTimeOut(10000);
        HttpUtils.post(getContext(), url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The response can arrive after the fragment is detached; without a context,
                // refreshLabel's getResources calls would fail, so the result is dropped.
                if (getContext() == null) return;
                Gson gson = new Gson();
                GetKeyWordInfo getKeyWordInfo = gson.fromJson(responseString, GetKeyWordInfo.class);

                // The server status is compared as a string; any other value leaves the current
                // labels untouched.
                if (getKeyWordInfo.getCode().equals("200")) {
                    List<String> data = getKeyWordInfo.getData();
                    // Clears selection first so a new label text never appears already checked.
                    refreshLabel();
                    // Slots fill in order and slots past the data size become GONE; e.g. 3 labels
                    // fill slots one to three and hide four to six. A list longer than six matches
                    // no case, so texts and slot visibility stay as they were, with selections
                    // already cleared.
                    switch (data.size()) {
                        // An empty list hides every slot, leaving nothing to select.
                        case 0:
                            answerLabelOne.setVisibility(View.GONE);
                            answerLabelTwo.setVisibility(View.GONE);
                            answerLabelThree.setVisibility(View.GONE);
                            answerLabelFour.setVisibility(View.GONE);
                            answerLabelFive.setVisibility(View.GONE);
                            answerLabelSix.setVisibility(View.GONE);
                            break;
                        case 1:
                            answerLabelTextOne.setText(data.get(0));

                            answerLabelOne.setVisibility(View.VISIBLE);
                            answerLabelTwo.setVisibility(View.GONE);
                            answerLabelThree.setVisibility(View.GONE);
                            answerLabelFour.setVisibility(View.GONE);
                            answerLabelFive.setVisibility(View.GONE);
                            answerLabelSix.setVisibility(View.GONE);
                            break;
                        case 2:
                            answerLabelTextOne.setText(data.get(0));
                            answerLabelTextTwo.setText(data.get(1));

                            answerLabelOne.setVisibility(View.VISIBLE);
                            answerLabelTwo.setVisibility(View.VISIBLE);
                            answerLabelThree.setVisibility(View.GONE);
                            answerLabelFour.setVisibility(View.GONE);
                            answerLabelFive.setVisibility(View.GONE);
                            answerLabelSix.setVisibility(View.GONE);
                            break;
                        case 3:
                            answerLabelTextOne.setText(data.get(0));
                            answerLabelTextTwo.setText(data.get(1));
                            answerLabelTextThree.setText(data.get(2));

                            answerLabelOne.setVisibility(View.VISIBLE);
                            answerLabelTwo.setVisibility(View.VISIBLE);
                            answerLabelThree.setVisibility(View.VISIBLE);
                            answerLabelFour.setVisibility(View.GONE);
                            answerLabelFive.setVisibility(View.GONE);
                            answerLabelSix.setVisibility(View.GONE);
                            break;
                        case 4:
                            answerLabelTextOne.setText(data.get(0));
                            answerLabelTextTwo.setText(data.get(1));
                            answerLabelTextThree.setText(data.get(2));
                            answerLabelTextFour.setText(data.get(3));

                            answerLabelOne.setVisibility(View.VISIBLE);
                            answerLabelTwo.setVisibility(View.VISIBLE);
                            answerLabelThree.setVisibility(View.VISIBLE);
                            answerLabelFour.setVisibility(View.VISIBLE);
                            answerLabelFive.setVisibility(View.GONE);
                            answerLabelSix.setVisibility(View.GONE);
                            break;
                        case 5:
                            answerLabelOne.setVisibility(View.VISIBLE);
                            answerLabelTwo.setVisibility(View.VISIBLE);
                            answerLabelThree.setVisibility(View.VISIBLE);
                            answerLabelFour.setVisibility(View.VISIBLE);
                            answerLabelFive.setVisibility(View.VISIBLE);
                            answerLabelTextOne.setText(data.get(0));
                            answerLabelTextTwo.setText(data.get(1));
                            answerLabelTextThree.setText(data.get(2));
                            answerLabelTextFour.setText(data.get(3));
                            answerLabelTextFive.setText(data.get(4));

                            answerLabelSix.setVisibility(View.GONE);
                            break;
                        case 6:
                            answerLabelTextOne.setText(data.get(0));
                            answerLabelTextTwo.setText(data.get(1));
                            answerLabelTextThree.setText(data.get(2));
                            answerLabelTextFour.setText(data.get(3));
                            answerLabelTextFive.setText(data.get(4));
                            answerLabelTextSix.setText(data.get(5));

                            answerLabelOne.setVisibility(View.VISIBLE);
                            answerLabelTwo.setVisibility(View.VISIBLE);
                            answerLabelThree.setVisibility(View.VISIBLE);
                            answerLabelFour.setVisibility(View.VISIBLE);
                            answerLabelFive.setVisibility(View.VISIBLE);
                            answerLabelSix.setVisibility(View.VISIBLE);
                            break;
                    }

                }
            }

            // Failures are ignored, so the previous labels and selection stay on screen.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });

    }
}
