package helpers;

import android.text.TextUtils;

import data.Document;
import data.Item;
import data.Merchandise;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Calculations
{
	public static final BigDecimal HUNDRED = new BigDecimal(100);

	/**
	 * Two decimals, half up. new BigDecimal(double) takes the exact binary value, so 2.675 becomes
	 * 2.67.
	 */
	public static BigDecimal round(Number aNumber)
	{
		return new BigDecimal(aNumber.doubleValue()).setScale(2, RoundingMode.HALF_UP);
	}
	
	/**
	 * Three decimals, half down, from the exact binary value of the double.
	 */
	public static BigDecimal roundQuantity(Number aNumber)
	{
		return new BigDecimal(aNumber.doubleValue()).setScale(3, RoundingMode.HALF_DOWN);
	}
	
	/**
	 * Calculates item value based on price and quantity
	 */
	public static BigDecimal getValue(Number price, Number quantity)
	{
		return getValue(price, quantity, 0);
	}
	
	/**
	 * Calculates item value based on price, quantity and discount
	 */
	public static BigDecimal getValue(Number price, Number quantity, Number discount)
	{
		BigDecimal quantityBigDecimal = roundQuantity(quantity);
		BigDecimal discountBigDecimal = roundQuantity(discount);
		BigDecimal priceBigDecimal = round(price);

		return quantityBigDecimal
			   .subtract(discountBigDecimal)
			   .multiply(priceBigDecimal)
			   .setScale(2, RoundingMode.HALF_UP);
	}
	
	/**
	 * Calculates net price based on gross price
	 */
	public static BigDecimal getNetPrice(Number grossPrice, Number taxPercent)
	{
		BigDecimal grossPriceBigDecimal = round(grossPrice);
		BigDecimal taxBigDecimal = BigDecimal.valueOf(taxPercent.doubleValue()).divide(HUNDRED);
		
		// negative tax is not allowed
		if(-1 == taxBigDecimal.signum())
			return grossPriceBigDecimal;

		// netPrice = grossPrice / (1 + tax)
		return grossPriceBigDecimal
				.divide(BigDecimal.ONE.add(taxBigDecimal), 2, RoundingMode.HALF_UP)
				.setScale(2, RoundingMode.HALF_UP);
	}
	
	/**
	 * Calculates gross price based on net price
	 */
	public static BigDecimal getGrossPrice(Number netPrice, Number taxPercent)
	{
		BigDecimal priceBigDecimal = round(netPrice);
		BigDecimal taxBigDecimal = BigDecimal.valueOf(taxPercent.doubleValue()).divide(HUNDRED);
		
		// negative tax is not allowed
		if(-1 == taxBigDecimal.signum())
			return priceBigDecimal;

		// grossPrice = netPrice * (1 + tax)
		return BigDecimal.ONE
				.add(taxBigDecimal)
				.multiply(priceBigDecimal)
				.setScale(2, RoundingMode.HALF_UP);
	}
	
	/**
	 * Calculates merchandise price based on percentage discount and purchase price
	 */
	public static BigDecimal getPriceFromDiscount(Number discount, Number purchasePrice)
	{
		BigDecimal discountBigDecimal = round(discount);
		BigDecimal purchasePriceBigDecimal = round(purchasePrice);

		// (100 - discount) * purchasePrice / 100
		return HUNDRED
				.subtract(discountBigDecimal)
				.multiply(purchasePriceBigDecimal)
				.divide(HUNDRED, 2, RoundingMode.HALF_UP)
				.setScale(2, RoundingMode.HALF_UP);
	}
	
	/**
	 * Converts discount value to price
	 */
	public static BigDecimal getPriceFromDiscountValue(Number discountValue, Number purchasePrice)
	{
		BigDecimal discountValueBigDecimal = round(discountValue);
		BigDecimal purchasePriceBigDecimal = round(purchasePrice);

		return purchasePriceBigDecimal
				.subtract(discountValueBigDecimal)
				.setScale(2, RoundingMode.HALF_UP);
	}
	
	/**
	 * Calculates merchandise price base on margin percentage and purchase price
	 */
	public static BigDecimal getPriceFromMargin(Number marginPercent, Number purchasePrice, boolean markup)
	{
		BigDecimal marginPercentBigDecimal = round(marginPercent);
		BigDecimal purchasePriceBigDecimal = round(purchasePrice);
		BigDecimal result;
		
		if(markup)
		{
			// of cost: price = cost * (100 + margin) / 100
			result = marginPercentBigDecimal
					  .add(HUNDRED)
					  .multiply(purchasePriceBigDecimal)
					  .divide(HUNDRED, 2, RoundingMode.HALF_UP);
		}
		else
		{
			// of sale: price = 100 * cost / (100 - margin)
			if(0 == HUNDRED.subtract(marginPercentBigDecimal).signum())
				return BigDecimal.ZERO; // avoid dividing by zero
			result = HUNDRED
						.multiply(purchasePriceBigDecimal)
						.divide(HUNDRED.subtract(marginPercentBigDecimal), 2, RoundingMode.HALF_UP);
		}

		return result.setScale(2, RoundingMode.HALF_UP);
	}
	
	/**
	 * Calculates default sale price considering profile settings and merchandise settings (discounts, margins and min price)
	 */
	public static BigDecimal getNormalizedPrice(Number price, Number purchasePrice, Merchandise merchandise, Profile profile)
	{
		double unitPrice = round(price).doubleValue();
		double cost = round(purchasePrice).doubleValue();

		double discountPrice = Double.POSITIVE_INFINITY;			// price from profile min discount
		double limitPrice = Double.POSITIVE_INFINITY;				// lowest of the remaining limits

		if(profile.getDiscountControl() && cost > 0.0)
		{
			// get merchandise max discount
			if(merchandise.maxDiscount < 100.0)
				limitPrice = Math.min(limitPrice, getPriceFromDiscount(merchandise.maxDiscount, cost).doubleValue());
			
			// get profile max discount
			if(profile.getMaxDiscount() < 100.0)
				limitPrice = Math.min(limitPrice, getPriceFromDiscount(profile.getMaxDiscount(), cost).doubleValue());
			
			// get profile min discount
			if(profile.getMinDiscount() < 100.0)
				discountPrice = getPriceFromDiscount(profile.getMinDiscount(), cost).doubleValue();
		}
				
		if(profile.getMinPriceControl())
		{ // min price
			if(merchandise.minPrice > 0.0)
				limitPrice = Math.min(limitPrice, merchandise.minPrice);
		}
				
		if(merchandise.purchasePrice > 0.0)
		{
			if(profile.getMarginControl() && !Double.isInfinite(merchandise.minMargin))
			{
				// get price from margin
				double marginPrice = getPriceFromMargin(merchandise.minMargin, merchandise.purchasePrice, (0 == profile.getMarginType())).doubleValue();
				
				// add min margin price
				if(marginPrice > 0.0)
					limitPrice = Math.min(limitPrice, marginPrice);
			}
			
			if(profile.getPriceControl())
				limitPrice = Math.min(limitPrice, merchandise.purchasePrice);
		}

		// calculate lowest and highest price
		double lowestPrice;
		double highestPrice;
		if(discountPrice < limitPrice)
		{
			lowestPrice = discountPrice;
			highestPrice = Double.POSITIVE_INFINITY;
		}
		else
		{
			lowestPrice = limitPrice;
			highestPrice = discountPrice;
		}

		// fix price base on lowest
		if((lowestPrice != Double.POSITIVE_INFINITY) && (unitPrice < lowestPrice))
			unitPrice = lowestPrice;

		// fix price base on highest
		if(unitPrice > highestPrice)
			unitPrice = highestPrice;

		// fix price base on universal min
		if(unitPrice < 0.01)
			unitPrice = 0.01;
		
		return round(unitPrice);
	}

	/**
	 * Calculates percentage discount base on gross sale price and gross purchase price
	 * 
	 * discount = (cost - price) * 100 / cost
	 */
	public static BigDecimal getDiscount(Number price, Number purchasePrice)
	{
		// avoid division by zero
		if(0.0 == purchasePrice.doubleValue())
			return BigDecimal.ZERO;

		BigDecimal priceBigDecimal = round(price);
		BigDecimal purchasePriceBigDecimal = round(purchasePrice);

		return purchasePriceBigDecimal
				.subtract(priceBigDecimal)
				.multiply(HUNDRED)
				.divide(purchasePriceBigDecimal, 2, RoundingMode.HALF_UP)
				.setScale(2, RoundingMode.HALF_UP);
	}
	
	/**
	 * Converts price to discount value
	 */
	public static BigDecimal getDiscountValue(Number price, Number purchasePrice)
	{
		BigDecimal priceBigDecimal = round(price);
		BigDecimal purchasePriceBigDecimal = round(purchasePrice);
		BigDecimal result = purchasePriceBigDecimal
								.subtract(priceBigDecimal);
		
		// if discount value is negative return 0
		if(result.signum() < 0)
			return BigDecimal.ZERO;
		
		return result.setScale(2, RoundingMode.HALF_UP);
	}
	
	/**
	 * Converts discount value to gross discount
	 */
	public static BigDecimal getGrossDiscountValue(Number discountValue, Number taxPercent)
	{
		return getGrossPrice(discountValue, taxPercent);
	}
	
	/**
	 * Calculates gross margin percentage based on gross sale price and gross purchase price
	 * 
	 * of cost: markup = (sale price - purchase price) * 100 / purchase price 
	 * of sale: margin = (sale price - purchase price) * 100 / sale price
	 */
	public static BigDecimal getMargin(Number price, Number purchasePrice, boolean markupProfile)
	{
		BigDecimal priceBigDecimal = round(price);
		BigDecimal purchasePriceBigDecimal = round(purchasePrice);
		
		// avoid division by zero
		if(0 >= priceBigDecimal.signum() || 0 >= purchasePriceBigDecimal.signum())
		{
			if(markupProfile)
				return BigDecimal.ZERO;
			else
				return HUNDRED;
		}

		BigDecimal base;
		// choose markup base
		if(markupProfile)
			base = purchasePriceBigDecimal;
		else
			base = priceBigDecimal;

		return priceBigDecimal
				.subtract(purchasePriceBigDecimal)
				.multiply(HUNDRED)
				.divide(base, 2, RoundingMode.HALF_UP)
				.setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * Calculates merchandise quantity
	 */
	public static BigDecimal getQuantity(Document document, Merchandise merchandise, Profile profile, double oldQuantity)
	{
		if(null == document)
			throw new IllegalArgumentException("Document is null");
		if(null == merchandise)
			throw new IllegalArgumentException("Merchandise is null");
		if(null == profile)
			throw new IllegalArgumentException("Profile is null");

		// initialize default value
		BigDecimal result = roundQuantity(merchandise.quantity);
		
		// merchandise type 1: quantity is returned as is
		if(1 == merchandise.type)
			return result;

		if(document.type.isChangingAmounts(profile))
		{ // sum quantities of this merchandise in the document items
			BigDecimal sum = BigDecimal.ZERO;
			BigDecimal oldQuantityBigDecimal = roundQuantity(oldQuantity);
			for(Item item : document.getItems())
			{ // gather total merchandise amount
				if(TextUtils.equals(item.merchId, merchandise.id))
					sum = sum.add(roundQuantity(item.quantity));
			}
			
			switch(document.type)
			{ // calculations given document type
				case ZA: // merchandise quantity is decreased
				case FK:
				case PR:
				case DD:
				case MW:
					result = result.subtract(sum.subtract(oldQuantityBigDecimal));
					break;
					
				case DZ: // merchandise quantity is increased
				case MP:
					result = result.add(sum.subtract(oldQuantityBigDecimal));
					break;

				default:
					break;
			}
		}

		return result.setScale(3, RoundingMode.HALF_DOWN);
	}
}
