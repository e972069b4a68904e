/*
 * Defines what a SOAP session supplies: values looked up by key, SOAP and HTTP header maps, and a
 * callback that receives response data.
 */
package sb.core.online.support.webservice;

import java.util.Map;

import sb.core.data.DataNode;

public interface SoapSessionManager {

	public Object getSessionValue(String key);

	public Map<String, Map<String, Object>> getSoapHeaders();

	public Map<String, String> getHttpHeaders();

	public void onSoapResponse(DataNode responseData);

}
