/*
 * Holds the outcome of checking an answer: its status, a distance and the matched prompt.
 */
package com.solrirel.think.pojo;

public class ThinkAnswerStatus {

    public enum AnswerStatus {ExactMatch, Correct, InCorrect, AlmostCorrect}

    public int answerDistance;

    public AnswerStatus answerStaus;

    public ThinkPrompt prompt;

    /**
     * Restores the defaults: distance 100, no prompt, status InCorrect.
     */
    public void reset() {
        this.answerDistance = 100;
        this.prompt = null;
        this.answerStaus = AnswerStatus.InCorrect;
    }
}
