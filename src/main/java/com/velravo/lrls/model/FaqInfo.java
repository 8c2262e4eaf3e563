/*
 * A question and answer pair, set only by parsing.
 */
package com.velravo.lrls.model;

public class FaqInfo {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
