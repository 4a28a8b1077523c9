package barcode;

/** Barcode symbologies a reader can be told to read; stored by name in the preferences. */
public enum BarcodeFormat {
	AZTEC,
	CODABAR,
	CODE_39,
	CODE_93,
	CODE_128,
	DATA_MATRIX,
	EAN_8,
	EAN_13,
	ITF,
	MAXICODE,
	PDF_417,
	QR_CODE,
	RSS_14,
	UPC_A,
	UPC_E;

	/** The formats printed on retail goods, read when nothing else is chosen. */
	public static final BarcodeFormat[] PRODUCT_FORMATS = { UPC_A, UPC_E, EAN_8, EAN_13, RSS_14 };
}
