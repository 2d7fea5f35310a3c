/*
 * Holds three node identifiers read from the snake_case keys correct_goto_node,
 * incorrect_goto_node and timeout_goto_node, one for each outcome: correct, incorrect and timeout.
 * Each has a getter and a setter, so callers can read or replace a target after the object is
 * built, and any key absent from the JSON leaves its field null.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NodeActions extends Entity
{
    private static final long serialVersionUID = 6591241428291925563L;

    @JsonProperty("correct_goto_node")
    private String correctGoToNode;

    @JsonProperty("incorrect_goto_node")
    private String incorrectGoToNode;

    @JsonProperty("timeout_goto_node")
    private String timeoutGoToNode;

    public String getCorrectGoToNode()
    {
        return correctGoToNode;
    }

    public void setCorrectGoToNode(String correctGoToNode)
    {
        this.correctGoToNode = correctGoToNode;
    }

    public String getIncorrectGoToNode()
    {
        return incorrectGoToNode;
    }

    public void setIncorrectGoToNode(String incorrectGoToNode)
    {
        this.incorrectGoToNode = incorrectGoToNode;
    }

    public String getTimeoutGoToNode()
    {
        return timeoutGoToNode;
    }

    public void setTimeoutGoToNode(String timeoutGoToNode)
    {
        this.timeoutGoToNode = timeoutGoToNode;
    }

    @Override
    public String toString()
    {
        // Labels itself "Action", not NodeActions, in logs.
        return "Action{" +
                "correctGoToNode='" + correctGoToNode + '\'' +
                ", incorrectGoToNode='" + incorrectGoToNode + '\'' +
                ", timeoutGoToNode='" + timeoutGoToNode + '\'' +
                '}';
    }
}
