/*
 * Exposes a SOAP call API whose shorter call overloads pass null for omitted arguments and
 * configuration, so every call funnels into the three-argument form.
 */
package sb.core.online.support.webservice;

import java.net.URL;
import java.util.Map;

import sb.core.data.DataNode;

public class SoapClient {
	
	public SoapClient() {
		super();
	}

	public SoapClient(URL wsdl) {
	}
	
	public DataNode call(String method, Map<String,Object> args, Map<String,Object> config) {
		
		return null;
	}
	
	public DataNode call(String method, Map<String,Object> args) {
		return call(method, args, null);
	}
	
	public DataNode call(String method) {
		return call(method, null, null);
	}

}
