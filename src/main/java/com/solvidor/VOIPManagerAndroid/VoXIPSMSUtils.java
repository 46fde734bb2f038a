/*
 * Masks the text of SMS entries in JSON messages when TorsaRixDefaultsInternal.shouldCensorSMS is
 * set.
 */
package com.solvidor.VOIPManagerAndroid;

import static com.solvidor.VOIPManagerAndroid.TorsaRixLogger.LogError;

import org.json.JSONException;
import org.json.JSONObject;

public class VoXIPSMSUtils {
	/**
	 * Keeps the first character and replaces every later non-whitespace character with '*', so "Hi
	 * there" becomes "H* *****". Messages of another Type, a missing key or unparsable JSON return
	 * the input unchanged.
	 */
	public static String censorJsonSMS(String jsonInbound) {
		if(!TorsaRixDefaultsInternal.shouldCensorSMS) {
			return jsonInbound;
		}
		
		try {
			JSONObject jsonObj = new JSONObject(jsonInbound);
			// if this is a SMS Text message censor only the Text part
			if(jsonObj.getString("Type").equals("SMS")) {
				String txt = jsonObj.getString("Text");
				StringBuilder sb = new StringBuilder();
				if (txt.length() > 0) {
					sb.append(txt.charAt(0));
				}
				for (int i = 1; i < txt.length(); i++) {
					char c = txt.charAt(i);
					
					if (!Character.isWhitespace(c)) {
						sb.append('*');
					} else {
						sb.append(c);
					}
				}
				jsonObj.put("Text", sb.toString());
				return jsonObj.toString();
			}
		} catch (JSONException e) {
			LogError("Parsing message failed", e);
		}
		return jsonInbound;
	}
}
