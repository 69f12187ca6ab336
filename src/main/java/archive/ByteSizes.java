/*
 * Converts byte counts to readable strings in decimal (1000-based) or binary (1024-based) units,
 * and parses such strings back into byte counts. Each formatter picks the largest unit whose
 * threshold the value strictly exceeds, then rounds to a number of decimals set by that unit: two
 * for KB and MB, up to five for EB. roundScaled and unitSuffix repeat the decimal thresholds on
 * doubles, so ratio and formatRate can use the number and the unit separately. parseSize accepts
 * either unit family, plus the "infinity bytes" text the formatters emit for Long.MAX_VALUE, and
 * reports any failure as an undeclared checked Exception.
 */
package archive;

public final class ByteSizes {
	/**
	 * The pattern drops trailing zeros and keeps up to eight decimals, so 2.0 prints as "2". No
	 * locale is passed, so the separator symbols come from the default locale.
	 */
	private static final java.text.DecimalFormat decimalFormat = new java.text.DecimalFormat("###.########");

	public static String formatSize(final long value) {
		if (value < 0) {
			return "-";
		}
		// Long.MAX_VALUE serves as an unbounded marker, and parseSize maps this exact text back to
		// it.
		if (value == Long.MAX_VALUE) {
			return "infinity bytes";
		}

		double sizeInUnits = value;
		final String unit;
		// Comparisons are strict, so exactly 1000 stays "1000 bytes". For 1500, the steps are
		// 1500/1e3*100 = 150, rounded, then /100 = 1.5, giving "1.5 KB". Larger units keep more
		// decimals.
		if (value > 1000000000000000000L) {
			unit = "EB";
			sizeInUnits = Math.round(sizeInUnits / 1e18 * 100000.0) / 100000.0;
		} else if (value > 1000000000000000L) {
			unit = "PB";
			sizeInUnits = Math.round(sizeInUnits / 1e15 * 10000.0) / 10000.0;
		} else if (value > 1000000000000L) {
			unit = "TB";
			sizeInUnits = Math.round(sizeInUnits / 1e12 * 1000.0) / 1000.0;
		} else if (value > 1000000000) {
			unit = "GB";
			sizeInUnits = Math.round(sizeInUnits / 1e9 * 1000.0) / 1000.0;
		} else if (value > 1000000) {
			unit = "MB";
			sizeInUnits = Math.round(sizeInUnits / 1e6 * 100.0) / 100.0;
		} else if (value > 1000) {
			unit = "KB";
			sizeInUnits = Math.round(sizeInUnits / 1e3 * 100.0) / 100.0;
		} else if (value == 1) {
			unit = "byte";
		} else {
			unit = "bytes";
		}

		return decimalFormat.format(sizeInUnits) + " " + unit;
	}


	/**
	 * Follows the same scheme as formatSize with 1024-based thresholds, but appends the number via
	 * Double.toString. So 1536 gives "1.5 KiB" and 512 gives "512.0 bytes".
	 */
	public static String formatSizeBinary(final long value) {
		if (value < 0) {
			return "-";
		}
		if (value == Long.MAX_VALUE) {
			return "infinity bytes";
		}

		double sizeInUnits = value;
		final String unit;
		// Thresholds are successive powers of 1024, from 1024 up to 1152921504606846976. The EiB
		// divisor literal rounds to that same double.
		if (value > 1152921504606846976L) {
			unit = "EiB";
			sizeInUnits = Math.round(sizeInUnits / 1152921504606847000.0 * 100000.0) / 100000.0;
		} else if (value > 1125899906842624L) {
			unit = "PiB";
			sizeInUnits = Math.round(sizeInUnits / 1.125899906842624E15 * 10000.0) / 10000.0;
		} else if (value > 1099511627776L) {
			unit = "TiB";
			sizeInUnits = Math.round(sizeInUnits / 1.099511627776E12 * 1000.0) / 1000.0;
		} else if (value > 1073741824) {
			unit = "GiB";
			sizeInUnits = Math.round(sizeInUnits / 1.073741824E9 * 1000.0) / 1000.0;
		} else if (value > 1048576) {
			unit = "MiB";
			sizeInUnits = Math.round(sizeInUnits / 1.048576E6 * 100.0) / 100.0;
		} else if (value > 1024) {
			unit = "KiB";
			sizeInUnits = Math.round(sizeInUnits / 1024.0 * 100.0) / 100.0;
		} else if (value == 1) {
			unit = "byte";
		} else {
			unit = "bytes";
		}

		return sizeInUnits + " " + unit;
	}

	/**
	 * Scales a double into the decimal unit formatSize would choose and rounds it the same way.
	 * Magnitudes of 1000 or less come back unchanged, and MB and KB keep the default divisor of
	 * 100.
	 */
	private static double roundScaled(final double sizeInUnits) {
		double divided = sizeInUnits;
		double divisor = 100;
		if (sizeInUnits > 1000000000000000000.0) {
			divisor = 100000;
			divided /= 1e18;
		} else if (sizeInUnits > 1000000000000000.0) {
			divisor = 10000;
			divided /= 1e15;
		} else if (sizeInUnits > 1000000000000.0) {
			divisor = 1000;
			divided /= 1e12;
		} else if (sizeInUnits > 1000000000) {
			divisor = 1000;
			divided /= 1e9;
		} else if (sizeInUnits > 1000000) {
			divided /= 1e6;
		} else if (sizeInUnits > 1000) {
			divided /= 1000.0;
		} else {
			return sizeInUnits;
		}
		return Math.round(divided * divisor) / divisor;
	}

