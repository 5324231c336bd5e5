/*
 * Forwards every message it receives to the service's doKilling, which schedules the next cleaning
 * pass.
 */
package com.drarivik.mguard.smarttv;

import android.os.Handler;
import android.os.Message;

class AccelerateHandler extends Handler {
	final AccelerateService service;
	AccelerateHandler(AccelerateService service){
		this.service = service;
	}
	@Override
	public void handleMessage(Message msg) {
		service.doKilling();
	}
}
