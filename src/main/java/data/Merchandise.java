/*
 * Copies one cursor row into a product record, reading each field by fixed column position, then
 * exposes its values by price index and by column name for the DatabaseObject interface. The
 * constructor needs a row with at least 46 columns (0 to 45) in the exact order it reads them,
 * which differs from the field declaration order. Several nullable columns are replaced by fixed
 * substitutes at read time, so later readers see -1, 0, 100 or negative infinity instead of null.
 * getValue maps column names to fields and returns boxed primitives, or null for names it does not
 * know.
 */
package data;

import android.database.Cursor;

public final class Merchandise implements DatabaseObject {

	public long uid;
	public String id;
	public String limitId;
	public String discountId;
	public String abbrev; 
	public String name; 
	public String manufacturer;
	public String taxClass; 
	public String unit; 
	public String group;
	public String discountGroup;
	public String category;	
	public double taxRate; 	
	public double price;  
	public double price1;  
	public double price2;  
	public double price3;
	public double price4;
	public double price5;
	public double price6;
	public double price7;
	public double price8;
	public double price9;
	public double minPrice;
	public double purchasePrice;
	public double discountPrice;
	public double formalPrice;
	public double packageSize;  
	public double quantity;    
	public double quantityAux;
	public double quantityTotal;
	public boolean promotional;
	public boolean locked;
	public String barcode;
	public String webpage;
	public String info1;
	public String info2;
	public String info3;
	public boolean created;
	public double minMargin; 
	public double maxDiscount; 
	public int type;
	public String featureId;
	public int featureType;
	public int featureMaturity;
	public int requiredPermissions;
	
	/**
	 * Positions are fixed, so adding or reordering columns in the query that feeds this cursor
	 * shifts every later field.
	 */
	public Merchandise(Cursor cursor) {
		this.uid = cursor.getLong(0); 	
		this.id =  cursor.getString(1);
		this.limitId = cursor.getString(2);
		this.discountId = cursor.getString(3);		
		this.abbrev = cursor.getString(4);
		this.name = cursor.getString(5);
		this.manufacturer = cursor.getString(6);		
		this.taxClass = cursor.getString(7); 
		this.unit = cursor.getString(8);
		this.group = cursor.getString(9);
		this.discountGroup = cursor.getString(10);
		this.category = cursor.getString(11);
		// -1 marks a null rate, so it stays distinct from a stored 0.
		this.taxRate = cursor.isNull(12) ? -1 : cursor.getDouble(12);
		this.price = cursor.getDouble(13);
		this.price1 = cursor.getDouble(14);		
		this.price2 = cursor.getDouble(15);
		this.price3 = cursor.getDouble(16);
		this.minPrice = cursor.getDouble(17);
		// A null purchase price reads as 0, and so does a null discount price below and a null
		// formal price at position 43.
		this.purchasePrice = cursor.isNull(18) ? 0 : cursor.getDouble(18);
		this.discountPrice = cursor.isNull(19) ? 0 : cursor.getDouble(19);
		// toPackageSize normalises the stored size: -4 becomes 0.25, while 0 becomes 1.
		this.packageSize = Merchandise.toPackageSize(cursor.getDouble(20));
		this.quantity = cursor.getDouble(21);
		this.quantityTotal = cursor.getDouble(22);		
		// Flags are stored as integers; any non-zero value counts as true.
		this.promotional = cursor.getInt(23) != 0;		
		this.locked = cursor.getInt(24) != 0;
		this.barcode = cursor.getString(25);
		this.info1 = cursor.getString(26);
		this.info2 = cursor.getString(27);
		this.info3 = cursor.getString(28);

		this.created = cursor.getInt(29) != 0;
		// A null minimum margin becomes negative infinity, which is below every finite number; a
		// null maximum discount becomes 100.
		this.minMargin = cursor.isNull(30) ? Double.NEGATIVE_INFINITY : cursor.getDouble(30);
		this.maxDiscount = cursor.isNull(31) ? 100 : cursor.getDouble(31);
		this.type = cursor.getInt(32);
		this.featureId = cursor.getString(33);
		this.featureType = cursor.getInt(34);
		this.featureMaturity =  cursor.getInt(35);
		this.requiredPermissions = cursor.getInt(36);
		// price4 to price9 sit at positions 37 to 42, after the feature and permission columns,
		// not next to price3 at 16.
		this.price4 = cursor.getDouble(37); 
		this.price5 = cursor.getDouble(38);  
		this.price6 = cursor.getDouble(39);  
		this.price7 = cursor.getDouble(40);
		this.price8 = cursor.getDouble(41);
		this.price9 = cursor.getDouble(42);
		this.formalPrice = cursor.isNull(43) ? 0 : cursor.getDouble(43);
		this.webpage =  cursor.getString(44);
		this.quantityAux = cursor.getDouble(45);
	}
	
	/**
	 * 0 selects price, 1 to 9 select price1 to price9, -1 selects purchasePrice and -2 selects
	 * minPrice; any other index throws. discountPrice and formalPrice are reachable only through
	 * getValue.
	 */
	public double getPrice(int index) {

		switch(index)
		{
		case 0:
			return this.price;
		case 1:
			return this.price1;
		case 2:
			return this.price2;
		case 3:
			return this.price3;
		case 4:
			return this.price4;
		case 5:
			return this.price5;
		case 6:
			return this.price6;
		case 7:
			return this.price7;
		case 8:
			return this.price8;
		case 9:
			return this.price9;
		case -1:
			return this.purchasePrice;
		case -2:
			return this.minPrice;
		}

		throw new IllegalArgumentException("Index must be between -2 and 9"); 
	}
	
