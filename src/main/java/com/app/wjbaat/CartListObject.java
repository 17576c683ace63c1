/*
 * Holds one cart line for a meal and decides when two lines count as the same item. They must have
 * equal meal ID and name, ignoring case, and equal Attributes and AttributesPrize maps as judged
 * by compareMap. Price, quantity, options and the other fields play no part in equality.
 */
package com.app.wjbaat;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

//Generic "Object" which will hold the values
public class CartListObject 
{    
    public String MealID;
    public String MealName;
    public String MealPrice;
    public String MealSpecialRequest;
    public String MealDescription;
    public String MealOption;
    public String PriceMealID;
    public String Quantity;
    public String CartItemSubTotal;
    public Map<Integer, Set<String>> Attributes;
    public Map<Integer, Set<String>> AttributesPrize;
    public Map<Integer, Set<String>> Options;
    public Map<String, Set<String>> Attribs;
    
    //override equals
    @Override
    public boolean equals(Object obj) {
    	
        if (obj == this)
        {
        	return true;
        }
        if ((obj == null) || !(obj instanceof CartListObject))
        {
        	return false;
        }
        
        CartListObject cartObj = (CartListObject)obj;
        
        // Both objects need non-null MealID, MealName and attribute maps, since each is
        // dereferenced without a check.
        if (cartObj.MealID.equalsIgnoreCase(this.MealID) && 
        		cartObj.MealName.equalsIgnoreCase(this.MealName) && 
        		compareMap(cartObj.Attributes, this.Attributes)  &&
        		compareMap(cartObj.AttributesPrize, this.AttributesPrize)
        		)
        	return true;
        else
        	return false;                 
    }

    // True when at least one key matched and every matched key has equal value sets
    public boolean compareMap(Map<Integer, Set<String>> hMap , Map<Integer, Set<String>> hMap2) {
        boolean boolVal=false;        
        // Two empty maps are equal, and maps of different sizes never are.
        if ((hMap.size() == 0)&&(hMap2.size() == 0)){
        	boolVal = true;
        }else if (hMap.size() == hMap2.size()) {
            Iterator<Integer> myVeryOwnIterator = hMap.keySet().iterator();
            // Every key pair is tried, so the work grows with the square of the map size. A
            // matching key needs each value set to contain the other. For example, {1:[a,b]}
            // against {1:[b,a]} gives true, while {1:[a]} against {2:[a]} gives false because no
            // key matched.
            while(myVeryOwnIterator.hasNext()) {
                Integer key = myVeryOwnIterator.next();

                Iterator<Integer> myVeryOwnIterator2 = hMap2.keySet().iterator();
                while(myVeryOwnIterator2.hasNext()) {
                    Integer key2 = myVeryOwnIterator2.next();
                    if (key == null ? key2 == null : key.equals(key2)) {    
                    	boolVal = true;
                    	Iterator<String> iterator = hMap.get(key).iterator();
                        Set<String> A = hMap.get(key);
                    	Set<String> B = hMap2.get(key2);
                    	
                    	if (!(A.containsAll(B) && B.containsAll(A)))
                    	{
                    		return false;
                    	}
                    }
                }
            }

        } else {
            return false;
        }
        return boolVal;
    }


}
