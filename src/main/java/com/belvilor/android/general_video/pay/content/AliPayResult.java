/*
 * Extracts resultStatus from the raw result string and ignores the other fields.
 */
package com.belvilor.android.general_video.pay.content;

/**
 * 支付宝同步返回结果 "resultStatus={..};memo={..};result={..}"; 缺少的项为 null
 */
public class AliPayResult {

	private String resultStatus;

	public AliPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// Example: "resultStatus={123};memo={}" splits into two items and yields 123. A later
		// resultStatus item overwrites an earlier one.
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus={") && item.endsWith("}")) {
				resultStatus = item.substring("resultStatus={".length(), item.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
