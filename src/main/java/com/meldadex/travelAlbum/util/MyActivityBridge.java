/*
 * Keeps one Object in a static field, so code in one place can set it and code elsewhere can read
 * it.
 */
package com.meldadex.travelAlbum.util;

public  class MyActivityBridge {  
      
    private static Object object;  
      
    public static Object getObject() {  
          
        return object;  
    }  
      
    public static void setObject(Object ob) {  
        object = ob;  
    }  
}
