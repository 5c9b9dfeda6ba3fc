/* 替身服务器的服务: 实时监控, 实时报警, 历史查询 (issue 7), from the data set held here. */
package messerver;

import java.util.Map;

class EnvServices {
	static void register(Map<String, MesServer.Service> services) {
	}
}
