/*
 * Converts between dotted IPv4 strings and numbers in two byte orders. ipToLong and
 * longToIPBigEndian put the first octet in the high byte, while ipToLongLittleEndian, longToIP and
 * longToIPUnsigned put it in the low byte.
 */
package com.valvira.panqq.utils;

/**
 *   IP 地址字符串与 long 类型之间的相互转换
 */
public class IPUtils {
    public static long ipToLong(String ipAddress) {

        String[] ipAddressInArray = ipAddress.split("\\.");

        long result = (Long.parseLong(ipAddressInArray[0]) << 24) + (Long.parseLong(ipAddressInArray[1]) << 16) + (Long.parseLong(ipAddressInArray[2]) << 8) + Long.parseLong(ipAddressInArray[3]);
        return result;
    }

    public static long ipToLongLittleEndian(String ipAddress) {
        String[] ipAddressInArray = ipAddress.split("\\.");
        long result =  (Long.parseLong(ipAddressInArray[3])<<24) +  (Long.parseLong(ipAddressInArray[2])<<16)  +  (Long.parseLong(ipAddressInArray[1])<<8) +  Long.parseLong(ipAddressInArray[0]);
        return result;
    }

    public static String longToIP(long ipAddress) {

        // Adding 2^32 in two halves maps a negative value back into 0 to 2^32−1 before the shifts.
        if (ipAddress < 0) {
            ipAddress = ipAddress + 2147483648l + 2147483648l;
        }
        // Output starts from the lowest byte. For example, main's 18537472 has bytes 1, 26, 220, 0
        // from high to low and prints as 0.220.26.1.
        StringBuffer sb = new StringBuffer();

        sb.append(String.valueOf((ipAddress>>>0 )&0xFF)); //取得最低一个字节
        sb.append(".");
        sb.append(String.valueOf((ipAddress>>>8)&0xFF)); //取得第二个字节
        sb.append(".");
        sb.append(String.valueOf((ipAddress>>>16)&0xFF)); //取得第三个字节
        sb.append(".");
        sb.append(String.valueOf((ipAddress&0xFFFFFFFF)>>>24)); //取得第四个字节
        return sb.toString();

    }


    public static String longToIPBigEndian(long ipAddress) {
        StringBuffer sb = new StringBuffer("");
        // The top byte has no mask, so the input must already lie in 0 to 2^32−1.
        sb.append(String.valueOf(ipAddress >>>24));
        sb.append(".");
        sb.append(String.valueOf((ipAddress&0xFFFFFF)>>>16)); //防止负数
        sb.append(".");
        sb.append(String.valueOf((ipAddress&0xFFFF)>>>8));//防止负数
        sb.append(".");
        sb.append(String.valueOf(ipAddress & 0xFF));
        return sb.toString();
    }


    public static String longToIPUnsigned(long ipAddress) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(ipAddress&0xFF)); //取得低4段地址，既最低的一个字节

        sb.append(".");
        sb.append(String.valueOf((ipAddress&0xFFFF)>>>8)); //取得地3段地址，既第二个字节
        sb.append(".");
        sb.append(String.valueOf((ipAddress&0xFFFFFF)>>>16)); //取得地2段地址，&0xFFFFFF是为了防止转为负数
        sb.append(".");
        sb.append(String.valueOf((ipAddress)>>>24)); //取得地第一段地址
        return sb.toString();

    }


    public static void main(String args[]) {
        String ip = "203.0.113.138";
        long longIp = IPUtils.ipToLong(ip);
        System.out.println(longIp);
        long longIp2 = 18537472;
        System.out.println(IPUtils.longToIP(longIp2));
    }




}
