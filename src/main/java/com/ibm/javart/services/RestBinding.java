package com.ibm.javart.services;

/**
 * Contains information about an external resource needed by a RestService element<br>
 * 
 *
 */
public class RestBinding extends Binding {
	
	private static final long serialVersionUID = 75L;
    
    private String baseUrl;
    
    private String sessionCookieId;

	/**
	 * Create a new REST service binding. 
	 */
	public RestBinding(String interfaceName, String baseUrl, String sessionCookieId) {
        // The interface name is handled by Binding. baseUrl and sessionCookieId are stored as
        // given, null included.
        super(interfaceName);
		this.baseUrl = baseUrl;
        this.sessionCookieId = sessionCookieId;
	}

	/**
	 * Answer a URL that identifies the REST service.
	 */
    public String getBaseUrl() {
        return baseUrl;
    }
    
    /**
     * @return name of the Session based cookie
     */
    public String getSessionCookieId() {
		return this.sessionCookieId;
	}

    @Override
    public int getBindingType() {
        // This constant tells REST bindings apart from the other Binding kinds.
        return Binding.RESTBINDING;
    }
    
}
