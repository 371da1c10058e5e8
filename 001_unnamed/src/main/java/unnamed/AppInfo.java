package unnamed;

public class AppInfo {
	
	public NavigationController app;	
	public RmsStorage storage;
		
	public AppInfo(){
		app = NavigationController.getInstance();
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
		return app.getServiceClient().getRegionCode();
	}
	public String getRegion(){
		return app.getLanguage().getCode();
	}

	// values older than five minutes are not reported
	public int[] getCacheStamp(){
    	
		GpsTracker ev;
		GpsTracker lastEvent = ev = app.getEventTransceiver();
			
	    synchronized (lastEvent)
	      {
	        ev.hasPending();
	        
	        if ((System.currentTimeMillis() - ev.getFixTime()) < 300000L){
		          int[] stamp = new int[2];
		          
		          stamp[0] = ev.getLatRaw();
		          stamp[1] = ev.getLonRaw();
		          return stamp ;
		        } 
	      } 

		return null;
	}
    
    public String getVersion(){
    	
    	return "8.5.08"; 
    	
    }
    
    public String getSessionKey(){
    	
    	Session store;
    	if ( (store = app.getPhoneNumberStore()) != null) {
    			
    		return store.activationCode;
      
    	}
    return null;
    	
    }
    
}
