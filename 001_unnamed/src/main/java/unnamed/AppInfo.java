package unnamed;

public class AppInfo {
	
	public AppContext app;	
	public RmsStorage storage;
		
	public AppInfo(){
		app = AppContext.getInstance();
		storage = RmsStorage.getInstance();
	}
	public String getStoredUser(){
		return storage.locator;
	}
	public boolean isLoggedIn(){
		return storage.isLocatorEmpty();
	}
	
	public String getAppName(){
		return "wf8-java-vf";
	}
	public String getToken(){
		return app.getPhoneProfile().getRegionCode();
	}
	public String getRegion(){
		return app.getLanguage().getCode();
	}

	// values older than five minutes are not reported
	public int[] getCacheStamp(){
    	
		Navigator ev;
		Navigator lastEvent = ev = app.getEventTransceiver();
			
	    synchronized (lastEvent)
	      {
	        ev.hasPending();
	        
	        if ((System.currentTimeMillis() - ev.lastUpdate()) < 300000L){
		          int[] stamp = new int[2];
		          
		          stamp[0] = ev.getFirstValue();
		          stamp[1] = ev.getSecondValue();
		          return stamp ;
		        } 
	      } 

		return null;
	}
    
    public String getVersion(){
    	
    	return "8.5.08"; 
    	
    }
    
    public String getSessionKey(){
    	
    	PhoneNumberStore store;
    	if ( (store = app.getPhoneNumberStore()) != null) {
    			
    		return store.sessionKey;
      
    	}
    return null;
    	
    }
    
}
