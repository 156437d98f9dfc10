/*
 * Static helpers that turn Chinese text into pinyin with pinyin4j. Two of them build uppercase
 * initials without tones; one stops after the first two characters and the other covers the whole
 * string. The third builds full lowercase pinyin without tones, writing ü as v. Characters without
 * a reading are copied unchanged.
 */
package com.valvira.panqq.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {
  public static String converterToFirstLetter(String chinese){
      String pinyinName = "";
      char[] nameChar = chinese.toCharArray();
      HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
      defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
      defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
      for (int i = 0; i < nameChar.length; i++) {
          // Only indices 0 and 1 are processed. For example, "张三丰" gives "ZS" and "ab张" gives
          // "ab".
          if (i > 1) { //只要2个字母
              break;
          }
          // Only chars above 128 are passed to pinyin4j. For a character with several readings,
          // the first reading returned is used.
          if (nameChar[i] > 128) {
              try {
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
				// 非汉字字符没有拼音, 原样保留
				if (pinyins != null && pinyins.length > 0) {
					pinyinName += pinyins[0].charAt(0);
				} else {
					pinyinName += nameChar[i];
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// On a format error, that character is dropped and scanning continues.
				e.printStackTrace();
			}
          } else {
              pinyinName += nameChar[i];
          }
      }
      return pinyinName;
	}


  public static String converterToFirstSpell(String chinese){
      String pinyinName = "";
      char[] nameChar = chinese.toCharArray();
      HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
      defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
      defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
      // Same conversion as converterToFirstLetter, but over every character. For example, "张三"
      // gives "ZS" and "A张" gives "AZ".
      for (int i = 0; i < nameChar.length; i++) {
          if (nameChar[i] > 128) {
              try {
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
				// 非汉字字符没有拼音, 原样保留
				if (pinyins != null && pinyins.length > 0) {
					pinyinName += pinyins[0].charAt(0);
				} else {
					pinyinName += nameChar[i];
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
          } else {
              pinyinName += nameChar[i];
          }
      }
      return pinyinName;
  }

  public static String getPingYin(String inputString) {
      HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
      format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
      format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
      format.setVCharType(HanyuPinyinVCharType.WITH_V);

      // Input is trimmed first, so leading and trailing whitespace never reaches the output.
      char[] input = inputString.trim().toCharArray();
      String output = "";

      try {

          for (int i = 0; i < input.length; i++) {
              // Only characters in U+4E00 to U+9FA5 are converted; everything else, including
              // other non-ASCII, is copied. For example, "中a" gives "zhonga".
              if (Character.toString(input[i]).matches(
                      "[\\u4E00-\\u9FA5]+")) {
                  String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                          input[i], format);
                  output += temp[0];
              }
              else
                  output += Character.toString(input[i]);
          }
      } catch (BadHanyuPinyinOutputFormatCombination e) {
          // The try wraps the whole loop, so a format error ends conversion and the text built so
          // far is returned.
          e.printStackTrace();
      }

      return output;
  }
}