	/**
	 * Returns only the unit formatSize would pair with the same magnitude, with no number.
	 */
	private static String unitSuffix(final double sizeInUnits) {
		if (sizeInUnits > 1000000000000000000.0) {
			return "EB";
		} else if (sizeInUnits > 1000000000000000.0) {
			return "PB";
		} else if (sizeInUnits > 1000000000000.0) {
			return "TB";
		} else if (sizeInUnits > 1000000000) {
			return "GB";
		} else if (sizeInUnits > 1000000) {
			return "MB";
		} else if (sizeInUnits > 1000) {
			return "KB";
		} else if (sizeInUnits == 1) {
			return "byte";
		}
		return "bytes";
	}

	/**
	 * The result is expressed in the chosen unit, not as a raw quotient. For ratio(3000, 2) the
	 * quotient is 1500, which is over 1000, so 1500/1000*100 = 150 and 150/100 = 1.5.
	 */
	public static double ratio(final double numerator, final double denominator) {
		// A zero numerator is checked before the denominator, so 0/0 yields 0.
		if (numerator == 0) {
			return 0;
		}
		if (denominator == 0) {
			// Division by zero is treated as the largest double. Math.round saturates at
			// Long.MAX_VALUE, so this returns about 9.22e13.
			return roundScaled(Double.MAX_VALUE);
		}
		return roundScaled(numerator / denominator);
	}

	/**
	 * Yields only a unit label per second, with no number. For example, 5000000 over 2 gives
	 * 2500000, which selects "MB/s".
	 */
	public static String formatRate(final double value, final double elapsedTime) {
		if (value == 0) {
			return "bytes/s";
		}
		if (elapsedTime == 0) {
			// Zero elapsed time is treated as an unbounded rate and selects "EB/s".
			return unitSuffix(java.lang.Double.MAX_VALUE) + "/s";
		}

		return unitSuffix(value / elapsedTime) + "/s";
	}

	/**
	 * Parses a data size such as "3.5 MB" or "8 KiB" into a number of bytes.
	 *
	 * @param sizeString data size with an optional unit
	 * @return the size in bytes
	 */
	public static long parseSize(String sizeString) {
		// Kept untouched for the error message and for the no-suffix path, which parses it without
		// trimming.
		final String sizeStringOriginal = sizeString;
		try {
			// Upper-casing makes suffixes case-insensitive, and a null argument throws here inside
			// the try, so the catch below reports it.
			String origSizeString = sizeString.toUpperCase();
			long factor;
			int suffixIndex;
			if (origSizeString.equals("INFINITY BYTES")) {
				return java.lang.Long.MAX_VALUE;
			} else if ((suffixIndex = origSizeString.indexOf("EB")) != -1) {
				factor = 1000000000000000000L;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return (long) (factor * java.lang.Double.parseDouble(sizeString));
			} else if ((suffixIndex = origSizeString.indexOf("PB")) != -1) {
				factor = 1000000000000000L;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return (long) (factor * java.lang.Double.parseDouble(sizeString));
			} else if ((suffixIndex = origSizeString.indexOf("TB")) != -1) {
				factor = 1000000000000L;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return (long) (factor * java.lang.Double.parseDouble(sizeString));
			} else if ((suffixIndex = origSizeString.indexOf("GB")) != -1) {
				factor = 1000000000;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return (long) (factor * java.lang.Double.parseDouble(sizeString));
			} else if ((suffixIndex = origSizeString.indexOf("MB")) != -1) {
				factor = 1000000;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return (long) (factor * java.lang.Double.parseDouble(sizeString));
			} else if ((suffixIndex = origSizeString.indexOf("KB")) != -1) {
				factor = 1000;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return (long) (factor * java.lang.Double.parseDouble(sizeString));
			} else if ((suffixIndex = origSizeString.indexOf("EIB")) != -1) {
				factor = 1152921504606847000L;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return (long) (factor * java.lang.Double.parseDouble(sizeString));
			} else if ((suffixIndex = origSizeString.indexOf("PIB")) != -1) {
				factor = 1125899906842624L;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return (long) (factor * java.lang.Double.parseDouble(sizeString));
			} else if ((suffixIndex = origSizeString.indexOf("TIB")) != -1) {
				factor = 1099511627776L;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return (long) (factor * java.lang.Double.parseDouble(sizeString));
			} else if ((suffixIndex = origSizeString.indexOf("GIB")) != -1) {
				factor = 1073741824;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return (long) (factor * java.lang.Double.parseDouble(sizeString));
			} else if ((suffixIndex = origSizeString.indexOf("MIB")) != -1) {
				factor = 1048576;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return (long) (factor * java.lang.Double.parseDouble(sizeString));
			} else if ((suffixIndex = origSizeString.indexOf("KIB")) != -1) {
				factor = 1024;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return (long) (factor * java.lang.Double.parseDouble(sizeString));
			} else if ((suffixIndex = origSizeString.indexOf("B")) != -1) {
				factor = 1;
				sizeString = origSizeString.substring(0, suffixIndex).trim();
				return factor * java.lang.Long.parseLong(sizeString);
			} else {
				return java.lang.Long.parseLong(sizeStringOriginal);
			}
		} catch (Throwable thrown) {
			// Every failure, including number format and null errors, becomes one Exception that
			// names the input.
			throw rethrowUnchecked(new java.lang.Exception("Invalid data size '" + sizeStringOriginal + "': " + thrown.getMessage()));
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
		// The generic cast is erased, so no ClassCastException occurs, and T is inferred as
		// RuntimeException at the call site. The method never returns; its return type lets
		// callers write throw in front of the call.
		throw (T) thrown;
	}


}
