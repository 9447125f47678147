/*
 * Tests user names and email addresses with matches(), so the whole string must fit the pattern,
 * not just part of it.
 */
package net.dravator.temp.common;

import java.util.regex.Pattern;

public class ValidateInputUtil {

    private static final Pattern USER_NAME = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z0-9_]+");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");

    /** Only Chinese characters, letters, digits or underscores. */
    public static boolean checkUserName(String userName) {
        return USER_NAME.matcher(userName).matches();
    }

    public static boolean checkEmail(String email) {
        return EMAIL.matcher(email).matches();
    }
}
