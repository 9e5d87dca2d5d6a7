/*
 * Supplies the Handler that ScoreSubmitter posts its result messages to.
 */
package com.calvera.highscore;

import android.os.Handler;

public interface HandlerProvider {
	Handler getHandler();
}
