package helpers;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

/** The net and gross price rules that the price rows of the merchandise details rest on. */
public class CalculationsPricesTest {

	@Test
	public void grossAndNetPricesRoundHalfUpToCents() {
		assertEquals(new BigDecimal("25.22"), Calculations.getGrossPrice(20.5, 23.0));
		assertEquals(new BigDecimal("10.00"), Calculations.getNetPrice(12.3, 23.0));
		assertEquals(new BigDecimal("0.81"), Calculations.getNetPrice(1.0, 23.0));
		assertEquals(new BigDecimal("1.08"), Calculations.getGrossPrice(1.0, 8));
	}

	@Test
	public void exemptPricesStayAsTheyAre() {
		assertEquals(new BigDecimal("9.99"), Calculations.getGrossPrice(9.99, -1.0));
		assertEquals(new BigDecimal("9.99"), Calculations.getNetPrice(9.99, -1.0));
	}
}
