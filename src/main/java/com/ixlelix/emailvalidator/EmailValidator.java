package com.ixlelix.emailvalidator;

import java.util.regex.Pattern;

/**
 * Checks the syntax of an email address: user@domain.tld. No network lookups.
 */
public class EmailValidator {

	private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*");
	private static final Pattern LABEL = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?");
	private static final Pattern TLD = Pattern.compile("[A-Za-z]{2,}");

	/**
	 * Returns null when the address is valid, otherwise the first error found.
	 */
	public static EmailValidationResult.ValidationError validateSyntax(String email) {
		if (email == null || email.trim().isEmpty()) {
			return EmailValidationResult.ValidationError.BLANK_ADDRESS;
		}
		int at = email.lastIndexOf('@');
		if (at <= 0 || at == email.length() - 1 || email.contains(" ")) {
			return EmailValidationResult.ValidationError.INVALID_SYNTAX;
		}
		if (!USERNAME.matcher(email.substring(0, at)).matches()) {
			return EmailValidationResult.ValidationError.INVALID_USERNAME;
		}
		String[] labels = email.substring(at + 1).split("\\.", -1);
		if (labels.length < 2) {
			return EmailValidationResult.ValidationError.INVALID_DOMAIN;
		}
		for (int i = 0; i < labels.length - 1; i++) {
			if (!LABEL.matcher(labels[i]).matches()) {
				return EmailValidationResult.ValidationError.INVALID_DOMAIN;
			}
		}
		if (!TLD.matcher(labels[labels.length - 1]).matches()) {
			return EmailValidationResult.ValidationError.INVALID_TLD;
		}
		return null;
	}
}
