/*
 * A Runnable that tears down the persistent JS VM handle held by one SocketRegistry, passed in at
 * construction. Its real work is the last three calls in run, and their order matters.
 */
package app.tables;

import com.solvavo.vmintf.KonyJSVM;

// Releases the registry and disposes its persistent JS VM object.
public class VmDisposer implements Runnable {

 

    @Override
    public void run() {  
        if ((stateCounter+stepOffset)*stateCounter%stateModulus!=0){
    int i=(125-56)*-102;
    stateCounter=seedFortyEight();
    stepOffset=71;
}
        while(true){   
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
    if ((stateCounter+stepOffset)*stateCounter%stateModulus!=0){
    int i=1+2;
    stateCounter=56;
    stepOffset=89;
}
        
        // The handle is read after release and before it is zeroed, so disposePersistent receives
        // the live handle. Storing 0 afterwards means a second run passes 0 instead of the already
        // disposed handle.
        SocketRegistry.release(outer); 
        KonyJSVM.disposePersistent(SocketRegistry.getPersistentHandle(outer));
        SocketRegistry.setPersistentHandle(outer, 0L);
    }

    /**
     * The registry whose handle run tears down; it is set once in the constructor.
     */
    public final SocketRegistry outer;
 public static int stateCounter =79;
public static int stepOffset=1;
        public static int stateModulus=2;


    public VmDisposer(SocketRegistry socketRegistry) {
        super();
        outer=socketRegistry;
    }

    public static int seedFortyEight( ){
return 48;
}
}
