/*
 * Lists every discount type and splits each into a DiscountBaseType and a DiscountSubType through
 * two switches, and turns a stored integer back into a constant by ordinal. Discount calls both
 * getters to fill a blank instance. Because valueOf(int) indexes values(), the declaration order
 * fixes each constant's integer, as the trailing comments record.
 */
package data;

/**
 * Each discount type combines a subtype prefix (C, U or R) with a base type.
 */
public enum DiscountType {

    /**
     * Appending is the only change that keeps stored integers valid; inserting or reordering
     * shifts every later ordinal.
     */
    CT, CKT, CWKT, CKWT,
    CWKWT, // 0 - 4
    UKT, UWKT, UKWT, UWKWT, // 5 - 8
    RKT, RWKT, RKWT, RWKWT, // 9 - 12
    CGKT, CWGKT, CGKWT, CWGKWT, // 13 - 16
    UGKT, UWGKT, UGKWT, UWGKWT, // 17 - 20
    RGKT, RWGKT, RGKWT, RWGKWT, // 21 - 24
    CKGT, CWKGT, CKWGT, CWKWGT, // 25 - 28
    UKGT, UWKGT, UKWGT, UWKWGT, // 29 - 32
    RKGT, RWKGT, RKWGT, RWKWGT, // 33 - 36
    CGKGT, CWGKGT, CGKWGT, CWGKWGT, // 37 - 40
    UGKGT, UWGKGT, UGKWGT, UWGKWGT, // 41 - 44
    RGKGT, RWGKGT, RGKWGT, RWGKWGT, // 45 - 48
    RK; // 49

    /**
     * The result is the constant's name without its first letter, e.g. CWGKT gives WGKT and RK
     * gives K.
     */
    public DiscountBaseType getBaseType() {
	switch (this) {
	case CT:
	    return DiscountBaseType.T;
	case CKT:
	case UKT:
	case RKT:
	    return DiscountBaseType.KT;
	case CWKT:
	case UWKT:
	case RWKT:
	    return DiscountBaseType.WKT;
	case CKWT:
	case UKWT:
	case RKWT:
	    return DiscountBaseType.KWT;
	case CWKWT:
	case UWKWT:
	case RWKWT:
	    return DiscountBaseType.WKWT;
	case CGKT:
	case UGKT:
	case RGKT:
	    return DiscountBaseType.GKT;
	case CWGKT:
	case UWGKT:
	case RWGKT:
	    return DiscountBaseType.WGKT;
	case CGKWT:
	case UGKWT:
	case RGKWT:
	    return DiscountBaseType.GKWT;
	case CWGKWT:
	case UWGKWT:
	case RWGKWT:
	    return DiscountBaseType.WGKWT;
	case CKGT:
	case UKGT:
	case RKGT:
	    return DiscountBaseType.KGT;
	case CWKGT:
	case UWKGT:
	case RWKGT:
	    return DiscountBaseType.WKGT;
	case CKWGT:
	case UKWGT:
	case RKWGT:
	    return DiscountBaseType.KWGT;
	case CWKWGT:
	case UWKWGT:
	case RWKWGT:
	    return DiscountBaseType.WKWGT;
	case CGKGT:
	case UGKGT:
	case RGKGT:
	    return DiscountBaseType.GKGT;
	case CWGKGT:
	case UWGKGT:
	case RWGKGT:
	    return DiscountBaseType.WGKGT;
	case CGKWGT:
	case UGKWGT:
	case RGKWGT:
	    return DiscountBaseType.GKWGT;
	case CWGKWGT:
	case UWGKWGT:
	case RWGKWGT:
	    return DiscountBaseType.WGKWGT;
	case RK:
	    return DiscountBaseType.K;
	default:
	    return null;
	}
    }

    /**
     * The result is the constant's first letter: C, U or R; RK is the only R constant without a C
     * or U counterpart.
     */
    public DiscountSubType getSubType() {
	switch (this) {
	case CT:
	case CKT:
	case CWKT:
	case CKWT:
	case CWKWT:
	case CGKT:
	case CWGKT:
	case CGKWT:
	case CWGKWT:
	case CKGT:
	case CWKGT:
	case CKWGT:
	case CWKWGT:
	case CGKGT:
	case CWGKGT:
	case CGKWGT:
	case CWGKWGT:
	    return DiscountSubType.C;
	case UKT:
	case UWKT:
	case UKWT:
	case UWKWT:
	case UGKT:
	case UWGKT:
	case UGKWT:
	case UWGKWT:
	case UKGT:
	case UWKGT:
	case UKWGT:
	case UWKWGT:
	case UGKGT:
	case UWGKGT:
	case UGKWGT:
	case UWGKWGT:
	    return DiscountSubType.U;
	case RKT:
	case RWKT:
	case RKWT:
	case RWKWT:
	case RGKT:
	case RWGKT:
	case RGKWT:
	case RWGKWT:
	case RKGT:
	case RWKGT:
	case RKWGT:
	case RWKWGT:
	case RGKGT:
	case RWGKGT:
	case RGKWGT:
	case RWGKWGT:
	case RK:
	    return DiscountSubType.R;
	default:
	    return null;
	}
    }

    /**
     * Also includes the forms Discount derives from cursor data; K and T each come from a single
     * DiscountType.
     */
    public enum DiscountBaseType {
	K, T, KT, WKT, KWT, WKWT,
	GKT, WGKT, GKWT, WGKWT,
	KGT, WKGT, KWGT, WKWGT,
	GKGT, WGKGT, GKWGT, WGKWGT
    }

    public enum DiscountSubType {
	C, R, U;
    }

    /**
     * An int outside 0 to 49 throws ArrayIndexOutOfBoundsException; e.g. 5 gives UKT. values()
     * builds a fresh array on every call.
     */
    public static DiscountType valueOf(int ord) {
	return DiscountType.values()[ord];
    }
}
