package com.ixlelix.emailvalidator;

/**
 * Outcome of one check; public fields stay writable after construction.
 */
public class EmailValidationResult {

	public enum ValidationError {
		BLANK_ADDRESS, // email address is blank
		INVALID_SYNTAX, // invalid parts of the email
		INVALID_USERNAME, // invalid username portion
		INVALID_DOMAIN, // invalid domain
		INVALID_TLD // invalid top level domain name
	}

	public boolean passedValidation;
	public ValidationError validationError;
	public String autocorrectSuggestion;

	/**
	 * Stores the arguments as given, without checks; nulls are kept.
	 */
	public EmailValidationResult(boolean passedValidation, ValidationError validationError, String autocorrectSuggestion) {
		this.passedValidation = passedValidation;
		this.validationError = validationError;
		this.autocorrectSuggestion = autocorrectSuggestion;
	}
}