	@Override
	public Object getValue(String columnName) {
		
		if(columnName == null)
			return null;

		if("Id".equalsIgnoreCase(columnName))
		{
			return this.id;
		}
		else if("IdO".equalsIgnoreCase(columnName))
		{			
			return this.limitId;
		}
		else if("IdR".equalsIgnoreCase(columnName))
		{			
			return this.discountId;			
		}
		else if("Skrot".equalsIgnoreCase(columnName))
		{
			return this.abbrev;			
		}
		else if("Nazwa".equalsIgnoreCase(columnName))
		{
			return this.name;
		}
		else if("Producent".equalsIgnoreCase(columnName))
		{
			return this.manufacturer;
		}
		else if("SwwPkwiu".equalsIgnoreCase(columnName))
		{
			return this.taxClass;
		}
		else if("Jm".equalsIgnoreCase(columnName))
		{
			return this.unit;
		}
		else if("Grupa".equalsIgnoreCase(columnName))
		{		
			return this.group;
		}
		else if("GrupaR".equalsIgnoreCase(columnName))
		{		
			return this.discountGroup;
		}
		else if("Klasa".equalsIgnoreCase(columnName))
		{		
			return this.category;
		}
		else if("VatStawka".equalsIgnoreCase(columnName))
		{		
			// Returns -1 when the stored rate was null.
			return this.taxRate;
		}
		else if("Cena".equalsIgnoreCase(columnName))
		{		
			return this.price;
		}
		else if("Cena1".equalsIgnoreCase(columnName))
		{
			return this.price1;
		}
		else if("Cena2".equalsIgnoreCase(columnName))
		{
			return this.price2;
		}
		else if("Cena3".equalsIgnoreCase(columnName))
		{
			return this.price3;
		}
		else if("Cena4".equalsIgnoreCase(columnName))
		{
			return this.price4;
		}
		else if("Cena5".equalsIgnoreCase(columnName))
		{
			return this.price5;
		}
		else if("Cena6".equalsIgnoreCase(columnName))
		{
			return this.price6;
		}
		else if("Cena7".equalsIgnoreCase(columnName))
		{
			return this.price7;
		}
		else if("Cena8".equalsIgnoreCase(columnName))
		{
			return this.price8;
		}
		else if("Cena9".equalsIgnoreCase(columnName))
		{
			return this.price9;
		}
		else if("CenaM".equalsIgnoreCase(columnName))
		{
			return this.minPrice;
		}
		else if("CenaZ".equalsIgnoreCase(columnName))
		{
			return this.purchasePrice;
		}
		else if("CenaT".equalsIgnoreCase(columnName))
		{
			return this.discountPrice;
		}
		else if("CenaU".equalsIgnoreCase(columnName))
		{
			return this.formalPrice;
		}
		else if("Opak".equalsIgnoreCase(columnName))
		{
			return this.packageSize;
		}
		else if("Stan".equalsIgnoreCase(columnName))
		{		
			return this.quantity;
		}
		else if("StanP".equalsIgnoreCase(columnName))
		{		
			return this.quantityAux;
		}
		else if("StanZ".equalsIgnoreCase(columnName))
		{		
			return this.quantityTotal;
		}
		else if("Promocja".equalsIgnoreCase(columnName))
		{
			return this.promotional;
		}
		else if("Blokada".equalsIgnoreCase(columnName))
		{
			return this.locked;
		}
		else if("Barkod".equalsIgnoreCase(columnName))
		{		
			return this.barcode;
		}
		else if("Link".equalsIgnoreCase(columnName))
		{
			return this.webpage;
		}
		else if("Info1".equalsIgnoreCase(columnName))
		{
			return this.info1;
		}
		else if("Info2".equalsIgnoreCase(columnName))
		{		
			return this.info2;
		}
		else if("Info3".equalsIgnoreCase(columnName))
		{
			return this.info3;
		}
		else if("Nowy".equalsIgnoreCase(columnName))
		{
			return this.created;
		}
		else if("MarzaMin".equalsIgnoreCase(columnName))
		{
			// May be Double.NEGATIVE_INFINITY when the column was null.
			return this.minMargin;
		}
		else if("RabatMax".equalsIgnoreCase(columnName))
		{
			return this.maxDiscount;
		}
		else if("Typ".equalsIgnoreCase(columnName))
		{
			return this.type;
		}
		else if("IdCechy".equalsIgnoreCase(columnName))
		{
			return this.featureId;
		}
		else if("TypCechy".equalsIgnoreCase(columnName))
		{
			return this.featureType;
		}
		else if("WymagalnoscCechy".equalsIgnoreCase(columnName))
		{
			return this.featureMaturity;
		}
		else if("WymaganeZezwolenia".equalsIgnoreCase(columnName))
		{
			return this.requiredPermissions;
		}

		return null;
	}
	
	// Negative sizes are stored as reciprocals; zero and NaN become 1
	private static double toPackageSize(double size)
	{		
		// The negated test also catches NaN, which fails every comparison; -0.0 is not below 0, so
		// it becomes 1.0 as well.
		if (!(size > 0.0))
		{
			if(size < 0)
			{			
				size = 1.0 / Math.abs(size);
			}
			else 
			{
				size = 1.0;				
			}
		}

		return size;
	}
}
