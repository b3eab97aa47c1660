package com.belnovio.partnersdk.utilities;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Collection of currency utilities.
 * 
 * 
 */
public class CurrencyUtils {

	/**
	 * Method to format the passed in long value as a valid decimal number. Long
	 * value of is assumed as pennies (cents).
	 * 
	 * @param longVal
	 *            The long value to be formatted
	 * @return The formatted string of decimal number in dollars.
	 */
	public static String formatLongToDecimals(long longVal) {
		// Cents to dollar text, so 1999 gives "19.99" and negative values keep their sign. The
		// default locale decides the decimal separator.
		double fVal = longVal / 100d;
		return String.format("%.2f", fVal);
	}

	/**
	 * Method to convert the passed in dollars to cents.
	 * 
	 * @param price
	 *            The price as a string to convert.
	 * @return The price in cents.
	 */
	public static long convertDollarsToCents(String price) {
		// Throws NumberFormatException on non-numeric text and NullPointerException on null.
		double dPrice = Double.parseDouble(price);
		return convertDollarsToCents(dPrice);
	}

	/**
	 * Method to convert the passed in dollars to cents.
	 * 
	 * @param price
	 *            The price as a float to convert.
	 * @return The price in cents.
	 */
	public static long convertDollarsToCents(float price) {
		// The float is widened to its exact binary value, then scaled and rounded half up, so
		// 12.34f gives 1234.
		return new BigDecimal(price).multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
	}

	/**
	 * Method to convert the passed in dollars to cents.
	 * 
	 * @param dPrice
	 *            The price as a double to convert.
	 * @return The price in cents.
	 */
	public static long convertDollarsToCents(double dPrice) {
		return new BigDecimal(dPrice).multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
	}

	/**
	 * Method to get specified percentage of an amount into a monetary amount.
	 * The returned amount will be rounded to the nearest value.
	 * 
	 * @param amount
	 *            The amount to work with.
	 * @param percentage
	 *            The percentage to get.
	 * @return The monetary amount as long representing the specified percentage
	 *         amount.
	 */
	public static long getPercentage(long amount, double percentage) {
		BigDecimal bOrderTotal = new BigDecimal(amount);
		BigDecimal bDiscountPercentage = new BigDecimal(percentage);
		// Example: 2500 cents at 15 percent gives 375. The division by 100 always terminates
		// because the double operand has a finite binary expansion.
		return bOrderTotal.multiply(bDiscountPercentage).divide(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
	}
	
	/**
	 * Formats the amount you pass to it.
	 * @param amount
	 * @return Formatted amount with two decimal places.
	 */
	public static String formatAmountWithDecimals(String amount) {

	    BigDecimal bAmount = new BigDecimal(amount);
	    // Truncates rather than rounds, so "12.349" gives "12.34". Invalid text throws
	    // NumberFormatException.
	    bAmount = bAmount.setScale(2, BigDecimal.ROUND_DOWN);

	    DecimalFormat df = new DecimalFormat();
	    df.setMaximumFractionDigits(2);
	    df.setMinimumFractionDigits(2);
	    df.setGroupingUsed(false);

	    // Format the amount.
	    df.format(bAmount);

	    return df.format(bAmount);                      
	}
}
