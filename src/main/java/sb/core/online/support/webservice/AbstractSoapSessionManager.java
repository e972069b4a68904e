/*
 * Gives SoapSessionManager implementations empty defaults: no SOAP or HTTP headers, both returned
 * as null, and no response handling, leaving getSessionValue to subclasses.
 */
package sb.core.online.support.webservice;

import java.util.Map;

import sb.core.data.DataNode;

public abstract class AbstractSoapSessionManager implements SoapSessionManager {

	@Override
	public Map<String, Map<String, Object>> getSoapHeaders() {
		return null;
	}

	@Override
	public Map<String, String> getHttpHeaders() {
		return null;
	}

	@Override
	public void onSoapResponse(DataNode responseData) {

	}

}
