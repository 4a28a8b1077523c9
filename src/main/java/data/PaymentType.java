/*
 * Lists six payment kinds by one-letter code. getName resolves each kind's localized label from
 * resources, and valueOf parses a code case-insensitively, falling back to a given default.
 */
package data;

import android.content.res.Resources;

import com.mayer.esale.R;

import java.util.Locale;

public enum PaymentType {
	         
	    G, 
		P, 
		K, 
	    C, 
		B, 
		Z; 
	    
	    public String getName(Resources res) {
	    	switch(this) {
	    		case G:
	    			return res.getString(R.string.payment_cash);
	    		case P:
	    			return res.getString(R.string.payment_transfer);
	    		case K:
	    			return res.getString(R.string.payment_credit);
	    		case C:
	    			return res.getString(R.string.payment_check);
	    		case B:
	    			return res.getString(R.string.payment_bond);
	    		case Z:
	    			return res.getString(R.string.payment_cod);
	    	}
	    	
	    	// The switch handles all six constants, so this return only satisfies the compiler.
	    	return null;
	    }
	    
	    /**
	     * Locale.US keeps the upper-casing independent of the device locale, so "k" maps to K. A
	     * null, empty or unknown code returns defaultValue, which may itself be null.
	     */
	    public static PaymentType valueOf(String value, PaymentType defaultValue) {
	    	
	    	if((value == null) || (value.length() == 0))
	    	{
	    		return defaultValue;
	    	}
	    	
	    	try
	    	{
	    		return PaymentType.valueOf(value.toUpperCase(Locale.US));
	    	}
	    	catch(IllegalArgumentException ex)
	    	{
	    		return defaultValue;
	    	}
	    }
}
