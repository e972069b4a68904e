/*
 * Static helpers for order pricing: converting percentages to fractions, applying a discount or an
 * increase, finding the discount percentage between a net and a gross value, chaining seven
 * discounts, and rounding. Percentages here are on a 0–100 scale, except in the discount factor,
 * which takes fractions.
 */
package sb.business.pedido.support;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Financier {

	public static double generatePercentage(double valorLiquido, double valorBruto)
	{
		// A gross value of zero returns 0 rather than dividing by zero.
		if(valorBruto == 0)
		{
			return 0;
		}
		// For example, a net value of 90 and a gross value of 100 give 100 * (1 - 0.9) = 10. A net
		// value above the gross value gives a negative result.
		return 100 * (1 - (valorLiquido / valorBruto));
	}
	
	public static double applyDiscount(double valorParaReceberDesconto, double porcentagemDeDesconto)
	{
        // For example, a value of 200 with 10 gives a discount of 20, so the result is 180.
        double valorDeDesconto = generateDiscountValue(valorParaReceberDesconto, porcentagemDeDesconto);
        double valorComDesconto = valorParaReceberDesconto - valorDeDesconto;

        return valorComDesconto;
	}

	public static double applyIncrease(double valorParaReceberAcrescimo, double porcentagemDeCrescimo)
	{
        // For example, a value of 200 with 5 gives 10, so the result is 210.
        double valorDeAcrescimo = generateIncreaseValue(valorParaReceberAcrescimo, porcentagemDeCrescimo);
        double valorComAcrescimo = valorParaReceberAcrescimo + valorDeAcrescimo;

        return valorComAcrescimo;
	}
	
	public static double generateDiscountValue(double valorParaDescontar, double porcentagemDeDesconto)
	{
		return genareteDecimalValueFromPercentage(porcentagemDeDesconto) * valorParaDescontar;
	}
	
	public static double generateIncreaseValue(double valorParaAcrescentar, double porcentagemDeCrescimo)
	{
		return genareteDecimalValueFromPercentage(porcentagemDeCrescimo) * valorParaAcrescentar;
	}
	
	public static double genareteDecimalValueFromPercentage(double porcentagem)
	{
		return porcentagem / 100.0d;
	}
	
	/**
	 * Calcula o produto dos valores 1-desconto
	 */
	public static double fatorDescontoPcicero(double[] discountArray)
	{
        double discountFactor = calculeteDiscountFactor(discountArray);

        return discountFactor;
	}

	/**
	 * The array must hold at least seven fractions (0.1 means 10%). Entries past index 6 are
	 * ignored, and a shorter array throws ArrayIndexOutOfBoundsException. For example, 0.1 and 0.2
	 * with five zeros give 0.9 * 0.8 = 0.72.
	 */
	private static double calculeteDiscountFactor(double[] discountArray) {
		return
		(1-discountArray[0])*
		(1-discountArray[1])*
		(1-discountArray[2])*
		(1-discountArray[3])*
		(1-discountArray[4])*
		(1-discountArray[5])*
		(1-discountArray[6]);
	}
	
	public static double round1d(double value)
	{
		// new BigDecimal(double) rounds the exact binary value of the double. A value such as
		// 2.675, which is stored just below that, rounds down to 2.67 in round2d.
		return new BigDecimal( value ).setScale( 1 , BigDecimal.ROUND_HALF_UP ).doubleValue();
	}
	
	public static double round2d(double value)
	{
		return new BigDecimal( value ).setScale( 2 , BigDecimal.ROUND_HALF_UP ).doubleValue();
	}

	public static BigDecimal round2Places(double value)
	{
		return new BigDecimal( value ).setScale( 2 , BigDecimal.ROUND_HALF_UP );
	}

	public static double round3d(double value)
	{
		return new BigDecimal( value ).setScale( 3 , BigDecimal.ROUND_HALF_UP ).doubleValue();
	}
	
	public static double round4d(double value)
	{
		return new BigDecimal( value ).setScale( 4 , BigDecimal.ROUND_HALF_UP ).doubleValue();
	}

    public static String round2dUsingDecimalFormat(double value)
    {
        // Always prints at least one integer digit and exactly two decimals. The separator is
        // taken from the default locale.
        DecimalFormat df = new DecimalFormat("###0.00");
        // UP rounds away from zero, so 1.231 gives "1.24" and -1.231 gives "-1.24".
        df.setRoundingMode(RoundingMode.UP);
        return df.format(value);
    }
}
