/*
 * A Gson-bound answer record that links the content ID of a question to the content ID of an
 * answer, with a start time. It is exposed through getters only.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

public class ForumAnswer extends Entity {

    private static final long serialVersionUID = -6925375047226959179L;

    @SerializedName("question_content_id")
    private String questionContentId;

    @SerializedName("answer_content_id")
    private String answerContentId;

    /**
     * This is a primitive long, so a payload without "start_time" leaves it at 0 rather than null.
     */
    @SerializedName("start_time")
    private long startTime;

    public String getQuestionContentId() {
        return questionContentId;
    }

    public String getAnswerContentId() {
        return answerContentId;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String toString() {
        return "ForumAnswer{" +
                "questionContentId='" + questionContentId + '\'' +
                ", answerContentId='" + answerContentId + '\'' +
                ", startTime=" + startTime +
                '}';
    }

}
