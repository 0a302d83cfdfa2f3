package com.zaltetia.android.maps.v3.support;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Bounded image cache implementation. Uses a given TileCache implementation as backing store.
 * Its key bookkeeping uses a LinkedHashMap (actually a linked hash set) which provides 
 * a predictable iteration order: the order in which the keys were inserted into the map. 
 * Keys are re-inserted on access, so the first key is the least recently used one.
 */

public class BoundedImageCache {
    
    private int capacity = 0;
    private TileCache store = null;
    private LinkedHashMap<String,String> keys = null;
    
    public BoundedImageCache(TileCache imageCache, int cacheCapacity) {
        capacity = cacheCapacity;
        store = imageCache;
        keys = new LinkedHashMap<String, String>();
    }
    
    /**
     * @return int -the capacity of this cache
     */
    public int getCapacity() {
        return capacity;
    }
    
    /**
     * Checks if supplied key exists within the LinkedHashMap
     * @return boolean
     */
    public boolean containsKey(String key) {
        // This read does not take the cache lock that getImage and putImage hold.
        return key == null ? false : keys.containsKey(key);
    }
    
    /**
     * @return byte[] -Binary data for the cached image; null otherwise
     */
    public byte[] getImage(String key) {
        synchronized (store) {
            byte[] image = null;
        
            if (key == null) {
                return image;
            }
        
            if (keys.containsKey(key)) {
                image = store.get(key);
                if (image == null) {
                    // If the backing store has lost the image, the key is dropped too, so the
                    // bookkeeping matches the store again.
                    keys.remove(key);
                    return null;
                }
                else {
                    // Move this key to the end of this map (aka. insert it again at its end). 
                    keys.put(key, keys.remove(key));            
                }
            }
        
            return image;
        }
    }
    
    /**
     * Adds the key (placed at the end of the key set to indicate it was most 
     * recently used) and the binary data of the image to this cache store. 
     * When the cache is full, the least recently used entry is evicted.
     */
    public void putImage(String key, byte[] image) {
        synchronized (store) {
        
            // Null or empty keys and images are ignored.
            if (key == null || key.length() <= 0 || image == null || image.length <= 0) {
                return;
            }
        
            // A held key is replaced, not stored twice.
            if (keys.remove(key) != null) {
                store.removeKey(key);
            }
        
            // Bookkeeping and eviction happen only when the store accepts the image. A rejected put
            // leaves the other keys unchanged.
            if(store.put(key, image)) {            
                int size = keys.size();

                if(size >= capacity) {
                    Set<String> keySet = keys.keySet();

                    // Removes the first, least recently used key and breaks at once. Going on
                    // iterating after the map has been changed would throw
                    // ConcurrentModificationException.
                    for(String k : keySet) {
                        store.removeKey(k);
                        keys.remove(k);
                        break;
                    }
                }

                keys.put(key, key);
            }
        }
    }
    
    /**
     * Attempts to change the capacity of this cache. If capacity <= 0, the whole cache
     * is cleared out. 
     */
    public void setCapacity(int cacheCapacity) {
        synchronized (store) {
        
            if (cacheCapacity <= 0) { // Clear the whole cache.
                Set<String> keySet = keys.keySet();
                store.removeKeys(keySet);
                keys.clear();
            } else if (cacheCapacity < capacity) { // Compare difference between new and old cache capacity sizes.
                // Drops only the oldest keys beyond the new capacity. Going from 10 to 8 with 9 keys
                // cached removes the oldest one; with 4 cached it removes none.
                int dCapacity = Math.max(0, keys.size() - cacheCapacity);
                String[] toDelete = new String[dCapacity];
                Set<String> keySet = keys.keySet();
                int index = 0;

                // Collect the earliest cached keys.
                for(String key : keySet) {
                    if(index >= dCapacity) {
                        break;
                    }
                
                    toDelete[index] = key;
                
                    index++;
                }
                store.removeKeys(toDelete);
                for(String key : toDelete) {
                    keys.remove(key);
                }
            }     

            // Set the new capacity size.
            capacity = cacheCapacity;            
        }
    }
    
    /**
     * Clears this cache of all content.
     */
    public void clear() {
        setCapacity(0);
    }
}
