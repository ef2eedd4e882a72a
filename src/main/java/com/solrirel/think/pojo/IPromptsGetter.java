/*
 * Serializable interface whose single method supplies an answer as a String.
 */
package com.solrirel.think.pojo;

import java.io.Serializable;

public interface IPromptsGetter extends Serializable {
    public String getAnswer();
}
