/*
 * Maps a string to one of the same length made only of digits and ASCII letters, by adding each
 * character to a key character and reducing the sum modulo 62; scramble mixes the text with itself
 * first, then with the given secret.
 */
package com.norvofen.idtool.cipher;

public class StringScrambler {
  public static String scramble(String text, String secret) {
    text = mix(text, "");
    text = mix(text, secret);
    return text;
  }

  private static char toCipherChar(int num) {
    int reminder = num;
    if (reminder < 0) {
      reminder = -reminder;
    }
    if (reminder > 0) {
      reminder %= 62;
    }
    // 0-9 become '0'-'9', 10-35 'A'-'Z', and 36-61 'a'-'z'.
    if (reminder >= 0 && reminder <= 9)
      reminder = 0 + (48 + reminder);
    else if ((10 <= reminder) && (reminder <= 35))
      reminder = 65 + (reminder - 10);
    else if ((36 <= reminder) && (reminder <= 61)) {
      reminder = 97 + (reminder - 36);
    } else {
      return 'f';
    }
    return (char)reminder;
  }

  /**
   * The key is doubled until it is at least as long as the text, so index i + 1 stays in range;
   * the last character wraps to key index 0. Example: mix("ab", "") keys "ab" with itself, 'a'+'b'
   * and 'b'+'a' are both 195, 195 % 62 = 9, giving "99".
   */
  public static String mix(String text, String secret) {
    if ((text == null) || (text.equals(""))) {
      return "";
    }

    if ((secret == null) || (secret.equals(""))) {
      secret = text;
    }

    while (secret.length() < text.length()) {
      secret = secret + secret;
    }

    StringBuilder sbText = new StringBuilder();

    char[] charText = text.toCharArray();
    char[] charSecret = secret.toCharArray();

    for (int i = 0; i < charText.length; i++) {
      char cLetter = '\000';
      char cSecret = '\000';
      if (i < text.length() - 1) {
        cLetter = charText[i];
        cSecret = charSecret[(i + 1)];
      } else {
        cLetter = text.charAt(i);
        cSecret = charSecret[0];
      }

      int cSum = cLetter + cSecret;
      char cValue = toCipherChar(cSum);
      sbText.append(cValue);
    }

    return sbText.toString();
  }
}
