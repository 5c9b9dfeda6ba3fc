/* 替身服务器的服务: GIS 与地图服务 (issue 9), from the data set held here. */
package messerver;

import java.util.Map;

class GisServices {
	static void register(Map<String, MesServer.Service> services) {
	}
}
