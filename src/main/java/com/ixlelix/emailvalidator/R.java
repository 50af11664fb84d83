package com.ixlelix.emailvalidator;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int defaultErrorMessage = 0x7f040110;
        public static final int invalidDomainError = 0x7f0401be;
        public static final int invalidSyntaxError = 0x7f0401bf;
        public static final int invalidTLDError = 0x7f0401c0;
        public static final int invalidUsernameError = 0x7f0401c1;
        public static final int popupBorderColor = 0x7f0402eb;
        public static final int popupDismissButtonColor = 0x7f0402ec;
        public static final int popupFillColor = 0x7f0402ed;
        public static final int popupSuggestionColor = 0x7f0402f0;
        public static final int popupTitleColor = 0x7f0402f2;
        public static final int suggestionTitle = 0x7f040358;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] EmailValidationEditText = { 0x7f040110, 0x7f0401be, 0x7f0401bf, 0x7f0401c0, 0x7f0401c1, 0x7f0402eb, 0x7f0402ec, 0x7f0402ed, 0x7f0402f0, 0x7f0402f2, 0x7f040358 };
        public static final int EmailValidationEditText_defaultErrorMessage = 0;
        public static final int EmailValidationEditText_invalidDomainError = 1;
        public static final int EmailValidationEditText_invalidSyntaxError = 2;
        public static final int EmailValidationEditText_invalidTLDError = 3;
        public static final int EmailValidationEditText_invalidUsernameError = 4;
        public static final int EmailValidationEditText_popupBorderColor = 5;
        public static final int EmailValidationEditText_popupDismissButtonColor = 6;
        public static final int EmailValidationEditText_popupFillColor = 7;
        public static final int EmailValidationEditText_popupSuggestionColor = 8;
        public static final int EmailValidationEditText_popupTitleColor = 9;
        public static final int EmailValidationEditText_suggestionTitle = 10;
    }
}
