/*
 * Serializable callback interface with one no-argument method, onKeyBoardHidden.
 */
package com.solrirel.think.pojo;

import java.io.Serializable;

public interface IKeyboardHiddenListener extends Serializable {
    public void onKeyBoardHidden();
}
