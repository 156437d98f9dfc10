/*
 * Produces the Base64 text of a string's MD5 digest through intermediate strings. The 16 digest
 * bytes become 32 uppercase hex characters, then a string of binary digits, which is cut into
 * 6-bit values mapped to the Base64 alphabet. md5Base64 drives this, using hexToBits, nibbleToHex
 * and sixBitToBase64Char for each conversion. A successful result is 22 characters plus "==". This
 * matches standard Base64 of the digest, because the digest is processed in groups of 48, 48 and
 * 32 bits, and the 48-bit groups split evenly into 6-bit values.
 */
package com.valvira.panqq;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Base64Encoder {	
	
	/**
	 * Maps exactly four '0'/'1' characters to one uppercase hex digit, so "1010" gives "A"; any
	 * other length or characters yield "".
	 */
	static String nibbleToHex(String bits) {
		if (bits.length() != 4) {
			return "";
		}

		if (bits.equals("0000")) {
			return "0";
		} else if (bits.equals("0001")) {
			return "1";
		} else if (bits.equals("0010")) {
			return "2";
		} else if (bits.equals("0011")) {
			return "3";
		} else if (bits.equals("0100")) {
			return "4";
		} else if (bits.equals("0101")) {
			return "5";
		} else if (bits.equals("0110")) {
			return "6";
		} else if (bits.equals("0111")) {
			return "7";
		} else if (bits.equals("1000")) {
			return "8";
		} else if (bits.equals("1001")) {
			return "9";
		} else if (bits.equals("1010")) {
			return "A";
		} else if (bits.equals("1011")) {
			return "B";
		} else if (bits.equals("1100")) {
			return "C";
		} else if (bits.equals("1101")) {
			return "D";
		} else if (bits.equals("1110")) {
			return "E";
		} else if (bits.equals("1111")) {
			return "F";
		} else {
			return "";
		}
	}

	/**
	 * Takes a two-character uppercase hex code from "00" to "3F" and returns the Base64 character
	 * for that value, so "3F" gives "/"; lowercase or out-of-range codes give "".
	 */
	static String sixBitToBase64Char(String bits) {
		if (bits.equals("00")) {
			return "A";
		} else if (bits.equals("01")) {
			return "B";
		} else if (bits.equals("02")) {
			return "C";
		} else if (bits.equals("03")) {
			return "D";
		} else if (bits.equals("04")) {
			return "E";
		} else if (bits.equals("05")) {
			return "F";
		} else if (bits.equals("06")) {
			return "G";
		} else if (bits.equals("07")) {
			return "H";
		} else if (bits.equals("08")) {
			return "I";
		} else if (bits.equals("09")) {
			return "J";
		} else if (bits.equals("0A")) {
			return "K";
		} else if (bits.equals("0B")) {
			return "L";
		} else if (bits.equals("0C")) {
			return "M";
		} else if (bits.equals("0D")) {
			return "N";
		} else if (bits.equals("0E")) {
			return "O";
		} else if (bits.equals("0F")) {
			return "P";
		} else if (bits.equals("10")) {
			return "Q";
		} else if (bits.equals("11")) {
			return "R";
		} else if (bits.equals("12")) {
			return "S";
		} else if (bits.equals("13")) {
			return "T";
		} else if (bits.equals("14")) {
			return "U";
		} else if (bits.equals("15")) {
			return "V";
		} else if (bits.equals("16")) {
			return "W";
		} else if (bits.equals("17")) {
			return "X";
		} else if (bits.equals("18")) {
			return "Y";
		} else if (bits.equals("19")) {
			return "Z";
		} else if (bits.equals("1A")) {
			return "a";
		} else if (bits.equals("1B")) {
			return "b";
		} else if (bits.equals("1C")) {
			return "c";
		} else if (bits.equals("1D")) {
			return "d";
		} else if (bits.equals("1E")) {
			return "e";
		} else if (bits.equals("1F")) {
			return "f";
		} else if (bits.equals("20")) {
			return "g";
		} else if (bits.equals("21")) {
			return "h";
		} else if (bits.equals("22")) {
			return "i";
		} else if (bits.equals("23")) {
			return "j";
		} else if (bits.equals("24")) {
			return "k";
		} else if (bits.equals("25")) {
			return "l";
		} else if (bits.equals("26")) {
			return "m";
		} else if (bits.equals("27")) {
			return "n";
		} else if (bits.equals("28")) {
			return "o";
		} else if (bits.equals("29")) {
			return "p";
		} else if (bits.equals("2A")) {
			return "q";
		} else if (bits.equals("2B")) {
			return "r";
		} else if (bits.equals("2C")) {
			return "s";
		} else if (bits.equals("2D")) {
			return "t";
		} else if (bits.equals("2E")) {
			return "u";
		} else if (bits.equals("2F")) {
			return "v";
		} else if (bits.equals("30")) {
			return "w";
		} else if (bits.equals("31")) {
			return "x";
		} else if (bits.equals("32")) {
			return "y";
		} else if (bits.equals("33")) {
			return "z";
		} else if (bits.equals("34")) {
			return "0";
		} else if (bits.equals("35")) {
			return "1";
		} else if (bits.equals("36")) {
			return "2";
		} else if (bits.equals("37")) {
			return "3";
		} else if (bits.equals("38")) {
			return "4";
		} else if (bits.equals("39")) {
			return "5";
		} else if (bits.equals("3A")) {
			return "6";
		} else if (bits.equals("3B")) {
			return "7";
		} else if (bits.equals("3C")) {
			return "8";
		} else if (bits.equals("3D")) {
			return "9";
		} else if (bits.equals("3E")) {
			return "+";
		} else if (bits.equals("3F")) {
			return "/";
		} else {
			return "";
		}
	}

	public static String md5Base64(String str) {
		char hexDigits[] = {
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
				'C', 'D', 'E', 'F' };
		try {
			MessageDigest md = MessageDigest
					.getInstance("MD5");
			md.update(str.getBytes(), 0, str.length());
			byte[] md5 = md.digest();
			{
				String rm = "";
				// Turns each of the 16 digest bytes into two hex characters, high nibble first.
				for (int i = 0; i < 16; i++) {
					rm += hexDigits[(md5[i] & 0xf0) >> 4];
					rm += hexDigits[md5[i] & 0xf];
				}
				// 分成3组
				String[] arr12 = new String[3];
				// Splits the 32 hex characters into 12, 12 and 8, which is 48, 48 and 32 bits;
				// since 48 is a multiple of 6, no 6-bit value straddles two groups.
				arr12[0] = rm.substring(0, 12);
				arr12[1] = rm.substring(12, 24);
				arr12[2] = rm.substring(24);

				String retStr = "";
				// 每组取6个字节
				for (int i12 = 0; i12 < 3; i12++) {
					String str12 = arr12[i12];
					// 变成二进制
					String str8 = hexToBits(str12);
					// 变成6位一组，若不足则补齐8位
					String tmpArr[] = new String[8];
					int pos = -1;
					// Each pass takes six bits, or the final two of the 32-bit group, then
					// prefixes "00" and right-pads to eight. For 32 bits the starts are 0, 6 and
					// on up to 30, giving six values. The last value is its two leftover bits
					// followed by zeros, like Base64's final partial group, and tmpArr[6] and [7]
					// stay null.
					for (int i = 0; i < str8.length(); i += 6) {
						pos++;
						// The bound is length - 2 so the 2-bit tail of the 32-bit group goes
						// through the else branch instead of an out-of-range substring.
						if (i < str8.length() - 2) {
							tmpArr[pos] = str8.substring(i, i + 6);
						} else {
							tmpArr[pos] = str8.substring(i);
						}
						tmpArr[pos] = "00" + tmpArr[pos];
						String str00 = "";
						for (int j = 0; j < 8 - tmpArr[pos].length(); j++) {
							str00 += "0";
						}
						tmpArr[pos] += str00;
					}
					String arr4[] = new String[4];
					arr4[0] = tmpArr[0] + tmpArr[1];
					arr4[1] = tmpArr[2] + tmpArr[3];
					arr4[2] = tmpArr[4] + tmpArr[5];
					// The short third group fills only tmpArr[0..5], so its fourth pair is left
					// empty and the loop below skips it.
					if (tmpArr[6] == null || tmpArr[6].equals("")) {
						arr4[3] = "";
					} else {
						arr4[3] = tmpArr[6] + tmpArr[7];
					}

					// Each 16-bit pair becomes four hex digits, so one 6-bit value ends up as a
					// two-digit code; for example, 111111 becomes "00111111" and then "3F".
					String hexString = "";
					for (int i4 = 0; i4 < 4; i4++) {
						for (int i2 = 0; i2 < 4; i2++) {
							String str2 = null;

							if (arr4[i4].isEmpty()) {
								break;
							}

							str2 = arr4[i4].substring(i2 * 4, i2 * 4 + 4);
							hexString += nibbleToHex(str2);
						}
					}

					for (int i = 0; i < hexString.length(); i += 2) {
						String str6 = hexString.substring(i, i + 2);
						retStr += sixBitToBase64Char(str6);
					}
				}
				// Sixteen bytes leave one byte past a multiple of three, which standard Base64
				// pads with two '='.
				retStr += "==";
				return retStr;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the MD5 algorithm is unavailable.
		return "";
	}

	/**
	 * Characters other than hex digits produce no output and so shorten the bit string; md5Base64
	 * passes only its own uppercase hex.
	 */
	static String hexToBits(String rm) {
		String tmp = "";
		for (int i = 0; i < rm.length(); i++) {
			switch (rm.charAt(i)) {
			case '0':
				tmp += "0000";
				break;
			case '1':
				tmp += "0001";
				break;
			case '2':
				tmp += "0010";
				break;
			case '3':
				tmp += "0011";
				break;
			case '4':
				tmp += "0100";
				break;
			case '5':
				tmp += "0101";
				break;
			case '6':
				tmp += "0110";
				break;
			case '7':
				tmp += "0111";
				break;
			case '8':
				tmp += "1000";
				break;
			case '9':
				tmp += "1001";
				break;
			case 'A':
			case 'a':
				tmp += "1010";
				break;
			case 'B':
			case 'b':
				tmp += "1011";
				break;
			case 'C':
			case 'c':
				tmp += "1100";
				break;
			case 'D':
			case 'd':
				tmp += "1101";
				break;
			case 'E':
			case 'e':
				tmp += "1110";
				break;
			case 'F':
			case 'f':
				tmp += "1111";
				break;
			}
		}
		return tmp;
	}
}
