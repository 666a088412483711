/*
 * Wrappers over fastjson parsing that catch any exception and return null instead. A null result
 * can therefore mean either unparsable text or text that parsed to null.
 */
package com.pridelix.easyvideo.android.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class JsonUtils {

	public static <T> T parseWithTypeReference(String text, TypeReference<T> type) {
		try {
			return JSON.parseObject(text, type);
		} catch (Exception e) {
		}
		return null;
	}

	public static <T> T parseObject(String text, Class<T> type) {
		try {
			return JSON.parseObject(text, type);
		} catch (Exception e) {
		}
		return null;
	}

	public static <T> List<T> parseArray(String text, Class<T> type) {
		try {
			return JSON.parseArray(text, type);
		} catch (Exception e) {
		}
		return null;

	}

}
