package norrirex.shoppinglist;

import java.util.Date;

	/**
	 * The serial key has this format:
	 * two check characters followed by the payload.
	 */
	class SerialKeyValidator {
		/**
		 * keyLength is the payload length. A full key has keyLength + 2 characters.
		 */
		private int keyLength;
		private int prime;
		private int checkOffset;
		private int checkOffset2;

		protected SerialKeyValidator(int keyLength, int prime, int checkOffset, int checkOffset2) {
			this.keyLength = keyLength;
			this.prime = prime;
			this.checkOffset = checkOffset;
			this.checkOffset2 = checkOffset2;
		}
		
		protected boolean isValid(String key) {
			// Uppercased first, so lowercase letters are accepted.
			key = key.toUpperCase();
			// format check
			if (matchesFormat(key)) {
				// [2] to [N+1]
				String payload = key.substring(2, key.length());
				// next check if key is greater than the reference key of given length
				if (exceedsMaxKey(payload)) {
					// digit value of the first character
					int firstDigit = digitValue(key.charAt(0));
					// digit value of the second character
					int secondDigit = digitValue(key.charAt(1));
					// checksum of the payload
					int check = checksum(payload);
					int productCheck = productChecksum(payload);
					// these are 2 checks which must pass to qualify the key as valid
					if (verifyFirstCheck(firstDigit, secondDigit, productCheck, check) && verifySecondCheck(firstDigit, secondDigit, productCheck, check)) {
						return true;
					}
				}
			}
			return false;
		}
		
		// make sure mod is always positive
		private int mod(long a, long b) {
			// Java's % keeps the sign of the dividend, so mod(-3, 37) gives -3 and is raised to
			// 34.
			int mod = (int) (a % b);
			// mod result is negative if a is negative
			if (mod < 0)
				mod = (int) (mod + b);
			return mod;
		}
		
		// any of the 2 possible keys passes
		// uses mod 37 including letters and dash
		private boolean verifyFirstCheck(int firstDigit, int secondDigit, int productCheck, int check) {
			// Passes when the sum minus checkOffset is 0 or 36 mod 37.
			return mod(firstDigit + secondDigit + check - checkOffset, 37) == 0 || mod(firstDigit + secondDigit + check - checkOffset + 1, 37) == 0;
		}

		private boolean verifySecondCheck(int firstDigit, int secondDigit, int productCheck, int check) {
			return mod(firstDigit - secondDigit - productCheck - checkOffset2, 37) == 0;
		}
		
		/**
		 * Looks if string matches the format of a valid key.  Does no other types
		 * of validations.
		 */
		private boolean matchesFormat(String key) {
			// matches() requires the whole string to fit: exactly keyLength + 2 characters, each a
			// digit, an uppercase letter or a dash.
			return key.matches("[0-9A-Z\\-]{" + (keyLength + 2) + "}");
		}
		
		private int digitValue(char ch) {
			// Digits map to 0-9 and letters to 10-35. Anything else maps to 36, and after
			// matchesFormat that can only be a dash.
			if (ch >= '0' && ch <= '9')
				return ch - '0';
			if (ch >= 'A' && ch <= 'Z')
				return ch - 'A' + 10;
			// dash (special char)
			return 37 - 1;
		}
		
		// '-' has the highest value (36)
		// returns true only if key is greater than the reference key
		private boolean exceedsMaxKey(String key) {
			// Compares from the last character down, so the last character is most significant.
			// The loop stops at the first difference, and an equal key returns false. The
			// reference string needs at least keyLength characters.
			boolean isGreater = false;
			boolean isEqual = true;
			for (int i = keyLength - 1; isEqual && i >= 0; i--) {
				if (digitValue(key.charAt(i)) < digitValue("5UHM-PXI".charAt(i))) {
					isEqual = false;
				} else if (digitValue(key.charAt(i)) > digitValue("5UHM-PXI".charAt(i))) {
					isEqual = false;
					isGreater = true;
				}
			}
			return isGreater;
		}

		private int checksum(String key) {
			int sum = 0;
			for (int i = 0; i < keyLength; i++) {
				sum += digitValue(key.charAt(i));
			}
			return mod(sum, 37);
		}
		
		private int productChecksum(String key) {
			long product = 1;
			for (int i = 0; i < keyLength; i++) {
				// Any 0 digit makes the product 0. Since 36^12 fits in a long and 36^13 does not,
				// the product stays exact only for keyLength up to 12.
				product = product * digitValue(key.charAt(i));
			}
			return (int) mod(mod(product, prime), 37);
		}
		
		public static boolean isTrialExpired() {
			// 30 days in milliseconds is 2,592,000,000, which is beyond int range, so the l suffix
			// is required.
			return Long.parseLong(ShoppingList.getSetting("trialDate")) + 30l * 24 * 3600 * 1000 < new Date().getTime();
		}
		
		/**
		 * Whole days left of the 30-day trial counted from the trialDate setting, never below 0.
		 */
		public static int getRemainingTrialDays() {
			long left = Long.parseLong(ShoppingList.getSetting("trialDate")) + 30l * 24 * 3600 * 1000 - new Date().getTime();
			return (int) Math.max(0, (left + 24l * 3600 * 1000 - 1) / (24l * 3600 * 1000));
		}
		
		/**
		 * date is in milliseconds since the epoch, as returned by Date.getTime.
		 */
		public static boolean isExpired(long date) {
			return date + 30l * 24 * 3600 * 1000 < new Date().getTime();
		}
	}
