/*
 * Receives the order reply from PayInfoTask on the main thread.
 */
package com.vellalin.listener;

import com.vellalin.bean.Order;

public interface PayInfoListener {
	void onGotPayInfo(Order order);
}
