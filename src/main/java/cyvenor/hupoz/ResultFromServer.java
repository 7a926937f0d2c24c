/*
 * Carries a server call's connection status, data status and parsed JSON reply, starting at -1, -1
 * and null.
 */
package cyvenor.hupoz;

import org.json.JSONObject;

public class ResultFromServer {
	public int connectStatus;					//	连接状态
	public int dataStatus;							//		数据状态
	public JSONObject resultJsonObject;
	
	public ResultFromServer() {
		connectStatus = -1;
		dataStatus = -1;
		resultJsonObject = null;
	}
}
