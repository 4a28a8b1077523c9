/*
 * Models one threshold row of a sales promotion and applies it to a document's item list. After a
 * row is read from a cursor, loading code supplies effects, freebies and conditions through the
 * setters, and findDependants links the sibling rows of the same promotion id. countProgress
 * computes flexible progress, while reverseCheckActivation rebuilds progress and package count
 * from items already bound on a document. activate checks enablement, quick sale conflicts and
 * stock, then reprices or adds items through setEffect and returns a status code; deactivate
 * undoes this. A package count above zero is what marks the promotion as active.
 */
package data;

import android.database.Cursor;
import android.text.TextUtils;

import helpers.Calculations;
import helpers.DateTime;
import helpers.Profile;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class Promotion implements Serializable
{
    /**
     * Promotion id shared by all threshold rows of one promotion; bound items carry it in
     * promotionId.
     */
    public String id;
    public String name;
    /**
     * Either TYPE_REGULAR or TYPE_FLEXIBLE; any other value makes isEnabled return false.
     */
    public int type;
    public Date commenced;
    public Date expired;
    /**
     * Identifies this threshold within the promotion; id plus thresholdId is the identity used by
     * equals and hashCode and the pair stamped on bound items.
     */
    public String thresholdId;
    /**
     * One of the PromotionEffect THRESHOLD_ constants, or -1 for a null column, in which case no
     * sum is accumulated and progress is 0 unless thresholdValue is not positive.
     */
    public int thresholdType;
    /**
     * Target amount for flexible progress; zero or below, including a null column, counts as
     * reached at once.
     */
    public double thresholdValue;

    /**
     * Number of packages currently applied; above zero means active, and deactivate resets it to
     * 0.
     */
    private int mPackageCount;
    /**
     * Percentage of the flexible threshold reached; it can exceed 100, and regular promotions are
     * set to 100.
     */
    private int mProgress;
    /**
     * Other threshold rows of the same promotion; stays null for regular promotions and until
     * findDependants runs.
     */
    private ArrayList<Promotion> mDependants;

    /**
     * These lists are not created by the constructor; they must be set before activate,
     * hasQuickSaleConflicts, hasAvailablePackages or getFlexibleProgress iterate them.
     */
    ArrayList<PromotionEffect> mEffects;
    ArrayList<PromotionEffect> mFreebies;
    ArrayList<PromotionCondition> mConditions;

    public Promotion(Cursor cursor)
    {
        //Load properties:
        id = cursor.getString(0);
        name = cursor.getString(1);
        type = cursor.getInt(2);
        // Both dates accept either a plain date or a date with time, as given by the two patterns.
        commenced = DateTime.parse(cursor.getString(3), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
        expired = DateTime.parse(cursor.getString(4), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");

        thresholdId = cursor.getString(5);
        // Null threshold columns map to -1 and 0, which the threshold logic reads as no sum type
        // and an already reached target.
        thresholdType = cursor.isNull(6) ? -1 : cursor.getInt(6);
        thresholdValue = cursor.isNull(7) ? 0: cursor.getDouble(7);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Mixes only id and thresholdId so it agrees with equals; a null field contributes 0.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((thresholdId == null) ? 0 : thresholdId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object object)
    {
        if(this == object)
            return true;
        else if(!(object instanceof Promotion))
            return false;
        else
        {
            Promotion promo = (Promotion) object;

            // Rows with the same promotion id but different thresholds are distinct, which is how
            // findDependants tells siblings apart.
            return TextUtils.equals(id, promo.id) && TextUtils.equals(thresholdId, promo.thresholdId);
        }
    }

    public boolean isActive()
    {
        return mPackageCount > 0;
    }

    public boolean isEnabled()
    {
        switch(type)
        {
            //Regular promotions are always enabled:
            case Promotion.TYPE_REGULAR:
                return true;
            //Flexible promotions, in contrary, are not enabled if there is less than 100% progress
            //or active dependants:
            case Promotion.TYPE_FLEXIBLE:
                // A dependant counts as active when its package count is above zero, so once one
                // threshold of a flexible promotion is applied, its siblings cannot be activated.
                return !hasActiveDependants() && mProgress >= 100;
            default:
                return false;
        }
    }

    public boolean hasActiveDependants()
    {
        // Null means findDependants never ran or the promotion is regular, so nothing blocks it.
        if(mDependants == null)
            return false;

        for(Promotion dependant : mDependants)
            if(dependant.isActive())
                return true;

        return false;
    }

    public int getProgress()
    {
        return mProgress;
    }

    public int getPackageCount()
    {
        return mPackageCount;
    }

    /**
     * These getters return the stored lists themselves, so changes made by the caller affect this
     * promotion.
     */
    public ArrayList<PromotionEffect> getEffects()
    {
        return mEffects;
    }

    public ArrayList<PromotionEffect> getFreebies()
    {
        return mFreebies;
    }

    public ArrayList<PromotionCondition> getConditions()
    {
        return mConditions;
    }

    public void setEffects(ArrayList<PromotionEffect> effects)
    {
        mEffects = effects;
    }

    public void setFreebies(ArrayList<PromotionEffect> freebies)
    {
        mFreebies = freebies;
    }

    public void setConditions(ArrayList<PromotionCondition> conditions)
    {
        mConditions = conditions;
    }

    /**
     * Collects the other threshold rows of the same promotion from the given list; each call
     * replaces any earlier list with a fresh one.
     */
    public void findDependants(ArrayList<Promotion> promotions)
    {
        //Only flexible promotions have dependants:
        if(type != TYPE_FLEXIBLE)
            return;

        mDependants = new ArrayList<Promotion> (5);

        for(Promotion promo : promotions)
            if(TextUtils.equals(promo.id, id) && !TextUtils.equals(promo.thresholdId, thresholdId))
                mDependants.add(promo);
    }

    public void countProgress(Document document)
    {
        if(isActive())
            return; //If a promotion is active, there is no need to calculate its progress...

        // Types other than regular or flexible leave mProgress unchanged.
        switch(type)
        {
            //Regular promotions always reach 100% progress:
            case TYPE_REGULAR:
                mProgress = 100;
                break;

            //Flexible ones require additional calculations:
            case TYPE_FLEXIBLE:
                mProgress = getFlexibleProgress(document);
                break;
        }
    }

    /**
     * Rebuilds package count and progress from items already bound to this promotion on the
     * document, without changing any item.
     */
    public void reverseCheckActivation(Document document)
    {
        switch(type)
        {
            //Derive the package count from the first promotion item:
            case TYPE_REGULAR:
            {
                for(Item item : document.getItems())
                {
                    // Only items without a threshold id count, and the first one decides; its
                    // effect comes from the freebie list for freebies and from the effects list
                    // otherwise. Example: quantity 7 against an effect quantity of 2 gives
                    // (int)3.5 = 3 packages.
                    if(TextUtils.equals(item.promotionId, id) && item.promotionThresholdId == null)
                    {
                        PromotionEffect effect = findEffect(item.promotionFreebie ? mFreebies : mEffects, item.merchId);
                        mPackageCount = (int) (item.quantity / effect.quantity);

                        break;
                    }
                }

                // Progress is 100 whether or not a bound item was found; with none, mPackageCount
                // keeps its previous value.
                mProgress = 100;
                break;
            }
            //Flexible promotions are treated in a special way:
            case TYPE_FLEXIBLE:
            {
                if(thresholdValue <= 0)
                {
                    //Zero-valued threshold is always reached:
                    mProgress = 100;

                    for(Item item : document.getItems())
                    {
                        if(TextUtils.equals(item.promotionId, id) && TextUtils.equals(item.promotionThresholdId, thresholdId))
                        {
                            // Any one bound item with this threshold is enough for a single
                            // package; without one, mPackageCount keeps its previous value.
                            mPackageCount = 1;
                            break;
                        }
                    }

                    break;
                }

                // Bound items carry promotional prices, so the sums below use previousPrice, the
                // net price saved by setEffect before repricing. Example: a threshold of 500 with
                // 550 summed gives (int)(550*100/500) = 110 and one package, while 450 gives 90
                // and none; the cast truncates, so 99.9 becomes 99.
                BigDecimal accumulated = BigDecimal.ZERO;

                //Devise appropriate type of summing up:
                switch(thresholdType)
                {
                    //Quantity-based sum:
                    case PromotionEffect.THRESHOLD_QUANTITY:
                    {
                        for(Item item : document.getItems())
                            if(TextUtils.equals(item.promotionId, id) && TextUtils.equals(item.promotionThresholdId, thresholdId))
                                accumulated = accumulated.add(new BigDecimal(item.quantity).setScale(3, RoundingMode.HALF_UP));

                        break;
                    }

                    //Net-based sum:
                    case PromotionEffect.THRESHOLD_PRICE_NET:
                    {
                        for(Item item : document.getItems())
                            if(TextUtils.equals(item.promotionId, id) && TextUtils.equals(item.promotionThresholdId, thresholdId))
                                accumulated = accumulated.add(Calculations.getValue(item.previousPrice, item.quantity));

                        break;
                    }

                    //Gross-based sum:
                    case PromotionEffect.THRESHOLD_PRICE_GROSS:
                    {
                        for(Item item : document.getItems())
                            if(TextUtils.equals(item.promotionId, id) && TextUtils.equals(item.promotionThresholdId, thresholdId))
                                accumulated = accumulated.add(Calculations.getValue(Calculations.getGrossPrice(item.previousPrice, item.taxRate), item.quantity));

                        break;
                    }
                }

                //Calculate progress...
                mProgress = (int) (accumulated.doubleValue() * 100 / thresholdValue);

                //...and the package count:
                mPackageCount = mProgress < 100 ? 0 : 1;
                break;
            }
        }
    }

    public int activate(Document document, Profile profile)
    {
        //Default to a single package:
        return activate(document, profile, 1);
    }

    /**
     * Returns 0 on success, 2 when not enabled, 3 when quick sale mode finds conflicting goods, 4
     * when stock is short, 5 when a merchandise record is missing and 6 when an effect would give
     * a negative net price; for 5 and 6, deactivate undoes the partial changes.
     */
    public int activate(Document document, Profile profile, int packageCount)
    {
        // Zero or negative counts are raised to one package.
        if(packageCount < 1)
            packageCount = 1;

        //Check if the promotion can be activated:
        if(!isEnabled())
            return 2;
        else if(profile.getQuickSale() && hasQuickSaleConflicts(document))
            return 3;
        else if(!hasAvailablePackages(document, profile, packageCount))
            return 4;

        Database database = Database.getSingleton();
        ArrayList<Item> items = document.getItems();

        switch(type)
        {
            //Activate condition-less, regular promotion:
            case Promotion.TYPE_REGULAR:
            {
                //Store the package count first, so that deactivate can undo a partial activation:
                mPackageCount = packageCount;

                //Change regular, sold goods:
                for(PromotionEffect effect : mEffects)
                {
                    // Only merchandise effects with an object id and a positive quantity create
                    // new items; the rest are ignored for regular promotions.
                    if(effect.objectId != null && effect.objectType == PromotionEffect.OBJECT_MERCHANDISE &&
                            !(effect.quantity <= 0))
                    {
                        Merchandise merch = database.getMerchandise(effect.objectId);

                        if(merch == null)
                        {
                            deactivate(document);
                            return 5;
                        }

                        Item item = new Item(document, merch);

                        item.quantity = effect.quantity * packageCount;
                        // Example: effect quantity 2 with 3 packages gives quantity 6; with
                        // package size 4, the item gets floor(6/4) = 1 full package.
                        item.packages = (int) Math.floor(item.quantity / merch.packageSize);

                        // The item is added only after setEffect succeeds, so a rejected item
                        // never reaches the document; deactivate then removes items bound to this
                        // id and threshold.
                        if(setEffect(item, effect)) items.add(item);
                        else
                        {
                            deactivate(document); //Reset on failure
                            return 6;
                        }
                    }
                }

                //Change freebies (giveaways)
                for(PromotionEffect freebie : mFreebies)
                {
                    if(freebie.objectId != null && freebie.objectType == PromotionEffect.OBJECT_MERCHANDISE &&
                            !(freebie.quantity <= 0))
                    {
                        Merchandise merch = database.getMerchandise(freebie.objectId);

                        if(merch == null)
                        {
                            deactivate(document);
                            return 5;
                        }

                        Item item = new Item(document, merch);

                        item.quantity = freebie.quantity * packageCount;
                        item.packages = (int) Math.floor(item.quantity / merch.packageSize);
                        // The freebie flag makes reverseCheckActivation search the freebie list
                        // and makes flexible deactivation remove the item rather than restore it.
                        item.promotionFreebie = true;

                        if(setEffect(item, freebie)) items.add(item);
                        else
                        {
                            deactivate(document);
                            return 6;
                        }
                    }
                }

                return 0;
            }

            //Activate flexible promotion:
            case Promotion.TYPE_FLEXIBLE:
            {
                //Store the package count first, so that deactivate can undo a partial activation:
                mPackageCount = 1;

                //Apply price changes to matching items:
                for(PromotionEffect effect : mEffects)
                {
                    // Effects are applied in list order, and a repriced item gains a promotion id,
                    // so each item receives at most the first matching effect.
                    for(Item item : items)
                    {
                        // objectType selects whether the effect's objectId is compared with the
                        // item's merchandise id or its merchandise group; a null objectId matches
                        // every unbound item.
                        String id = effect.objectType == PromotionEffect.OBJECT_MERCHANDISE ? item.merchId : item.merchGroup;

                        //Skip items already bound to a promotion:
                        if(item.promotionId == null && (effect.objectId == null || TextUtils.equals(id, effect.objectId)))
                        {
                            //Perform desired price change:
                            if(!setEffect(item, effect))
                            {
                                deactivate(document);
                                return 6;
                            }
                        }
                    }
                }

                //Activate freebies as well:
                for(PromotionEffect freebie : mFreebies)
                {
                    if(freebie.objectId != null && freebie.objectType == PromotionEffect.OBJECT_MERCHANDISE &&
                            !(freebie.quantity <= 0))
                    {
                        Merchandise merch = database.getMerchandise(freebie.objectId);

                        if(merch == null)
                        {
                            deactivate(document);
                            return 5;
                        }

                        Item item = new Item(document, merch);

                        // Flexible freebies are added once and not multiplied by a package count,
                        // matching the single package stored above.
                        item.quantity = freebie.quantity;
                        item.packages = (int) Math.floor(item.quantity / merch.packageSize);
                        item.promotionFreebie = true;

                        if(setEffect(item, freebie)) items.add(item);
                        else
                        {
                            deactivate(document);
                            return 6;
                        }
                    }
                }

                return 0;
            }

            default:
                throw new IllegalArgumentException("Unknown promotion type: " + type);
        }
    }

    public void deactivate(Document document)
    {
        // Nothing is undone when the promotion is inactive or not enabled, so a flexible threshold
        // whose sibling is active is left alone.
        if(isEnabled() && isActive())
        {
            switch(type)
            {
                //A simple removal of all promotion-marked items will suffice:
                case Promotion.TYPE_REGULAR:
                {
                    // Iterator removal is used because the document list is changed while it is
                    // walked.
                    Iterator<Item> iterator = document.getItems().iterator();

                    while(iterator.hasNext())
                    {
                        Item item = iterator.next();

                        if(TextUtils.equals(item.promotionId, id) && TextUtils.equals(item.promotionThresholdId, thresholdId))
                            iterator.remove();
                    }
                    break;
                }

                //Flexible ones are a bit more complicated as they may have freebies of their own:
                case Promotion.TYPE_FLEXIBLE:
                {
                    Iterator<Item> iterator = document.getItems().iterator();

                    while(iterator.hasNext())
                    {
                        Item item = iterator.next();

                        // Matched regular items get their saved previousPrice back and lose their
                        // promotion marks; freebies are dropped entirely.
                        if(TextUtils.equals(item.promotionId, id) && TextUtils.equals(item.promotionThresholdId, thresholdId))
                        {
                            //Remove freebies:
                            if(item.promotionFreebie)
                                iterator.remove();
                            //Restore regular items:
                            else setEffect(item, null);
                        }
                    }
                }
            }

            // Zeroing the count makes isActive false and lets countProgress recompute progress.
            mPackageCount = 0;
        }
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Computes the percent of thresholdValue reached by items not yet bound to any promotion,
     * using their current net price, gross price or rounded quantity as thresholdType says.
     */
    private int getFlexibleProgress(Document document)
    {
        if(!document.hasItems())
            return 0; //Quick convenience check to eliminate the obvious case of 0% progress...
        else if(thresholdValue <= 0)
            return 100; //...or the case when the 0% target is immediately reached.

        //Get a copy of the items:
        ArrayList<Item> items = new ArrayList<Item> (document.getItems());

        // Working on a copy lets matched items be removed, so each counts toward at most one
        // condition and the document itself stays untouched.
        BigDecimal accumulated = BigDecimal.ZERO;

        //Sum up the promotion-eligible items:
        for(PromotionCondition condition : mConditions)
        {
            // Stops early once every item has been used or discarded; with no conditions, the sum
            // stays zero and progress is 0.
            if(items.isEmpty())
                break;

            Iterator<Item> iterator = items.iterator();

            while(iterator.hasNext())
            {
                Item item = iterator.next();

                //Make sure to skip promotion-marked items:
                if(item.promotionId != null)
                    iterator.remove();
                //Check if there is a match (if the condition is not a generic one):
                else if(condition.objectId == null || TextUtils.equals(condition.objectType == PromotionCondition.OBJECT_MERCHANDISE ? item.merchId : item.merchGroup, condition.objectId))
                {
                    //Sum up according to condition specification:
                    switch(thresholdType)
                    {
                        case PromotionEffect.THRESHOLD_PRICE_NET:
                            accumulated = accumulated.add(Calculations.getValue(item.netPrice, item.quantity));
                            break;

                        case PromotionEffect.THRESHOLD_PRICE_GROSS:
                            accumulated = accumulated.add(Calculations.getValue(item.grossPrice, item.quantity));
                            break;

                        case PromotionEffect.THRESHOLD_QUANTITY:
                            accumulated = accumulated.add(Calculations.roundQuantity(item.quantity));
                            break;
                    }

                    //Make sure not to reuse items for multiple conditions:
                    iterator.remove();
                }
            }
        }

        // Example: a net threshold of 200 with eligible items worth 150 gives (int)(150*100/200) =
        // 75; thresholdType -1 sums nothing and gives 0.
        return (int) (accumulated.doubleValue() * 100 / thresholdValue);
    }

    /**
     * Reports a conflict when any merchandise the promotion would add, as a regular effect or as a
     * freebie, is already on the document, with ids compared without case; flexible effects are
     * not checked because they reprice existing items.
     */
    private boolean hasQuickSaleConflicts(Document document)
    {
        //Regular promotions conflict with any of their goods already present on the document:
        if(type == Promotion.TYPE_REGULAR)
        {
            for(PromotionEffect effect : mEffects)
                if(effect.objectId != null && effect.objectType == PromotionEffect.OBJECT_MERCHANDISE &&
                        !(effect.quantity <= 0))
                    for(Item item : document.getItems())
                        if(item.merchId.equalsIgnoreCase(effect.objectId)) return true;
        }

        //Freebies with declared goods are run against the check as well:
        for(PromotionEffect freebie : mFreebies)
            if(freebie.objectId != null && freebie.objectType == PromotionEffect.OBJECT_MERCHANDISE &&
                    !(freebie.quantity <= 0))
                for(Item item : document.getItems())
                    if(item.merchId.equalsIgnoreCase(freebie.objectId)) return true;

        return false;
    }

    /**
     * Returns true at once unless the relevant profile setting equals 2, reading the order setting
     * for ZA documents and the general setting otherwise; after that, each merchandise to be added
     * needs at least its required quantity per Calculations.getQuantity.
     */
    private boolean hasAvailablePackages(Document document, Profile profile, int packageCount)
    {
        //Check whether the scheme enforces limiting to available stock amount:
        if(document.type == DocumentType.ZA ? profile.getOrderAmountChangeType() != 2 :
            profile.getAmountChangeType() != 2)
                return true;

        Database database = Database.getSingleton();

        switch(type)
        {
            //Regular promotions obviously require adequate merchandise availability:
            case Promotion.TYPE_REGULAR:
            {
                //Check regular items...
                for(PromotionEffect effect : mEffects)
                {
                    if(effect.objectId != null && effect.objectType == PromotionEffect.OBJECT_MERCHANDISE &&
                            !(effect.quantity <= 0))
                    {
                        double availableQuantity = Calculations.getQuantity(document, database.getMerchandise(effect.objectId), profile, 0.0).doubleValue();

                        // Example: an effect quantity of 2 with 3 packages needs 6 available.
                        if(availableQuantity < effect.quantity * packageCount) return false;
                    }
                }

                //...and freebies:
                for(PromotionEffect freebie : mFreebies)
                {
                    if(freebie.objectId != null && freebie.objectType == PromotionEffect.OBJECT_MERCHANDISE &&
                            !(freebie.quantity <= 0))
                    {
                        double availableQuantity = Calculations.getQuantity(document, database.getMerchandise(freebie.objectId), profile, 0.0).doubleValue();

                        if(availableQuantity < freebie.quantity * packageCount) return false;
                    }
                }

                break;
            }

            //Flexible ones only require freebies to be available in full amount:
            case Promotion.TYPE_FLEXIBLE:
            {
                for(PromotionEffect freebie : mFreebies)
                {
                    if(freebie.objectId != null && freebie.objectType == PromotionEffect.OBJECT_MERCHANDISE &&
                            !(freebie.quantity <= 0))
                    {
                        double availableQuantity = Calculations.getQuantity(document, database.getMerchandise(freebie.objectId), profile, 0.0).doubleValue();

                        // Flexible freebies need only their single quantity, since flexible
                        // activation adds them once.
                        if(availableQuantity < freebie.quantity) return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Binds an item to an effect and reprices it, or with a null effect unbinds it and restores
     * its price; returns false for a null item or a negative resulting net price, which callers
     * report as code 6.
     */
    private boolean setEffect(Item item, PromotionEffect effect)
    {
        if(item == null)
            return false;

        if(effect != null)
        {
            item.promotionId = effect.promotionId;
            item.promotionThresholdId = effect.thresholdId;
            // Saves the current net price before repricing so the null branch and
            // reverseCheckActivation can use the pre-promotion price.
            item.previousPrice = item.netPrice;

            // Other effect types bind the item but leave its price and changeType unchanged.
            switch(effect.type)
            {
                //Discounts:
                case PromotionEffect.TYPE_DISCOUNT:
                    item.setDiscount(effect.value);

                    // changeType records how the price moved: 4 for a discount, 3 for a percentage
                    // and 2 for a fixed value, or 0 when the net price ends equal to basePrice.
                    if(item.basePrice != item.netPrice)
                        item.changeType = 4;
                    else item.changeType = 0;

                    break;

                //Percentage:
                case PromotionEffect.TYPE_PERCENT:
                    // grossSpec chooses whether the percentage is applied to the gross price or
                    // the net price.
                    if(effect.grossSpec)
                        item.setGrossPrice(Calculations.getPriceFromDiscountValue(effect.value,
                                item.grossPrice).doubleValue());
                    else item.setNetPrice(Calculations.getPriceFromDiscountValue(effect.value,
                            item.netPrice).doubleValue());

                    if(item.basePrice != item.netPrice)
                        item.changeType = 3;
                    else item.changeType = 0;

                    break;

                //Determined value:
                case PromotionEffect.TYPE_VALUE:
                    if(effect.grossSpec)
                        item.setGrossPrice(effect.value);
                    else item.setNetPrice(effect.value);

                    if(item.basePrice != item.netPrice)
                        item.changeType = 2;
                    else item.changeType = 0;
            }
        }
        else
        {
            item.promotionId = null;
            item.promotionThresholdId = null;
            item.promotionFreebie = false;

            item.setNetPrice(item.previousPrice);
            // previousPrice is cleared after restoring, and a restored price that still differs
            // from basePrice is marked 2, like a fixed value.
            item.previousPrice = 0;

            if(item.basePrice != item.netPrice)
                item.changeType = 2;
            else item.changeType = 0;
        }

        return item.netPrice >= 0;
    }

    private static PromotionEffect findEffect(ArrayList<PromotionEffect> effects, String merchId)
    {
        // Returns the first effect whose objectId equals the merchandise id, with two nulls
        // counted as equal, or null when none matches.
        for(PromotionEffect effect : effects)
            if(TextUtils.equals(effect.objectId, merchId))
                return effect;

        return null;
    }

    public static final int TYPE_REGULAR = 0;
    public static final int TYPE_FLEXIBLE = 1;
}
