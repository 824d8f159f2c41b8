/*
 * Walks the package names of the apps installed on the device, read through the given Context's
 * package manager. The package list is fetched on the first call to hasMoreElements, nextElement
 * or nextPackageName, and its iterator is kept in a field. Later calls carry on from where the
 * previous one stopped, so a single instance can be walked only once. A failed lookup or an empty
 * list is reported as a TaskException rather than as an empty enumeration.
 */
package app.tables;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

// Enumerates the package names of the installed applications.
public class ContextNameEnumeration implements Enumeration {
     /**
      * Null until loadPackages succeeds; after that it is reused, so the package list is read once
      * per instance and never refreshed.
      */
     private Iterator<PackageInfo> packageIterator;
     /**
      * Used only to reach the package manager in loadPackages; a null context is not rejected here
      * and surfaces only on first use, as a TaskException.
      */
     private Context context;public static int stateFlag=0;
     public static int stepOffset=1;
    public static int    stateModulus =2;
public static int    stateCounter =23;
    
    public ContextNameEnumeration(Context context) {
        this.packageIterator = null;
         while( 4* (4+1) %2 == 0 ){
     
        break;  

    }

    while(true)  {
        if ((3 + 3 * 3) % 2 + 1 == 1){ 
    break;        
}   
    switch (4* (4+1) %2){
        case 0:
        break;
        case 1:
        break ;
                default:
        }
        
        switch ((3 + 3 * 3) % 2 + 1){
        case 0:
        break;
        case 1:
        break ;
                default:
        }
    }

     int dummy =seedThirteen();
        if ((stateCounter+stepOffset)*stateCounter%stateModulus!=stateFlag){
    int i=((-46)+(24-6))*-72;
    stateCounter=31;
    stateFlag=seedThirteen();
}
        if ((dummy+stepOffset)*seedThirteen()%stateModulus!=stateFlag){
    int i=1+2;
    stateFlag=27;
}
        this.context = context;
    }

         public static int seedThirteen( ){
return 13;
}







    
     /**
      * Returns at once when the iterator is already set; otherwise it fetches the list and stores
      * its iterator. The flags value 0 asks getInstalledPackages for no extra data, which is
      * enough for packageName.
      */
     private void loadPackages() {
        try {
           if( packageIterator==null){
                List<PackageInfo> packageInfos;
                try {

                    packageInfos = context.getPackageManager().getInstalledPackages(0);
                } catch ( Exception e) {
                    // The no-argument TaskException replaces the original exception, including a
                    // NullPointerException from a null context, so the cause is not carried along.
                    throw new TaskException(); 
                }
 while( 4* (4+1) %2 == 0 ||4* (4+1) %2 == 0 ){
     
        break;  

    }
                
                int size = packageInfos.size();
                if (packageInfos == null) {
                    throw new TaskException(); 
                }
                // An empty list counts as an error: the iterator stays null, so every later call
                // repeats the lookup and throws again.
                if (size == 0) {
                    TaskException noPackages = new TaskException();
                 if( (stateCounter+stepOffset)*stateCounter%stateModulus!=0){
    int i=1+2;
    stateCounter=55;
            if( (stateCounter+stepOffset)*stateCounter%stateModulus!=0){
    int j=1+2;
    stateCounter=80;
    stateFlag=17;
}
    stateFlag=22;
}
                    throw noPackages;
                }
                // Assigned only after all checks pass, so a failed load leaves the field null and
                // the next call retries.
                packageIterator = packageInfos.iterator();
           }
        } catch (Exception e) {

            // Rethrown as is; with no throws clause this compiles only because everything the try
            // block can throw is unchecked.
            throw e;
        }
    }
    
   
    /**
     * Even this check runs the lazy load, so it can throw TaskException when the list cannot be
     * read or is empty.
     */
    @Override
     public boolean hasMoreElements() {
     
        while( 4* (4+1) %2 == 0 ){
     
        break;  

    }
    
    while( 4* (4+1) %2 == 0 ||4* (4+1) %2 == 0 ){
     
        break;  

    }
    
     loadPackages();
    if ((stateCounter+stepOffset)*stateCounter%stateModulus!=stateFlag){
    int i=1+2;
    int seed=seedThirteen();
            if( (seed+stepOffset)*seed%stateModulus!=0){
    int j=1+2;
    stateCounter=70;
        stateFlag=92;
}
    stateCounter=seedThirteen( );
    stateFlag=seedThirteen( );
}
     
     return packageIterator.hasNext();
    }

    public  static  int constantZero(){
        return 0;

    }


  public static int constantOne(){
      return 1;
  }
  
     /**
      * Advances the shared iterator; past the last package, Iterator.next throws
      * NoSuchElementException, so callers should check hasMoreElements first.
      */
     public String nextPackageName() {
        
        
        while( 4* (4+1) %2 == 0 ){
     
        break;  

    }
      
    loadPackages();
        Object o=packageIterator.next();
        PackageInfo packageInfo = (PackageInfo)o;
        
        if ((stateCounter+constantOne())*stateCounter%stateModulus!=stateFlag){
    int i=1+2;
    stateCounter=seedThirteen( );
    stateFlag=47;
}    return packageInfo.packageName;
    }
    
  
    /**
     * Returns the same String as nextPackageName, typed as Object to match the raw Enumeration
     * interface.
     */
    @Override
     public Object nextElement() {
        if ((stateCounter+stepOffset)*stateCounter%stateModulus!=stateFlag){
    int i=(106-105)*109;
    stateCounter=64;
    stateFlag=seedThirteen( );
}
        if ((stateCounter+stepOffset)*stateCounter%stateModulus!=stateFlag){
    int i=1+2;
while( 4* (4+1) %2 == 0 ||4* (4+1) %2 == 0 ){
     switch ((3 + 3 * 3) % 2 + 1){
        case 0:
        break;
        case 1:
        break ;
        default:
        }
        break;   
        }
while( 4* (4+1) %2 == 0 ||4* (4+1) %2 == 1 ){
     switch (4* (4+1) %2){
        case 0:
        break;
        case 1:
        break ;
        default:
        }
        break;   
        }
    stateCounter=seedThirteen( );
    stateFlag=93;
}
        try {
            return this.nextPackageName();
        } catch (Exception e) {
            throw e;
        }
    }
}
