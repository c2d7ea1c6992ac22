/*
 * Three helpers turn a name into text for ordering: the full pinyin, one initial letter per
 * character, and the code of the first character.
 */
package com.tellevel.iframily.helper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of contact names, for sorting and the letter bar. Characters without a pinyin are
 * kept as they are.
 */
public class PinyinUtil {

	/**
	 * 汉字转换为小写拼音（无声调）
	 */
	public static String getPingYin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		// Lower case, no tone marks and ü written as v, so 绿 gives lv.
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		try {
			for (char c : src.toCharArray()) {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyin != null && pinyin.length > 0) {
					// For a character with several readings, the first one the library returns is
					// used.
					sb.append(pinyin[0]);
				} else {
					sb.append(c);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On a bad format combination the text built so far is returned, which may be cut
			// short.
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 每个字的拼音首字母（小写）
	 */
	public static String getPinYinHeadChar(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			// The default format gives forms such as zhong1; only the first letter, here z, is
			// used.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0].charAt(0));
			} else {
				// Characters that are not Chinese are lower-cased here, while getPingYin keeps
				// them as they are.
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/**
	 * 首个字符的ASCII码
	 */
	public static int getCnASCII(String cnStr) {
		// Throws StringIndexOutOfBoundsException on an empty string; the char widens to its code,
		// so 'A' gives 65.
		return cnStr.charAt(0);
	}
}
