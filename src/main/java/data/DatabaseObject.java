package data;

/**
 * Gives a column's value by its database column name.
 */
public interface DatabaseObject
{
	/** Pobiera wartość pola o zadanej nazwie kolumny */
	public Object getValue(String name);
}
