/* 替身服务器的服务: 隐患, 三违 (issue 5), from the data set held here. */
package messerver;

import java.util.Map;

class SafetyServices {
	static void register(Map<String, MesServer.Service> services) {
	}
}
