/*
 * Static, stateless name check; no instance can be made.
 */
package model;

/**
 * Checks a playlist or search name for special characters. The name becomes a file name and a
 * SQL LIKE pattern, so only letters, digits and spaces pass.
 */
public final class NameValidator {

	private NameValidator() {
	}

	public static boolean isValid(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// isLetterOrDigit accepts any Unicode letter, so accented names pass, while 'a-b'
			// fails at '-'.
			if (!Character.isLetterOrDigit(c) && c != ' ') {
				return false;
			}
		}
		return true;
	}
}
