/* 替身服务器的服务: 人员, 报警 (issue 8), from the data set held here. */
package messerver;

import java.util.Map;

class PeopleServices {
	static void register(Map<String, MesServer.Service> services) {
	}
}
