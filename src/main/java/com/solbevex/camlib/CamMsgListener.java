/*
 * Callback interface with one method, which receives an android.os.Message.
 */
package com.solbevex.camlib;

import android.os.Message;

public interface CamMsgListener {
	void cameraMsg(Message msg);
}
