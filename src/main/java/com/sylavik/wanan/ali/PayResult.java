package com.sylavik.wanan.ali;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of PayTask.pay, "resultStatus={9000};memo={...};result={...}", split into its parts.
 * A value runs to the '}' that ends the string or comes before the next ";key={", so a ';' inside
 * the result stays in it.
 */
public class PayResult {

	/**
	 * Example: "resultStatus={9000};memo={};result={a;b}" gives resultStatus "9000" and result
	 * "a;b". DOTALL lets a value span line breaks.
	 */
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	/**
	 * Other keys, such as memo, are skipped. A part that is missing leaves its getter returning
	 * null.
	 */
	public PayResult(String rawResult) {
		Matcher m = PART.matcher(rawResult);
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("result")) {
				result = m.group(2);
			}
		}
	}

	/** 9000 支付成功, 8000 等待确认, 6001 用户取消, 其他为失败 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
