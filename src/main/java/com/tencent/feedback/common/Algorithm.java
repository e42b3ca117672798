/*
 * Picks map keys in insertion order whose values sum to at most maxLimit, skipping entries that
 * would overflow.
 */
package com.tencent.feedback.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class Algorithm {

    
    public static Long[] greedyPicker(LinkedHashMap<Long,Long> map,long maxLimit){
        Long[] res = null;
        long sum = 0;
        if (map!=null&&map.size()>0&&maxLimit>0) {
            List<Long> keyList = new ArrayList<Long>();
            Iterator<Long> iterator = map.keySet().iterator();
            
            // Stops once sum reaches maxLimit; with limit 10 and values 6, 5, 3 it takes 6, skips
            // 5 (11 > 10) and takes 3, for a sum of 9. Returns null if nothing is picked.
            while (iterator.hasNext()&&sum<maxLimit) {
                Long key = iterator.next();
                Long val = map.get(key);
            
                // 加上后不超过上限才选取
                if (sum+val<=maxLimit) {
                    keyList.add(key);
                    sum+=val;
                }
            }
            
            if (keyList.size()>0) {
                res = keyList.toArray(new Long[1]);
            }
            
        }
    
        return res;
        
        
    }
    
    
    
}
