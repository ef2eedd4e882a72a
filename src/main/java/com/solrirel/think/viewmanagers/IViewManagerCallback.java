/*
 * Receives the OnCompleteState a view manager stored when its overlay closes.
 */
package com.solrirel.think.viewmanagers;

import com.solrirel.think.activity.GamePlayAcitivity;

public interface IViewManagerCallback
{
	 void OnComplete(GamePlayAcitivity.OnCompleteState state);
}
