/*
 * Holds a fixed key and decrypts text with XorCipher, either returning the result as it comes or
 * Base64-decoding it into a string.
 */
package com.norvofen.idtool.cipher;

import com.norvofen.idtool.common.util.Base64Codec;
import com.norvofen.idtool.common.util.StringUtils;
import com.norvofen.idtool.common.util.XorCipher;

public final class KeyedCipher {

  private String secretKey 
	= "XwYp8WL8bm6S4wu6yEYmLGy4RRRdJDIhxCBdk3CiNZTwGoj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidybmwhvNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA3EE3H";

  public KeyedCipher() {
	// The key field is replaced by the Base64 encoding of its bytes, and that encoded form is what
	// both decrypt methods pass to XorCipher.
	this.secretKey = Base64Codec.encodeToString(this.secretKey.getBytes(), 0);
  }

  public final String decrypt(String encrpytedText) {
	return XorCipher.decrypt(this.secretKey, encrpytedText);
  }

  /**
   * Returns null instead of throwing when the decrypted data is empty or is not valid Base64.
   */
  public final String decryptToText(String encryptedText) {
	String data = XorCipher.decrypt(this.secretKey, encryptedText);
	String text = null;
	if (!StringUtils.isEmpty(data))
	  try {
		text = new String(Base64Codec.decode(data));
	  } catch (IllegalArgumentException e) {
		text = null;
	  }

	return text;
  }
}
