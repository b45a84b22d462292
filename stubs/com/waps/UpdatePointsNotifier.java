/*
 * Stand-in for the waps offer-wall SDK, which can't be had: the callback through which
 * AppConnect.getPoints answers.
 */
package com.waps;

public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
