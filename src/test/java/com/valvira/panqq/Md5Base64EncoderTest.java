package com.valvira.panqq;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;

public class Md5Base64EncoderTest {

	private static String standard(String password) throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8")));
	}

	// The password hash that login and register send is Base64 of the MD5 of the password.
	@Test
	public void passwordHashIsBase64OfMd5() throws Exception {
		for (String password : new String[] { "", "a", "123456", "Secret-Pass_2026!" }) {
			assertEquals(standard(password), Md5Base64Encoder.md5Base64(password));
		}
	}
}
