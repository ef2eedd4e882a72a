/*
 * Tells whether a note belongs before or after its question.
 */
package com.solrirel.think.pojo;

public enum ThinkNoteEventType{Before, After}
