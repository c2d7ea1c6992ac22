/*
 * Splits a raw pay result on semicolons and keeps the text between the braces of each
 * resultStatus, memo or result part.
 */
package com.tellevel.iframily.alipay;

/**
 * The Alipay pay result "resultStatus={..};memo={..};result={..}" taken apart.
 */
public class Result {

	private String resultStatus;
	private String memo;
	private String result;

	public Result(String rawResult) {
		for (String part : rawResult.split(";")) {
			// resultStatus is tested before result because it also starts with "result"; in the
			// other order it would take the result branch and get a wrong value.
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	private String getValue(String part, String key) {
		String prefix = key + "={";
		// Takes the text from just after "key={" up to the last "}"; for example "memo={ok}" gives
		// "ok".
		return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
	}
}
