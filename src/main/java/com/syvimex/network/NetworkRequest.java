/*
 * Holds one request's address, method and parameters, plus its response handler and three state
 * flags. connect hands the request to the shared network client from GameController. That client
 * reads the address, method and parameter map, checks interrupted, and delivers the result to the
 * response. Setters return this, so calls can be chained.
 */
package com.syvimex.network;

import java.util.HashMap;
import java.util.Map;

import com.syvimex.engine.controller.GameController;

public class NetworkRequest
{
	/**
	 * These fields are volatile because interrupt and the status checks may run on a different
	 * thread from the one doing the connection.
	 */
	protected volatile boolean interrupted = false;
	protected volatile boolean finished = false;
	protected volatile boolean processing = false;
	
	protected String requestAddress;
	protected String requestMethod;
	protected Map<String,String> paramMap;
	
	protected Response response;
	
	public NetworkRequest()
	{
		// Because this is a HashMap, parameter order on the wire is unspecified, and adding an
		// existing key replaces its value.
		paramMap = new HashMap<String, String>();
		requestMethod = "POST";// default use post method
	}
	
	public NetworkRequest(String requestAddress, Map<String,String> params)
	{
		this();
		this.requestAddress = requestAddress;
		// Entries are copied into this request's own map, so later changes to params do not reach
		// it.
		this.paramMap.putAll(params);
	}
	
	public void connect()
	{
		GameController.getInstance().networkClient.connect(this);
	}
	
	public NetworkRequest setRequestAddress(String requestAddress)
	{
		this.requestAddress = requestAddress;
		return this;
	}
	
	public NetworkRequest addParam(String key, String value)
	{
		// A repeated key keeps only the last value, which is how subclasses override
		// SyvimexRequest's defaults.
		this.paramMap.put(key, value);
		return this;
	}
	
	public NetworkRequest setResponse(Response response)
	{
		this.response = response;
		return this;
	}
	
	public NetworkRequest setRequestMethod(String requestMethod)
	{
		this.requestMethod = requestMethod;
		return this;
	}
	
	public boolean isInterrupted()
	{
		return this.interrupted;
	}
	
	public boolean isFinished()
	{
		return this.finished;
	}
	
	public boolean isProcessing()
	{
		return this.processing;
	}
	
	public String getRequestMethod() {
		return requestMethod;
	}
	
	public String getRequestAddress()
	{
		return this.requestAddress;
	}
	
	public Map<String, String> getParamMap()
	{
		// This returns the live map, not a copy. SyvimexRequest.onConnectStart rewrites it in
		// place.
		return this.paramMap;
	}
	
	public Response getResponse()
	{
		return this.response;
	}
	
	/**
	 * Clears all three flags so the same request object can be sent again.
	 */
	public void reset()
	{
		this.interrupted = false;
		this.finished = false;
		this.processing = false;
	}
	
	/**
	 * This only sets the flag. The network client checks it before and after executing, and then
	 * delivers no result.
	 */
	public void interrupt()
	{
		this.interrupted = true;
	}
	
	protected void onConnectStart()
	{
		this.processing = true;
	}
	
	/**
	 * finished stays true until reset is called.
	 */
	public void onConnectStop()
	{
		this.processing = false;
		this.finished = true;
	}
}
